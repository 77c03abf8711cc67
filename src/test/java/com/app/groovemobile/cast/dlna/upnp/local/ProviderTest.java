package com.app.groovemobile.cast.dlna.upnp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteProviderService;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private static final String URL = "http://127.0.0.1/stream.php?streamKey=k1";
	private MediaRouter mRouter;
	private MediaRouter.Callback mCallback = new MediaRouter.Callback() {
	};

	@After
	public void tearDown() {
		mRouter.selectRoute(mRouter.getDefaultRoute());
		mRouter.removeCallback(mCallback);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceRouteTakesTheAppsRequestsAndPlaysThroughController() throws Exception {
		// The router's global state outlives Robolectric's reset of the framework router it wraps.
		Field global = MediaRouter.class.getDeclaredField("sGlobal");
		global.setAccessible(true);
		global.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		ProviderService service = Robolectric.buildService(ProviderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProviderService.class),
				service.onBind(new Intent(MediaRouteProviderService.SERVICE_INTERFACE)));
		// The selector MediaRouterPlayService gives the route button.
		MediaRouteSelector selector = new MediaRouteSelector.Builder()
				.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
				.addControlCategory(CastMediaControlIntent.categoryForCast("FBB0492A")).build();
		mRouter = MediaRouter.getInstance(app);
		mRouter.addCallback(selector, mCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		shadowOf(Looper.getMainLooper()).idle();

		MediaRouter.RouteInfo route = null;
		for (MediaRouter.RouteInfo r : mRouter.getRoutes()) {
			if (r.getId().contains("com.app.groovemobile")) {
				route = r;
			}
		}
		assertNotNull(route);
		assertEquals(Build.MODEL, route.getName());
		assertTrue(route.matchesSelector(selector));
		assertTrue(route.supportsControlRequest(new Intent(MediaControlIntent.ACTION_PLAY, Uri.parse(URL))
				.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)));
		assertFalse(route.supportsControlRequest(new Intent(MediaControlIntent.ACTION_PLAY,
				Uri.parse("ftp://127.0.0.1/a.mp3")).addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)));
		assertTrue(route.supportsControlRequest(new Intent(MediaControlIntent.ACTION_SEEK)
				.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)));
		// pollStatus sends GET_STATUS without a category.
		assertTrue(route.supportsControlRequest(new Intent(MediaControlIntent.ACTION_GET_STATUS)));
		assertFalse(route.supportsControlRequest(new Intent(MediaControlIntent.ACTION_ENQUEUE)
				.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(120000, 0));
		mRouter.selectRoute(route);
		shadowOf(Looper.getMainLooper()).idle();
		final Bundle[] result = new Bundle[1];
		route.sendControlRequest(new Intent(MediaControlIntent.ACTION_PLAY, Uri.parse(URL))
				.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK), new MediaRouter.ControlRequestCallback() {
			@Override
			public void onResult(Bundle data) {
				result[0] = data;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(URL, result[0].getString(MediaControlIntent.EXTRA_ITEM_ID));
		assertEquals(MediaItemStatus.PLAYBACK_STATE_BUFFERING,
				MediaItemStatus.fromBundle(result[0]).getPlaybackState());
	}
}
