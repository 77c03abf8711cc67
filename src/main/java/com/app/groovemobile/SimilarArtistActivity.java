package com.app.groovemobile;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

public class SimilarArtistActivity extends ActionBarActivity {
	
	public static int THEME = R.style.AppBaseTheme;
    /**
     * View id for the programmatic container. The fragment is added into it, so it must not clash
     * with another id in this hierarchy.
     */
    private static final int CONTENT_VIEW_ID = 1019;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		String mTheme = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString(
				getString(R.string.pref_theme_key), "Light");
		// A five-character value such as "Light" picks the light theme; set before super.onCreate
		// so it applies.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme
				: R.style.DarkTheme;
				
		//SET THEME
		setTheme(THEME);
		
		super.onCreate(savedInstanceState);

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame,
		               new FrameLayout.LayoutParams(
		                   FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		// After recreation the fragment manager restores the fragment, so adding it again would
		// put a second copy in the container.
		if (savedInstanceState == null) {
		    setInitialFragment();
		}
		
	}

	/**
	 * Set initial fragment
	 */
	private void setInitialFragment() {
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	        .beginTransaction();

	    fragmentTransaction.add(CONTENT_VIEW_ID,
	    		SimilarArtistFragment.newInstance()).commit();
	}

}
