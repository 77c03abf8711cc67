/*
 * Runs song caching downloads as a bound service: addToDownloadQueue filters out songs already
 * cached or already queued and wraps each new one in a CacheWorker that is kept in DownloadQueue
 * and submitted to a fixed-size thread pool. Workers report back through CacheingSong_update,
 * which forwards each event to up to two registered ICacheService clients and stops foreground
 * mode once every worker has finished or failed. The notification is rebuilt on each update from
 * the queue's counts. The pool size is read from a preference in onCreate, so it stays fixed for
 * the service's lifetime.
 */
package com.app.groovemobile.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.groovemobile.CacheingActivity;
import com.app.groovemobile.R;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.CacheWorker;
import com.app.groovemobile.classes.CacheingSong;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.listeners.OnDownloadedUpdatedListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CacheService extends Service {
	private final Binder mBinder = new CacheServiceBinder();
	/**
	 * Two independent listener slots, one for a service-side client and one for an activity;
	 * either may be null, and each callback checks before use.
	 */
	private ICacheService mClientFromService;
	private ICacheService mClientFromActivity;
	private ApiHandles client;

	private String TAG = "CacheService";

	private int DoneDownloads = 0;
	public ArrayList<Integer> ActiveDownloadList = new ArrayList<Integer>();
	public ArrayList<CacheWorker> DownloadQueue = new ArrayList<CacheWorker>();
	public ArrayList<CacheItem> CacheFiles = new ArrayList<CacheItem>();
	ExecutorService workerPool;
	private int threadPoolSize;
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotifyManager;

	@Override
	public void onCreate() {
		
		// The preference is stored as a string; with nothing set, 2 downloads run at once, and a
		// non-numeric value makes parseInt throw here.
		final String ThreadCount = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_active_download_count_key), "2");
		Log.e(TAG,"Active downloads allowed: " + ThreadCount);
		this.threadPoolSize = Integer.parseInt(ThreadCount);
		workerPool = Executors.newFixedThreadPool(threadPoolSize);
		
		
		
		super.onCreate();
	}

	/**
	 * Hands back the service object itself, so a caller bound in the same process calls its
	 * methods directly.
	 */
	public class CacheServiceBinder extends Binder {
		public CacheService getService() {
			return CacheService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setApiClient(ApiHandles client) {
		this.client = client;
	}

	public void setClientFromService(ICacheService client) {
		mClientFromService = client;
	}

	public void setClientFromActivity(ICacheService client) {
		mClientFromActivity = client;
	}
	/**
	 * DoneDownloads here counts finished or failed workers. For example, 5 queued with 2
	 * finished and 1 failed gives "3 of 5 downloads done".
	 */
	public void UpdateNotification(String text, int progress)
	{
	
			DoneDownloads = 0;
			int totalt = 0;
			for (CacheWorker cw : this.DownloadQueue)
			{
				totalt++;
				if (cw.isDownloadFinished || cw.downloadError)
				{
					DoneDownloads++;
				}
			}
			
			setUpAsForeground(DoneDownloads +" of " + totalt + " downloads done", text, progress);
			
		
	}
	public void DownloadFinish()
	{
		
		stopForeground(true);
	}
	/**
	 * Linear scan over CacheFiles by song ID that keeps going after a match, so it always walks
	 * the whole list.
	 */
	private boolean isAlreadyCached(Song s)
	{
		boolean exists = false;
		for(CacheItem itm : CacheFiles) {
			if(itm.getSongID() == s.getSongID()) {
				exists = true;
			}
		}
		return exists;
	}
	public void addToDownloadQueue(ArrayList<Song> songs)
	{
		for (Song s : songs)
		{
			// A song is skipped if it appears in CacheFiles or its own isCashed field is nonzero,
			// and again if a worker for the same ID is already queued, so repeating a call with
			// the same songs adds nothing.
			if (!isAlreadyCached(s) && s.isCashed == 0) {
				
				boolean ExistsInList = false;
				for (CacheWorker w : this.DownloadQueue)
				{
					if (w.mSong.getSongID() == s.getSongID()) ExistsInList = true;
				}
				if (ExistsInList == false)
				{
				
		
					// The position argument is the queue size before adding, e.g. 3 for the fourth
					// worker.
					CacheWorker worker = new CacheWorker(this.client, this, CacheingSong_update, this.DownloadQueue.size(), s);
					Log.e(TAG, "Is cached: " + (s.isCashed == 0 ? "No" : "Yes")); 
					this.DownloadQueue.add(worker);
					workerPool.execute(worker);
				}
			}
		}
		// Sent once per call, even when every song was filtered out.
		if (this.mClientFromActivity != null) this.mClientFromActivity.DownloadQueueListUpdated();
	}

	/**
	 * Returns the live list, so changes made by the caller change the service's own queue.
	 */
	public ArrayList<CacheWorker> getDownloadQueue()
	{
		return this.DownloadQueue;
	}
	public void removeTask(Runnable task)
	{
		ThreadPoolExecutor tpe = ((ThreadPoolExecutor) workerPool);
		// ThreadPoolExecutor.remove succeeds only for a task still waiting in the pool's queue; a
		// running or finished worker stays in DownloadQueue and only false is logged.
		if (tpe.remove(task))
		{
			// indexOf relies on the task being the same worker object that was queued.
			int index = this.DownloadQueue.indexOf(task);
			this.DownloadQueue.remove(index);
			Log.e(TAG,"true");
		}
		else Log.e(TAG,"false");
	}
	/**
	 * Ignores the thread argument of every event and relays the rest to the service client first,
	 * then to the activity client.
	 */
	private OnDownloadedUpdatedListener CacheingSong_update = new OnDownloadedUpdatedListener() {

		@Override
		public void OnDownloadTimerTick(CacheingSong item, Song s, String speed, int thread)
		{
			
			if (mClientFromService != null) mClientFromService.DownloadingTimerTick(item, s, speed);
			if (mClientFromActivity != null) mClientFromActivity.DownloadingTimerTick(item, s, speed);
		}

		@Override
		public void OnDownloadChange(CacheingSong item, Song s, long downloaded, long size, int thread)
		{
			if (mClientFromService != null) mClientFromService.DownloadChange(item, s, downloaded, size);
			if (mClientFromActivity != null) mClientFromActivity.DownloadChange(item, s, downloaded, size);
		}

		@Override
		public void OnDownloadFinish(CacheingSong item, Song s, long size, int thread) {
			// Failed workers count as done here, as in UpdateNotification.
			boolean allDone = true;
			for (CacheWorker cs : CacheService.this.DownloadQueue)
			{
				if (cs.isDownloadFinished == false && cs.downloadError == false) allDone = false;
			}
			// Foreground mode and its notification end before the clients hear about this last
			// finish.
			if (allDone == true)
			{
				DownloadFinish();
			}
			if (mClientFromService != null) mClientFromService.DownloadFinish(item, s, size);
			if (mClientFromActivity != null) mClientFromActivity.DownloadFinish(item, s, size);
		}

		@Override
		public void OnDownloadError(CacheingSong item, Song s, int thread)
		{
			// The last worker to end may be a failed one.
			boolean allDone = true;
			for (CacheWorker cs : CacheService.this.DownloadQueue)
			{
				if (cs.isDownloadFinished == false && cs.downloadError == false) allDone = false;
			}
			if (allDone == true)
			{
				DownloadFinish();
			}
			if (mClientFromService != null) mClientFromService.DownloadError(item, s);
			if (mClientFromActivity != null) mClientFromActivity.DownloadError(item, s);
		}

		@Override
		public void OnDownloadedStarted(CacheingSong item, Song s, int thread) {
			// Reuses the DoneDownloads count left by the last UpdateNotification call.
			setUpAsForeground(DoneDownloads + " of " + CacheService.this.DownloadQueue.size() +" downloads done", "0b/s", 0);
			if (mClientFromService != null) mClientFromService.DownloadedStarted(item, s);
			if (mClientFromActivity != null) mClientFromActivity.DownloadedStarted(item, s);
		}

	};
	void setUpAsForeground(String text, String speed, int progress) {
		
        mBuilder =
                new NotificationCompat.Builder(this);
                mBuilder.setContentTitle(text)
                .setContentText("Speed: " + speed)
                
           	 .setSmallIcon(R.drawable.cache_icon);
                // The bar's maximum is the queue length, so a progress of 2 with 5 queued workers
                // shows 40 percent.
                mBuilder.setProgress(this.DownloadQueue.size(), progress, false);
        
 
        
 
        // Tapping the notification opens CacheingActivity.
        Intent notifyIntent =
                new Intent(this,CacheingActivity.class);
 
     
        PendingIntent intent =
                PendingIntent.getActivity(
                this,
                0,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
 
        Notification n = mBuilder.setContentIntent(intent).build();
        // Each call passes the same ID, so startForeground replaces the previous notification
        // instead of adding another.
        startForeground(1337+1, n);
		
		
	}
}
