/*
 * Defines the types for registerUser. The caller fills the account details in the params object
 * and sends them through the request class. The reply's result carries the new user's profile,
 * auth token, limits and privacy tokens. The field names must match the JSON keys exactly, because
 * the base builder parses with default Gson naming.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class RegisterUser {
    /*
    Parameter
     */
    public class RegisterUserParams {
        public String emailAddress;
        public String firstName;
        public String lastName;
        public String username;
        public String password;
        /**
         * The booleans and ints are always sent, as false or 0 when left unset, while unset
         * Strings are left out by Gson's default null handling.
         */
        public boolean savePassword;
        public int flags;
        public String birthDate;
        public String sex;
        /**
         * An unset invite stays null, and Gson's default settings leave it out of the JSON.
         */
        public String invite;
    }

    /*
    Respond
     */
    public class RegisterUserResponse extends IJsonResponse {
        public RegisterInfo result;
    }

    /*
    Result
     */
    public class RegisterInfo {
        public String FName;
        public String LName;
        public String Sex;
        public String Country;
        public String Email;
        public String TSDOB;
        public String TSAdded;
        public String Picture;
        public String About;
        public byte Privacy;
        public byte authRealm;
        public String username;
        public int userID;
        public String authToken;
        public int flags;
        public int uploadsEnabled;
        public String details;
        /**
         * A nested JSON object that holds the unauthenticated and authenticated token strings.
         */
        public UserPrivacyTokens userPrivacyTokens;
        public int librarySizeLimit;
        public int favoritesLimit;
        public String themeId;
        /**
         * Held as a long, so IDs beyond the int range still parse.
         */
        public long userTrackingID;
        public String State;
        public String Zip;
        /**
         * Kept as a String rather than a boolean, so Gson parses no value for it.
         */
        public String isPremium;
        public boolean autoAutoplay;
        public boolean badAuthToken;
    }

    public class UserPrivacyTokens {
        public String unauthenticated;
        public String authenticated;
    }

    /*
    Request
     */
    public class RegisterUserRequest extends GroovesharkRequestBuilder<RegisterUserParams, RegisterUserResponse> {
        public RegisterUserRequest(GroovesharkClient myGrooveClient) {
            // The TypeToken tells Gson to build a RegisterUserResponse, including its nested
            // RegisterInfo.
            super(myGrooveClient, new TypeToken<RegisterUserResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "registerUser";
        }
    }

}
