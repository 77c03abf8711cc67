package com.app.groovemobile;

import android.support.v4.app.Fragment;

public class ArtistFragment extends Fragment {

	public static Fragment newInstance() {
		return new ArtistFragment();
	}
}
