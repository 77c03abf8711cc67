package com.app.groovemobile;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shared theme resource id, rewritten from the preference on every onCreate.
 */
public class ArtistActivity extends ActionBarActivity {
	public static int THEME = R.style.AppBaseTheme;
	private static final int CONTENT_VIEW_ID = 1004;
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    // Only a value of exactly five characters, such as the default "Light", selects the light
	    // theme. Any other length gives the dark theme.
	    String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		THEME = (mTheme.length()==5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		// Set before super.onCreate so that the views built below use this theme.
		setTheme(THEME);
		
		super.onCreate(savedInstanceState);
	    FrameLayout frame = new FrameLayout(this);
	    frame.setId(CONTENT_VIEW_ID);
	    setContentView(frame, new FrameLayout.LayoutParams(
	    ViewGroup.LayoutParams.MATCH_PARENT,
	    ViewGroup.LayoutParams.MATCH_PARENT));
	    // After recreation the fragment manager restores the existing fragment, so adding another
	    // one would stack a duplicate in the frame.
	    if (savedInstanceState == null) {
	      setInitialFragment();
	    }
	}

	private void setInitialFragment() {
	    final FragmentManager fragmentManager = getSupportFragmentManager();
	    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    fragmentTransaction.add(CONTENT_VIEW_ID, ArtistFragment.newInstance()).commit();
	}
}
