package com.app.groovemobile;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.media.MediaRouteProviderService;
import android.support.v7.media.MediaRouter;

import com.app.groovemobile.cast.dlna.MediaRouterPlayService;
import com.app.groovemobile.cast.dlna.upnp.local.ProviderService;
import com.app.groovemobile.services.CacheService;
import com.app.groovemobile.services.MediaService;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.MakerServer;
import stubs.MusicServer;

/**
 * What Android does for the app and Robolectric leaves out: brings up the stub servers on free
 * local ports, points the app's settings at them, creates the app's services and hands their
 * binders to bindService, and delivers the intents the app starts its services with.
 */
public final class AppHost {
	public final MusicServer music;
	public final MakerServer maker;
	private boolean created;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Activity, ActivityController<? extends Activity>> opened = new HashMap<>();

	private AppHost() throws Exception {
		// A new process starts with no media router; the support library's one would outlive
		// Robolectric's reset of the framework router it wraps.
		Field global = MediaRouter.class.getDeclaredField("sGlobal");
		global.setAccessible(true);
		global.set(null, null);
		ShadowEnvironment.addExternalDir("sdcard");
		// A device's player answers getDuration with 0 before it has a stream; Robolectric's has no
		// answer then, so every new player starts with an empty source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("none"), new ShadowMediaPlayer.MediaInfo(0, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
		music = new MusicServer(0);
		maker = new MakerServer(0);
		System.setProperty(GroovesharkClient.HOST_PROPERTY, music.address());
		System.setProperty("groovemobile.server", maker.address());
		// The media router binds the route provider the manifest names when it first scans.
		host(ProviderService.class, MediaRouteProviderService.SERVICE_INTERFACE);
		host(CacheService.class, null);
		host(MediaRouterPlayService.class, null);
		host(MediaService.class, null);
	}

	/**
	 * Opens an activity as the launcher or an intent would. The media service is created on the
	 * first open, once the screen has asked to bind it, as Android creates a bound service.
	 */
	public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create().start();
		ServiceController<? extends Service> media = services.get(MediaService.class.getName());
		if (!created) {
			created = true;
			media.create();
		}
		opened.put(c.get(), c);
		return c.postCreate(null).resume().visible();
	}

	/** Destroys a screen it opened, as Android does once the screen is done. */
	public void close(Activity screen) {
		opened.get(screen).destroy();
	}

	/** Whether the app let go of the service the screen or fragment bound through its mConnection. */
	public static boolean unbound(Object screen) {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
				.contains(ReflectionHelpers.getField(screen, "mConnection"));
	}

	public static AppHost start() throws Exception {
		return new AppHost();
	}

	private void host(Class<? extends Service> type, String action) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action).setComponent(new ComponentName(app, type));
		ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
		if (type != MediaService.class)
			controller.create();
		services.put(type.getName(), controller);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), controller.get().onBind(intent));
	}

	public MediaService media() {
		return (MediaService) services.get(MediaService.class.getName()).get();
	}

	public CacheService cache() {
		return (CacheService) services.get(CacheService.class.getName()).get();
	}

	/** Hands every intent the app started a service with to that service, as Android would. */
	public void deliverStartedServices() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			ServiceController<? extends Service> c = services.get(i.getComponent().getClassName());
			if (c != null)
				c.withIntent(i).startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds, letting the app's own threads work meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		music.stop();
		maker.stop();
		System.clearProperty(GroovesharkClient.HOST_PROPERTY);
		System.clearProperty("groovemobile.server");
	}
}
