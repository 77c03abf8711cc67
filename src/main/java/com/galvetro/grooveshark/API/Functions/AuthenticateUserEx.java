/*
 * Declares the authenticateUserEx call, which sends a user name and password and answers with the
 * account's realm and ID; the request class pairs these through its generic types.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class AuthenticateUserEx {
    /*
    Parameter
    */
    public static class AuthenticateUserExParams {
        public String username;
        public String password;
    }

    /*
    Respond
    */
    public static class AuthenticateUserExResponse extends IJsonResponse {
        /**
         * Stays null when the reply carries no result key, since Gson only fills fields whose
         * names appear in the JSON.
         */
        public AuthenticateUserExResult result;
    }

    /*
    Result
    */
    public static class AuthenticateUserExResult {
        /**
         * 0 when the name or password is wrong, userID is then 0 too.
         */
        public int authRealm;
        public int userID;
    }

    /*
    Request
    */
    public static class AuthenticateUserExRequest extends GroovesharkRequestBuilder<AuthenticateUserExParams, AuthenticateUserExResponse> {
        public AuthenticateUserExRequest(GroovesharkClient myGrooveClient) {
            // Passes the reply type, captured by an anonymous TypeToken so its generics survive
            // erasure, to the base builder together with the client.
            super(myGrooveClient, new TypeToken<AuthenticateUserExResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "authenticateUserEx";
        }
    }
}
