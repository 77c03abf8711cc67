package com.app.groovemobile.cast.dlna.upnp.local;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteDiscoveryRequest;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;

/**
 * Publishes a remote-playback route that plays on this device, under the device's model name as a
 * renderer's friendly name, and hands out a Controller for it.
 */
public class Provider extends MediaRouteProvider {
    private static final String ROUTE_ID = "local_device";

    public Provider(Context context) {
        super(context);
        publishRoutes();
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (ROUTE_ID.equals(routeId)) {
            return new Controller(routeId, getContext());
        }
        return null;
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        // Each new scan (an open chooser, for one) gets the stream volume as it is now.
        publishRoutes();
    }

    private void publishRoutes() {
        // The filters are the requests Controller answers. Play takes the stream URL as the data.
        IntentFilter play = new IntentFilter(MediaControlIntent.ACTION_PLAY);
        play.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        play.addDataScheme("http");
        play.addDataScheme("https");
        IntentFilter control = new IntentFilter();
        control.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        control.addAction(MediaControlIntent.ACTION_PAUSE);
        control.addAction(MediaControlIntent.ACTION_RESUME);
        control.addAction(MediaControlIntent.ACTION_STOP);
        control.addAction(MediaControlIntent.ACTION_SEEK);
        control.addAction(MediaControlIntent.ACTION_GET_STATUS);
        ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(play);
        filters.add(control);

        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, Build.MODEL)
                .setDescription("This device")
                .addControlFilters(filters)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setPlaybackStream(AudioManager.STREAM_MUSIC)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                .setVolumeMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                .setVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC))
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }
}
