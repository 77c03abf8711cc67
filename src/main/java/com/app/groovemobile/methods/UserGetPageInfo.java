/*
 * Describes the remote call that fetches summary info for a page identified by type and ID. The
 * request builder pairs the parameter class with a response whose single result carries a name, a
 * modification timestamp and a nested block of counts.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserGetPageInfo {

	public static class UserGetPageInfoParams
	{
		/**
		 * Defaults to user, so a caller asking for a user page only has to set id.
		 */
		public String type = "user";
		public int id;
	}
	public static class Result {
		public int Type;
		public int ItemID;
		public String Name;
		public String NameFormatted;
		public Data Data;
		public long TSModified;
	}
	public static class Data {
		public int PlaylistCount;
		public int FavoriteSongCount;
		public int LibrarySongCount;
		public int FollowedCount;
		public int FollowingCount;
	} 
	
public static class UserGetPageInfoResponse extends IJsonResponse
{
	public Result result;
}



public static class UserGetPageInfoRequest extends GroovesharkRequestBuilder<UserGetPageInfoParams, UserGetPageInfoResponse>
{
	public UserGetPageInfoRequest(GroovesharkClient client)
	{
		super(client, new TypeToken<UserGetPageInfoResponse>()
		{
		}.getType());
	}

	@Override
	public String GetMethodName()
	{
		return "getPageInfoByIDType";
	}
}
	
}
