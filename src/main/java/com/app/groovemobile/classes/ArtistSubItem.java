/*
 * Song entry in an artist list; isSection returns false to mark it as a row under a header, and it
 * starts unselected.
 */
package com.app.groovemobile.classes;

public class ArtistSubItem implements ArtistItems{

	private Song Song;
	public void setSong(Song value){
		Song = value;
	}
	
	public Song getSong(){
		return Song;
	}

	private boolean selected = false;
	
	@Override
	public boolean isSection() {
		return false;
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
