/*
 * Listener interface of notifications; most carry no data, while OnBuffertChange and
 * OnSeekBarUpdating pass a percent or position with a duration, and CastButtonVisible passes a
 * visibility flag.
 */
package com.app.groovemobile.services;

public interface IMediaService {
	public void DataCollected();
	public void PlaylistUpdated();
	public void StateChanged();
	public void SongChanged();
	public void QueueListUpdated();
	public void RadioListUpdated();
	public void OnBuffertChange(int percent, int duration);
	public void CastServiceConnected();
	public void CastButtonVisible(boolean visible);
	public void CoverDownloaded();
	public void OnSeekBarUpdating(int pos, int duration);
	public void LocalPlaylistsLoaded();
	public void UnableToFindLocalPlaylists();
	public void UnableToCreateEq();
	public void GotDeepSettings();
}
