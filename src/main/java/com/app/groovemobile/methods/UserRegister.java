/*
 * Describes the remote user registration call: the parameters carry the new account's profile and
 * credentials, and the response holds one registration result with account details, an auth token
 * and nested privacy tokens. The request builder binds the two types to the method name through a
 * Gson TypeToken.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserRegister
{
	public static class UserRegisterParams
	{
		public String birthDate;
		public String firstName;
		public String lastName;
		public String sex;
		public String emailAddress;
		/**
		 * Integer rather than int, so flags and inviteID can be left null when not set, unlike
		 * savePassword, whose boolean field defaults to false.
		 */
		public Integer flags;
		public Integer inviteID;
		public String username;
		public String password;
		public boolean savePassword;		
	}
	
	public static class UserRegisterResponse extends IJsonResponse
	{
		public RegistationResult result;
	}
	
	public static class MyResult {
		public String authenticated;
		public String unauthenticated;
	}
	
	public static class RegistationResult {
		public String authToken;
		public String username;
		public String LName;
		public int authRealm;
		public String City;
		public String State;
		public String Zip;
		public String Country;
		public int userID;
		public String FName;
		public String TSAdded;
		public String Picture;
		public int Privacy;
		public int userTrackingID;
		/**
		 * Nested object whose two string fields are filled from the matching keys under this field
		 * of the response.
		 */
		public MyResult userPrivacyTokens;
		public String About;
		public String Sex;
		public String Email;
		public String TSDOB;
		public int flags;
		public String themeID;
		public boolean autoAutoplay;
		public int isPremium;
		public int librarySizeLimit;
		public int favoritesLimit;
		public int uploadsEnabled;
		public String details;
		public String badAuthToken;
	}
	
	public static class UserRegisterRequest extends GroovesharkRequestBuilder<UserRegisterParams, UserRegisterResponse>
	{
		public UserRegisterRequest(GroovesharkClient client)
		{
			super(client, new TypeToken<UserRegisterResponse>()
			{
			}.getType());
		}

		@Override
		public String GetMethodName()
		{
			return "registerUser";
		}
	}
}
