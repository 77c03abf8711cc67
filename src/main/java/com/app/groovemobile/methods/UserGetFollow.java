/*
 * Describes one remote call that fetches a user's followers and followed users: an empty parameter
 * class, a response holding an array of per-user records, and a request builder that ties them
 * together. The builder captures the response type through a Gson TypeToken and supplies the
 * method name, so a caller only constructs it with a client and reads the result array.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserGetFollow
{
	public static class UserGetFollowParams
	{

	}
	
	public static class UserGetFollowResponse extends IJsonResponse
	{
		public Result[] result;
	}
	public static class Result {
		public int UserID;
		public String FName;
		public String City;
		public String State;
		public String Country;
		public String Sex;
		public String Picture;
		public String TSFavorited;
		public String TSAdded;
		public int Flags;
		public int IsPremium;
		public int IsFavorite;
		public int FollowingFlags;
		public int IsFollower;
	}
	
	public static class UserGetFollowRequest extends GroovesharkRequestBuilder<UserGetFollowParams, UserGetFollowResponse>
	{
		public UserGetFollowRequest(GroovesharkClient client)
		{
			super(client, new TypeToken<UserGetFollowResponse>()
			{
			}.getType());
		}

		@Override
		public String GetMethodName()
		{
			return "userGetFollowersFollowingEx";
		}
	}
}
