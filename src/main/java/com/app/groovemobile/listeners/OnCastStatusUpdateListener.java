/*
 * Callback contract for cast events: application connect and disconnect, connection failure or
 * suspension, play state changes, requests to update threads, media finishing, and seek start or
 * end.
 */
package com.app.groovemobile.listeners;

public interface OnCastStatusUpdateListener {
    void OnApplicationConnected();

    void onApplicationDisconnected();

    void onConnectionFailed();

    void onConnectionSuspended();

    void OnPlayStatusUpdate(int state);

    void onRequestUpdateThreads(boolean updateThreads);

    void onMediaFinished();

    void onSeekStatusChange(boolean isStart);
}
