/*
 * Marks the app as freshly updated by setting a boolean preference when the system reports that a
 * package was replaced.
 */
package com.app.groovemobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.groovemobile.R;

public class AppUpdatedReceiver extends BroadcastReceiver {
	
	private String TAG = "AppUpdatedReceiver";
	
		
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (Intent.ACTION_PACKAGE_REPLACED
				.equals(intent.getAction())) {
			Log.d(TAG, intent.getData().getSchemeSpecificPart());
			// The replaced-package broadcast arrives for every app, so only act when the package
			// named in the intent's data is this one.
			if (intent.getData().getSchemeSpecificPart()
					.equals(ctx.getPackageName())) {
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(ctx.getApplicationContext());
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean(ctx.getString(R.string.pref_updated_key), true);
				// commit writes the flag synchronously, before onReceive returns.
				editor.commit();
			}
		}
	}
}
