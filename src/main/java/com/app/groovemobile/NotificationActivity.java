package com.app.groovemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tap target of the playback notification and the widget: brings the player to the front.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
