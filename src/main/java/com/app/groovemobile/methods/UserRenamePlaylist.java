/*
 * Describes the remote playlist rename call: the parameters name the playlist by ID and give the
 * new name and a broadcast flag, and the response reduces to a single boolean result. The request
 * builder binds both types to the method name.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserRenamePlaylist
{
	public static class UserRenamePlaylistParams
	{
		public String playlistName;
		public int playlistID;
		public boolean broadcast;
	}
	
	public static class UserRenamePlaylistResponse extends IJsonResponse
	{
		public boolean result;
	}
	
	public static class UserRenamePlaylistRequest extends GroovesharkRequestBuilder<UserRenamePlaylistParams, UserRenamePlaylistResponse>
	{
		public UserRenamePlaylistRequest(GroovesharkClient client)
		{
			super(client, new TypeToken<UserRenamePlaylistResponse>()
			{
			}.getType());
		}

		@Override
		public String GetMethodName()
		{
			return "renamePlaylist";
		}
	}
}
