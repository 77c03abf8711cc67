/*
 * Serializable playlist record holding its id, name, a free-form tag, two modification times, a
 * picture string, the song list and a sync status. Members are plain fields with accessors that
 * store and return values unchecked.
 */
package com.app.groovemobile.classes;

import com.app.groovemobile.Enum.PlaylistsEnums;

import java.io.Serializable;
import java.util.ArrayList;

public class AwesomePlaylist implements Serializable {
	/**
	 * The version id is fixed, so serialized copies stay readable while it is left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int PlaylistID;
    private String Name;
    /**
     * Any object can be stored, but serializing the playlist needs this value to be serializable
     * as well, or ObjectOutputStream throws NotSerializableException.
     */
    private Object Tag;
    private long GSModified;
    private long AppModified;
    private String Picture;
    private ArrayList<Song> songs;
    private PlaylistsEnums.SyncStatus sync_status;
    
    public int getPlaylistID() {
		return PlaylistID;
	}
	public void setPlaylistID(int value) {
		this.PlaylistID = value;
	}
	public String getName() {
        return Name;
    }
    public void setName(String Name) {
        this.Name = Name;
    }
    public Object getTag() {
        return Tag;
    }
    public void setTag(Object Tag) {
        this.Tag = Tag;
    }
	public long getGSModified() {
		return GSModified;
	}
	public void setGSModified(long value) {
		this.GSModified = value;
	}
    public long getAppModified() {
		return AppModified;
	}
	public void setAppModified(long value) {
		this.AppModified = value;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String value) {
		this.Picture = value;
	}
	public ArrayList<Song> getSongs() {
		return songs;
	}
	/**
	 * The given list itself is stored, so later changes to it show through getSongs.
	 */
	public void setSongs(ArrayList<Song> songs) {
		this.songs = songs;
	}
}
