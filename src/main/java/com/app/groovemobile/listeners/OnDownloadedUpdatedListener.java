/*
 * Callbacks following one song download from its start, through byte progress and timer ticks with
 * remaining-time text, to its finish or an error. Each callback passes the CacheingSong sender and
 * the Song concerned.
 */
package com.app.groovemobile.listeners;

import com.app.groovemobile.classes.CacheingSong;
import com.app.groovemobile.classes.Song;

public interface OnDownloadedUpdatedListener {
    void OnDownloadedStarted(CacheingSong sender,Song track,int error);
    void OnDownloadChange(CacheingSong sender, Song track, long totalBytes, long recivedBytes, int progress);
    void OnDownloadTimerTick(CacheingSong sender, Song track, String remainingTimeStr,int progress);
    void OnDownloadFinish(CacheingSong sender, Song track, long contentLength,int error);
    void OnDownloadError(CacheingSong sender,Song track, int error);
}
