/*
 * Callbacks through which CacheService reports downloads to its clients; five mirror worker events
 * minus the thread argument, and DownloadQueueListUpdated follows each queueing call.
 */
package com.app.groovemobile.services;

import com.app.groovemobile.classes.CacheingSong;
import com.app.groovemobile.classes.Song;

public interface ICacheService {
	
	public void DownloadFinish(CacheingSong item, Song s, long size);
	public void DownloadChange(CacheingSong item, Song s, long downloaded, long size);
	public void DownloadingTimerTick(CacheingSong item, Song s, String speed);
	public void DownloadError(CacheingSong item, Song s);
	public void DownloadedStarted(CacheingSong item, Song s);
	public void DownloadQueueListUpdated();
}
