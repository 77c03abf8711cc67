package com.app.groovemobile;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA's crash reporting with the app. The report sender (BugReportSender) needs the
 * server's address, so MediaService registers it once the settings have given it.
 */
@ReportsCrashes(formKey = "")
public class GrooveMobileApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
