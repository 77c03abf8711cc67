package com.app.groovemobile.Enum;

/**
 * Enums of the playlist and song screens. LoadType travels as the int extra "load_type" and is
 * read back through LoadType.values(), so getValue() is the constant's ordinal.
 */
public final class PlaylistsEnums {

	public enum LoadType {
		ALBUM, SEARCH;

		public int getValue() {
			return ordinal();
		}
	}

	/**
	 * Sync state kept with each AwesomePlaylist.
	 */
	public enum SyncStatus {
	}
}
