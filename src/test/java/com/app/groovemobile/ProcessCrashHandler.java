package com.app.groovemobile;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What Android gives every app process and the JVM leaves out: a new process, with no crash
 * reporter (ACRA) started yet and a default handler for uncaught exceptions, in place before the
 * app's Application is created (Android's logs the crash and ends the process; this one prints
 * it). The app's crash reporter hands each crash on to it after reporting. Robolectric calls it
 * before it creates the Application (registered in META-INF/services).
 */
public class ProcessCrashHandler implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		try {
			for (Field f : Class.forName("org.acra.ACRA").getDeclaredFields())
				if (f.getName().equals("mApplication") || f.getName().equals("errorReporterSingleton")) {
					f.setAccessible(true);
					f.set(null, null);
				}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			e.printStackTrace();
		});
	}
}
