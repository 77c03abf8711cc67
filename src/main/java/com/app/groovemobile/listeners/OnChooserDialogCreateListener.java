/*
 * Callbacks for when a CustomMediaRouteChooserDialog has been created and when a MediaRouter
 * route's volume is changed to a given level.
 */
package com.app.groovemobile.listeners;

import android.support.v7.media.MediaRouter;

import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteChooserDialog;

public interface OnChooserDialogCreateListener {
    void onDialogCreate(CustomMediaRouteChooserDialog dialog);

    void onVolumeChange(MediaRouter.RouteInfo route, int volume);
}
