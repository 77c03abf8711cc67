/*
 * Reads the theme preference, applies one of two styles before the activity builds its views, then
 * fills the window with a full-size frame that receives a single PlayerFragment.
 */
package com.app.groovemobile;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hosts PlayerFragment, which reads the extra "UIndex" from this activity's intent.
 */
public class PlayerActivity extends ActionBarActivity {
	/**
	 * Static, so every instance shares the style last applied in onCreate.
	 */
	public static int THEME = R.style.AppBaseTheme;
	private static final int CONTENT_VIEW_ID = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// Only the length is tested: the default "Light" has five characters and picks
		// AppBaseTheme, and any other length picks DarkTheme.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		setTheme(THEME);

		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(CONTENT_VIEW_ID, PlayerFragment.newInstance()).commit();
		}
	}
}
