package com.app.groovemobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.groovemobile.classes.CacheWorker;
import com.app.groovemobile.classes.CacheingSong;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.services.CacheService;
import com.app.groovemobile.services.ICacheService;
import com.app.groovemobile.utils.Converters;

import java.util.ArrayList;

public class CacheingActivity extends Activity implements ICacheService{

	public static int THEME = R.style.AppBaseTheme;
	private ListView lvDownloading;	
	private CacheingAdapter mAdapter;
	private String TAG = "CacheingActivity";
	private CacheService mService= null;
	private Handler h = new Handler();
	private int FinishCount = 0;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// Same rule as the other screens: a five-character value selects the light theme, any
		// other length the dark one.
		THEME = (mTheme.length()==5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activ_cacheing_layout);			
		lvDownloading = (ListView) findViewById(R.id.lvDownloading);
		Intent intent = new Intent(this, CacheService.class);
		// Binding goes through the application context. mService stays null until
		// onServiceConnected runs.
		getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);		
	}
	
	//Leave the CacheService: no more callbacks reach this screen
	@Override
	protected void onDestroy(){
		if (mService != null)
			mService.setClientFromActivity(null);
		getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}
	
	//Reattach to the CacheService and rebuild the list
	@Override
	public void onResume(){
		super.onResume();		
		// On the first resume the binding is usually still pending, so onServiceConnected builds
		// the list instead.
		if (mService != null){
			mService.setClientFromActivity(this);
			
			mAdapter = new CacheingAdapter(this, 0, mService.DownloadQueue);
			lvDownloading.setAdapter(mAdapter);
		}
	}
	
	//Callback from the CacheService
	@Override
	public void DownloadingTimerTick(CacheingSong currentDownloading,
			Song sgCurrentSong, String DownloadSpeed) {
		if (mService != null){
			mService.UpdateNotification(DownloadSpeed, FinishCount);
		}
		
		// Runs on the thread that created h, the main thread where the activity is built, so the
		// list is only touched there.
		h.post(new Runnable(){
			   @Override
			   public void run(){
				   if (mAdapter != null){
						mAdapter.notifyDataSetChanged();
				   }
			   	}
		   });		
	}

	@Override
	public void DownloadChange(CacheingSong currentDownloading,
			Song sgCurrentSong, long BytesDownloaded, long BytesTotal) {
		h.post(new Runnable(){
			   @Override
			   public void run(){
				   if (mAdapter != null){
						mAdapter.notifyDataSetChanged();
				   }
			   	}
		   });
	}
	
	@Override
	public void DownloadFinish(CacheingSong currentDownloading,
			Song sgCurrentSong, long totalSize) {
			
		if (mService != null){
			// Running total of finished songs, passed to the notification on each timer tick.
			FinishCount++;
			
			h.post(new Runnable(){
				   @Override
				   public void run(){
					   if (mAdapter != null){
							mAdapter.notifyDataSetChanged();
					   }
					   boolean allDone = true;
					   // allDone also stays true for an empty queue, so an empty queue closes the
					   // screen.
					   for(CacheWorker cs : mService.DownloadQueue)
					   {
						   if (!cs.isDownloadFinished)
							   allDone = false;   
					   }
					   if (allDone){
						   mService.DownloadQueue.clear();	
						   mAdapter = new CacheingAdapter(CacheingActivity.this, 0, mService.DownloadQueue);
						   lvDownloading.setAdapter(mAdapter);
						   Toast.makeText(CacheingActivity.this, "All songs now in offline-cache", Toast.LENGTH_SHORT).show();
						   finish();						   
					   }
				   	}
			   });
		}		
	}
	
	@Override
	public void DownloadError(CacheingSong currentDownloading,
			Song sgCurrentSong) {
		if (mService != null){
			h.post(new Runnable(){
				   @Override
				   public void run(){
					   if (mAdapter != null){
							mAdapter.notifyDataSetChanged();
					   }
					   
				   	}
			   });
			
		}		
	}
	
	//Callback from CacheService
	@Override
	public void DownloadQueueListUpdated()
	{
		h.post(new Runnable(){
			   @Override
			   public void run(){
				   if (mAdapter != null){
						mAdapter.notifyDataSetChanged();
				   }
				   
			   	}
		   });	
	}
	
	
	@Override
	public void DownloadedStarted(CacheingSong currentDownloading,
			Song sgCurrentSong) {
		
	}	
	
	//Adapter for List that shows the Songs in the Downloadqueue and their Status
	private class CacheingAdapter extends BaseAdapter {
	    private ArrayList<CacheWorker> songlist;
	    private LayoutInflater inflator = null;
	    
	    public CacheingAdapter (Context context, int textViewResourceId, ArrayList<CacheWorker> queue) {
	    	songlist = queue;
	    	inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
	             public TextView TitleText;
	             public TextView ArtistText;
	             public TextView tvDownloadedAndSpeed;
	             public TextView tvProgress;
	             public ImageView imgRemove;
	             public ProgressBar pbProgress;
	         } 
	    @Override
	        public View getView(int position, View convertView, ViewGroup parent) {	        
	        ViewHolder holder;
	        if (convertView == null) {  
	            convertView = inflator.inflate(R.layout.cache_list_item, null);	  
	            TextView TitleText = (TextView) convertView.findViewById(R.id.tvTitle);
	            TextView ArtistText = (TextView) convertView.findViewById(R.id.tvArtist);
	            TextView tvDownloadedAndSpeed = (TextView) convertView.findViewById(R.id.tvDownloadedAndSpeed);
	            TextView tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
	            ImageView imgRemove = (ImageView) convertView.findViewById(R.id.imgRemove);
	            ProgressBar pbProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
	            holder = new ViewHolder();
	            holder.TitleText = TitleText;
	            holder.ArtistText = ArtistText;
	            holder.tvDownloadedAndSpeed = tvDownloadedAndSpeed;
	            holder.tvProgress = tvProgress;
	            holder.imgRemove = imgRemove;
	            holder.pbProgress = pbProgress;
	            convertView.setTag(holder);
	        
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        final CacheWorker song = songlist.get(position);
	        holder.TitleText.setText(song.mSong.getTitle());
	        holder.ArtistText.setText(song.mSong.getArtistName());
	        
	        // A value of -1 means not started for the downloaded count, or unknown for the size.
	        int DL = song.getDownloadedAndSize()[0];
	        int FileSize = song.getDownloadedAndSize()[1];	        
	        // Widens the int to long through its decimal string.
	        final String DownL = (DL == -1) ? "Queuing" : Converters.FormatDownloadSpeed(Long.parseLong(DL + ""));
	        final String FileS= (FileSize == -1) ? "" : " of " + Converters.FormatDownloadSpeed(Long.parseLong(FileSize + ""));
	        final String Downloaded = DownL + FileS;
	        // Finished is checked before active, so a completed song always shows "Done".
	        if (song.isDownloadFinished)
	        	holder.tvDownloadedAndSpeed.setText("Done");
	        else if (song.IsDownloadActive)
	        	holder.tvDownloadedAndSpeed.setText(Downloaded + " @ " + song.getDownloadSpeed());
	        else
	        	holder.tvDownloadedAndSpeed.setText("Queuing");
	        
	        // For example, 512000 of 1024000 bytes gives 50.0, shown as "50%" and progress 50. Before
	        // the size is known the row shows 0%.
	        double percent = (FileSize > 0) ? ((double)DL / (double)FileSize) * 100.00d : 0;
	        int percentInt = (int) Math.round(percent);
	        holder.tvProgress.setText(percentInt + "%");
	        holder.pbProgress.setProgress(percentInt);	        
	        // The listener is set on every bind, so a recycled row removes the song it shows now,
	        // not the earlier one.
	        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {	        		
	        		mService.removeTask(song);
	        	}
	        });
	        return convertView;
	    }
	    @Override
	    public int getCount() {
	        return songlist.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return songlist.get(position);
	    }
	    @Override
	    public long getItemId(int position) {
	        // The id is the row position, so it changes when songs are removed.
	        return position;
	    } 
	}

	//Spawn up the Cacheservice and connect to it
	private ServiceConnection mConnection = new ServiceConnection() {
	      
	       @Override
	       public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
	          Log.d(TAG,"CacheService Connected");
	          CacheService.CacheServiceBinder binder = (CacheService.CacheServiceBinder) serviceBinder;         
	          mService = binder.getService();
	          mService.setClientFromActivity(CacheingActivity.this);
	          
	          boolean allDone = true;
	          for (CacheWorker cs : mService.DownloadQueue)
	        	  if (!cs.isDownloadFinished)
	        		  allDone = false;
	          // With nothing queued there is nothing to show, so the screen closes at once; so it
	          // does when every song was done before the screen was bound.
	          if (!allDone){	        	  
	        	  mAdapter = new CacheingAdapter(CacheingActivity.this, 0, mService.DownloadQueue);
	        	  lvDownloading.setAdapter(mAdapter);	        	  
	          }
	          else {
	        	  if (mService.DownloadQueue.size() > 0)
	        		  Toast.makeText(CacheingActivity.this, "All songs now in offline-cache", Toast.LENGTH_SHORT).show();
	        	  mService.DownloadQueue.clear();
	        	  finish();
	          }
	          
	       }
	 
	       @Override
	       public void onServiceDisconnected(ComponentName arg0) {
	          	 
	       }
	};	
}
