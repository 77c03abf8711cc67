package com.groove.mobile.classes;

import java.io.Serializable;

/**
 * A song of the old app's local playlist file (local.cache), read only to convert it. Its getters
 * keep the old names: getLenght is the artist, getGenre the album, getRate the album ID.
 */
public class Songs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mLenght;
	private String mGenre;
	private String mYear;
	private int mRate;
	private int mID;

	public String getTitle() {
		return mTitle;
	}

	public String getLenght() {
		return mLenght;
	}

	public String getGenre() {
		return mGenre;
	}

	public String getYear() {
		return mYear;
	}

	public int getRate() {
		return mRate;
	}

	public int getID() {
		return mID;
	}
}
