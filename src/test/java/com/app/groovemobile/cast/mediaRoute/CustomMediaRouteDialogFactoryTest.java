package com.app.groovemobile.cast.mediaRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.mediarouter.R;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import com.app.groovemobile.cast.dlna.upnp.local.Provider;
import com.app.groovemobile.listeners.OnChooserDialogCreateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomMediaRouteDialogFactoryTest {
	private FragmentActivity mActivity;
	private MediaRouter mRouter;
	private Provider mProvider;
	private MediaRouteButton mButton;
	private CustomMediaRouteChooserDialog mCreated;
	private MediaRouter.RouteInfo mVolumeRoute;
	private int mVolume = -1;

	@Before
	public void setUp() throws Exception {
		// The router's global state outlives Robolectric's reset of the framework router it wraps.
		Field global = MediaRouter.class.getDeclaredField("sGlobal");
		global.setAccessible(true);
		global.set(null, null);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		mActivity = controller.setup().get();
		((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		mRouter = MediaRouter.getInstance(mActivity);
		mProvider = new Provider(mActivity);
		mRouter.addProvider(mProvider);

		CustomMediaRouteDialogFactory factory = new CustomMediaRouteDialogFactory();
		factory.setOnChooserDialogCreateListener(new OnChooserDialogCreateListener() {
			@Override
			public void onDialogCreate(CustomMediaRouteChooserDialog dialog) {
				mCreated = dialog;
			}

			@Override
			public void onVolumeChange(MediaRouter.RouteInfo route, int volume) {
				mVolumeRoute = route;
				mVolume = volume;
			}
		});
		// The route button as the app's menus set it up.
		CustomMediaRouteActionProvider action = new CustomMediaRouteActionProvider(mActivity);
		action.setRouteSelector(new MediaRouteSelector.Builder()
				.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build());
		action.setDialogFactory(factory);
		mButton = (MediaRouteButton) action.onCreateActionView();
		mActivity.setContentView(mButton);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		mRouter.selectRoute(mRouter.getDefaultRoute());
		mRouter.removeProvider(mProvider);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MediaRouter.RouteInfo localRoute() {
		for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
			if (route.getId().endsWith(":local_device")) {
				return route;
			}
		}
		return null;
	}

	private void moveSlider(View view) {
		SeekBar slider = (SeekBar) view.findViewById(R.id.mr_volume_slider);
		assertEquals(5, slider.getProgress());
		slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertSame(localRoute(), mVolumeRoute);
		assertTrue(mVolume > 5);
		assertEquals(slider.getProgress(), mVolume);
	}

	@Test
	public void buttonOpensCustomChooserThatReportsItselfAndRouteVolume() {
		assertTrue(mButton.showDialog());
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment fragment = (DialogFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
		assertTrue(fragment instanceof CustomMediaRouteChooserDialogFragment);
		assertNotNull(mCreated);
		assertSame(fragment.getDialog(), mCreated);
		assertTrue(mCreated.isShowing());
		moveSlider(mCreated.getWindow().getDecorView());
	}

	@Test
	public void buttonOpensCustomControllerForSelectedRoute() {
		mRouter.selectRoute(localRoute());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mButton.showDialog());
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment fragment = (DialogFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag("android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
		assertTrue(fragment instanceof CustomMediaRouteControllerDialogFragment);
		CustomMediaRouteControllerDialog dialog = (CustomMediaRouteControllerDialog) fragment.getDialog();
		assertTrue(dialog.isShowing());
		moveSlider(dialog.getMediaControlView());
	}
}
