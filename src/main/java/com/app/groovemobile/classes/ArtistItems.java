/*
 * Common contract for artist list entries: headers versus songs via isSection, plus a selection
 * flag.
 */
package com.app.groovemobile.classes;

public interface ArtistItems {
	public boolean isSection();
	public boolean getSelected();
	public void setSelected(boolean value);
}
