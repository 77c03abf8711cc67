package com.app.groovemobile;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What Android gives every app process and the JVM leaves out: a default handler for uncaught
 * exceptions, in place before the app's Application is created (Android's logs the crash and ends
 * the process; this one prints it). The app's crash reporter (ACRA) hands each crash on to it
 * after reporting. Robolectric calls it before it creates the Application (registered in
 * META-INF/services).
 */
public class ProcessCrashHandler implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				e.printStackTrace();
			});
	}
}
