package com.app.groovemobile.classes;

import java.io.Serializable;

/**
 * The app's song record, kept in the queues and written with AwesomePlaylist. ID is the song's
 * position in the list it came from, not the song ID. isCashed is 1 once the song is in the
 * cache, 0 otherwise.
 */
public class Song implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mArtistName;
	private String mAlbumName;
	private String mYear;
	private int mSongID;
	private int mAlbumID;
	private int mArtistID;
	private int mTrackNum;
	private int mID;
	private boolean mSelected = false;

	public int isCashed = 0;

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setArtistName(String value) {
		mArtistName = value;
	}

	public String getArtistName() {
		return mArtistName;
	}

	public void setAlbumName(String value) {
		mAlbumName = value;
	}

	public String getAlbumName() {
		return mAlbumName;
	}

	public void setYear(String value) {
		mYear = value;
	}

	public void setSongID(int value) {
		mSongID = value;
	}

	public int getSongID() {
		return mSongID;
	}

	public void setAlbumID(int value) {
		mAlbumID = value;
	}

	public int getAlbumID() {
		return mAlbumID;
	}

	public void setArtistID(int value) {
		mArtistID = value;
	}

	public int getArtistID() {
		return mArtistID;
	}

	public void setTrackNum(int value) {
		mTrackNum = value;
	}

	public int getTrackNum() {
		return mTrackNum;
	}

	public void setID(int value) {
		mID = value;
	}

	public void setSelected(boolean value) {
		mSelected = value;
	}

	public boolean getSelected() {
		return mSelected;
	}
}
