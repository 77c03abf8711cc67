/*
 * Section header entry in an artist's list, holding an album and its cover bitmap. isSection
 * returns true so list code can tell it from song entries, and the selection flag starts false.
 */
package com.app.groovemobile.classes;

import android.graphics.Bitmap;

import com.app.groovemobile.methods.ArtistGetAllAlbums;

public class ArtistHeader implements ArtistItems{

	private boolean selected = false;
	
	private ArtistGetAllAlbums.Album album;
	public void setAlbum(ArtistGetAllAlbums.Album value){
		album = value;
	}
	
	private Bitmap Cover;
	public void setCover(Bitmap value){
		Cover = value;
	}
	
	public ArtistGetAllAlbums.Album getAlbum(){
		return album;
	}
	
	public Bitmap getCover(){
		return Cover;
	}
	
	@Override
	public boolean isSection() {
		return true;
	}
	
	@Override
	public boolean getSelected(){
		return selected;
	}
	
	@Override
	public void setSelected(boolean value){
		selected = value;
	}
	
}
