package com.app.groovemobile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class SongsActivity extends ActionBarActivity {
	
	public static int THEME = R.style.AppBaseTheme;
    /**
     * Container id the fragment is added into; it must be unique in this view hierarchy.
     */
    private static final int CONTENT_VIEW_ID = 1003;
    private Fragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		String mTheme = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString(
				getString(R.string.pref_theme_key), "Light");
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

		if (savedInstanceState == null) {
		    setInitialFragment();
		} else {
		    // Recreated: the fragment manager brought the fragment back, and Back goes to it.
		    frag = getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);
		}
		
	}
	
	/**
	 * Every screen opens this one with REORDER_TO_FRONT, so a running instance gets the new search,
	 * album or playlist here: a fresh fragment shows it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setInitialFragment();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// frag is set by setInitialFragment, or after recreation to the restored fragment.
			// While it is null, Back falls through to default handling.
			if(frag == null )
			   return super.onKeyDown(keyCode, event);
			else
			{
				// A true result means the fragment handled Back, so the key is consumed and the
				// activity stays open.
				boolean handled = ((SongsFragment)frag).onBackPressed();
			    Log.e("SongsActivity", (handled) ? "TRUE" : "FALSE");
			    
			    if(!handled)
			    {
			    	return super.onKeyDown(keyCode, event);
			    }
			    else
			    {
			    	return true;
			    }
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set initial fragment
	 */
	private void setInitialFragment() {
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	        .beginTransaction();

	    // Kept in a field so onKeyDown can pass Back presses to this fragment.
	    frag = SongsFragment.newInstance();
	    
	    fragmentTransaction.replace(CONTENT_VIEW_ID,
	    		frag).commit();
	}

}
