/*
 * Plain holder for an account's counts of songs, playlists and favourites and of the accounts it
 * follows and that follow it. Each count is 0 until its setter is called, and setters store values
 * with no checks.
 */
package com.app.groovemobile.classes;

public class AccountInfo{

	private int SongCount;
    private int PlaylistCount;
    private int FavCount;
    private int Following;
    private int Followers;

	public void setSongCount(int value){
		SongCount = value;
	}

	public void setPlaylistCount(int value){
		PlaylistCount = value;
	}
    
	public void setFavCount(int value){
		FavCount = value;
	}

	public void setFollowing(int value){
		Following = value;
	}

	public void setFollowers(int value){
		Followers = value;
	}
	
	public int getSongCount(){
		return SongCount;
	}

	public int getPlaylistCount(){
		return PlaylistCount;
	}
    
	public int getFavCount(){
		return FavCount;
	}

	public int getFollowing(){
		return Following;
	}

	public int getFollowers(){
		return Followers;
	}
	
}
