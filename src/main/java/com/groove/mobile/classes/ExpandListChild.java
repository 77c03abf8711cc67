package com.groove.mobile.classes;

import com.galvetro.grooveshark.API.Functions.SearchArtist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist of the old app's local playlist file (local.cache), read only to convert it.
 * getResults holds the search results the songs came from, one per song and in the same order:
 * they carry the artist ID, song ID and track number.
 */
public class ExpandListChild implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName;
	private String mTag;
	private ArrayList<Songs> mSongs;
	private SearchArtist.SearchArtistResult[] mResults;

	public String getName() {
		return mName;
	}

	public String getTag() {
		return mTag;
	}

	public ArrayList<Songs> getSongs() {
		return mSongs;
	}

	public SearchArtist.SearchArtistResult[] getResults() {
		return mResults;
	}
}
