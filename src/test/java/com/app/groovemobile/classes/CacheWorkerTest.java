/*
 * Checks CacheService's download queue against stub music and maker servers. setUp points the API
 * client at the stubs and waits for it to connect. It gives Robolectric a mounted external volume
 * with block counts and selects the OBB folder as the storage preference. Then it builds the
 * service and records the start, finish and error callbacks as strings in events. download queues
 * one song and polls the worker's flags. The tests check that a failed song leaves no file and is
 * not queued twice, and that the foreground notification does not stay attached once the other
 * download ends.
 */
package com.app.groovemobile.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.app.groovemobile.R;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.services.CacheService;
import com.app.groovemobile.services.ICacheService;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.MakerServer;
import stubs.MusicServer;

/**
 * The download queue's error path: CacheService runs a CacheWorker per song, which writes the
 * song's stream into the cache folder where the player looks songs up (OfflineSongsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheWorkerTest {
	private MusicServer music;
	private MakerServer maker;
	private ApiHandles api;
	private CacheService service;
	private File cache;
	/**
	 * Synchronized because the callbacks may arrive on worker threads while the test thread reads
	 * the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		music = new MusicServer(0);
		maker = new MakerServer(0);
		// Set before the client is built so that it talks to the stub music server.
		System.setProperty(GroovesharkClient.HOST_PROPERTY, music.address());
		Application app = RuntimeEnvironment.getApplication();
		api = new ApiHandles(app);
		api.InitializeGrooveMobile(maker.address());
		// Polls every 100 ms for at most 100 tries, about ten seconds, and carries on even if the
		// client never connects.
		for (int i = 0; i < 100 && !api.connected; i++)
			Thread.sleep(100);
		// the storage MediaService picks: the app's OBB folder, on a volume StorageManager lists
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		File obb = app.getObbDir();
		// Total, free and available block counts that StatFs reports for the OBB folder.
		ShadowStatFs.registerStats(obb, 1000000, 500000, 500000);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_storage_to_key), obb.getPath()).commit();
		cache = new File(obb, "grooveMobile/cashe");
		// Robolectric keeps one external storage for the whole run: start from an empty cache
		File[] left = cache.listFiles();
		// listFiles returns null when the folder does not exist yet, which the loop condition
		// allows for.
		for (int i = 0; left != null && i < left.length; i++)
			left[i].delete();
		service = Robolectric.buildService(CacheService.class).create().get();
		service.setApiClient(api);
		service.setClientFromService(new ICacheService() {
			public void DownloadFinish(CacheingSong item, Song s, long size) {
				events.add("finish " + s.getSongID() + " " + size);
			}
			public void DownloadChange(CacheingSong item, Song s, long downloaded, long size) {
			}
			public void DownloadingTimerTick(CacheingSong item, Song s, String speed) {
			}
			public void DownloadError(CacheingSong item, Song s) {
				events.add("error " + s.getSongID());
			}
			public void DownloadedStarted(CacheingSong item, Song s) {
				events.add("start " + s.getSongID());
			}
			public void DownloadQueueListUpdated() {
			}
		});
	}

	@After
	public void stop() {
		music.stop();
		maker.stop();
		System.clearProperty(GroovesharkClient.HOST_PROPERTY);
	}

	private CacheWorker download(int songID) throws Exception {
		Song s = new Song();
		s.setSongID(songID);
		service.addToDownloadQueue(new ArrayList<Song>(Arrays.asList(s)));
		// Takes the last worker in the queue as the one just added.
		CacheWorker w = service.DownloadQueue.get(service.DownloadQueue.size() - 1);
		// Returns at the first of three outcomes: finished, failed, or 100 polls of 100 ms; the
		// caller checks which one happened.
		for (int i = 0; i < 100 && !w.isDownloadFinished && !w.downloadError; i++)
			Thread.sleep(100);
		return w;
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		// The id 99999 makes the download fail, as the asserted start and error events show.
		CacheWorker w = download(99999);
		assertTrue(w.downloadError);
		assertFalse(w.isDownloadFinished);
		assertEquals(Arrays.asList("start 99999", "error 99999"), events);
		// No file whose name starts with the failed id may remain in the cache folder after the
		// error.
		assertEquals(0, cache.list((dir, name) -> name.startsWith("99999")).length);

		// Asking again for the same id must leave the queue at one worker.
		download(99999);
		assertEquals("a queued song is not fetched again", 1, service.DownloadQueue.size());
	}

	@Test
	public void notificationGoesWhenTheOthersAreDoneThoughOneFailed() throws Exception {
		download(99999);
		download(1000);
		// Waits up to about ten seconds for song 1000 to finish before reading the notification
		// state.
		for (int i = 0; i < 100 && !events.toString().contains("finish 1000"); i++)
			Thread.sleep(100);
		// False means the last foreground notification was not left attached after the other
		// download ended, despite the earlier failure.
		assertFalse(shadowOf(service).isLastForegroundNotificationAttached());
	}
}
