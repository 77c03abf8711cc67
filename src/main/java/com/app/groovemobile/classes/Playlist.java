package com.app.groovemobile.classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The old playlist format of local.cache; LoadPlayList converts it to AwesomePlaylist. A numeric
 * tag is the server playlist ID.
 */
public class Playlist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName;
	private String mTag;
	private ArrayList<Song> mSongs;

	public String getName() {
		return mName;
	}

	public String getTag() {
		return mTag;
	}

	public ArrayList<Song> getSongs() {
		return mSongs;
	}
}
