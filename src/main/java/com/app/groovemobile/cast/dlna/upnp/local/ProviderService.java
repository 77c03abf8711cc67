/*
 * Hosts the media route provider as a service, creating one Provider lazily on the first request
 * and reusing it; onDestroy drops it so a later request builds a new one.
 */
package com.app.groovemobile.cast.dlna.upnp.local;

import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderService;

public class ProviderService extends MediaRouteProviderService {
    private Provider mProvider;

    @Override
    public MediaRouteProvider onCreateMediaRouteProvider() {
        if (mProvider == null) {
            mProvider = new Provider(this);
        }
        return mProvider;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProvider = null;
    }
}
