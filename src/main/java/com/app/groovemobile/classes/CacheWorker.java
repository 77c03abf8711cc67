package com.app.groovemobile.classes;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.groovemobile.R;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.listeners.OnDownloadedUpdatedListener;
import com.app.groovemobile.services.CacheService;
import com.app.groovemobile.utils.Converters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One song download, run on CacheService's pool. It fetches the song's stream URL through the
 * API client and writes the stream to <storage>/grooveMobile/cashe/<SongID>.cache, storage being
 * the pref_storage_to_key path. The file gets that name only once complete; until then it is
 * <SongID>.tmp, which no cache lookup matches. Progress goes to the listener with this worker as
 * the sender: started, a change per percent, a timer tick with the speed each second, then finish
 * or error.
 */
public class CacheWorker extends CacheingSong implements Runnable {

	private static final String TAG = "CacheWorker";

	public Song mSong;
	public boolean isDownloadFinished = false;
	public boolean downloadError = false;
	public boolean IsDownloadActive = false;

	private ApiHandles client;
	private CacheService service;
	private OnDownloadedUpdatedListener CacheingSong_update;
	private int index;

	// -1 until known
	private int downloaded = -1;
	private int size = -1;
	private String speed = Converters.FormatDownloadSpeed(0) + "/s";

	public CacheWorker(ApiHandles client, CacheService service, OnDownloadedUpdatedListener listener, int index, Song song) {
		this.client = client;
		this.service = service;
		this.CacheingSong_update = listener;
		this.index = index;
		this.mSong = song;
	}

	/**
	 * [0] bytes written, [1] the song's size; -1 for not started or unknown.
	 */
	public int[] getDownloadedAndSize() {
		return new int[] { downloaded, size };
	}

	public String getDownloadSpeed() {
		return speed;
	}

	@Override
	public void run() {
		IsDownloadActive = true;
		CacheingSong_update.OnDownloadedStarted(this, mSong, index);
		String storage = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext())
				.getString(service.getString(R.string.pref_storage_to_key), Environment.getExternalStorageDirectory().getPath());
		File dir = new File(storage + "/grooveMobile/cashe/");
		File part = new File(dir, mSong.getSongID() + ".tmp");
		HttpURLConnection con = null;
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			con = (HttpURLConnection) new URL(client.getSongUrl(mSong.getSongID())).openConnection();
			con.setConnectTimeout(5000);
			InputStream is = con.getInputStream();
			size = con.getContentLength();
			downloaded = 0;
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int progress = 0;
			long tickStart = System.currentTimeMillis();
			int tickBytes = 0;
			for (int read; (read = is.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
				downloaded += read;
				tickBytes += read;
				if (size > 0 && downloaded * 100L / size != progress) {
					progress = (int) (downloaded * 100L / size);
					CacheingSong_update.OnDownloadChange(this, mSong, size, downloaded, progress);
				}
				long elapsed = System.currentTimeMillis() - tickStart;
				if (elapsed >= 1000) {
					speed = Converters.FormatDownloadSpeed(tickBytes * 1000.0 / elapsed) + "/s";
					CacheingSong_update.OnDownloadTimerTick(this, mSong, speed, progress);
					tickStart += elapsed;
					tickBytes = 0;
				}
			}
			out.close();
			out = null;
			is.close();
			if (size > -1 && downloaded != size)
				throw new Exception("Stream ended at " + downloaded + " of " + size + " bytes");
			size = downloaded;
			if (!part.renameTo(new File(dir, mSong.getSongID() + ".cache")))
				throw new Exception("Unable to store " + part.getPath());
			IsDownloadActive = false;
			isDownloadFinished = true;
			CacheingSong_update.OnDownloadFinish(this, mSong, size, index);
		} catch (Exception e) {
			Log.e(TAG, "Download of " + mSong.getSongID() + " failed: " + e.toString());
			try {
				if (out != null)
					out.close();
			} catch (Exception ignored) {
			}
			part.delete();
			IsDownloadActive = false;
			downloadError = true;
			CacheingSong_update.OnDownloadError(this, mSong, index);
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
