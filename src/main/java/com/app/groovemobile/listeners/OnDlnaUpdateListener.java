/*
 * Callbacks carrying MediaItemStatus playback updates, changes to the route list, and the route
 * that was connected to.
 */
package com.app.groovemobile.listeners;

import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter;

public interface OnDlnaUpdateListener {
    void onPlaybackStatusUpdate(MediaItemStatus status);
    void onRouteListUpdate();
    void onConnect(MediaRouter.RouteInfo mSelectedDevice);
}
