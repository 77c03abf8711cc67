/*
 * Serializable record of a cached song: title, artist, song id, file size and whether a cover
 * exists. Fields sit among their accessors and are stored as given.
 */
package com.app.groovemobile.classes;

import java.io.Serializable;

public class CacheItem  implements Serializable{

	/**
	 * Fixed version id, so serialized items stay readable while it is left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String mArtist;

	public void setTitle(String value){
		mTitle = value;
	}

	public String getTitle(){
		return mTitle;
	}

	public void setArtist(String value){
		mArtist = value;
	}
	
	public String getArtist(){
		return mArtist;
	}

	private String mTitle;

	private long mSongID;

	public void setSongID(long value){
		mSongID = value;
	}
	
	public long getSongID(){
		return mSongID;
	}

	/**
	 * False until set, so a new item reports no cover.
	 */
	private boolean mCoverExist = false;

	public void setCoverExist(boolean value){
		mCoverExist = value;
	}

	public boolean getCoverExist(){
		return mCoverExist;
	}

	private long mFileSize;

	public void setFileSize(long value){
		mFileSize = value;
	}

	public long getFileSize(){
		return mFileSize;
	}
}
