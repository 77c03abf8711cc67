/*
 * Declares logoutUser, which sends no parameters and expects nothing but a possible fault; the
 * request class binds both empty types for the base builder.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class LogoutUser {
    /*
    Parameter
    */
    public static class LogoutUserParams {
    }

    /*
    Respond
    */
    public static class LogoutUserResponse extends IJsonResponse {
    }

    /*
    Request
    */
    public static class LogoutUserRequest extends GroovesharkRequestBuilder<LogoutUserParams, LogoutUserResponse> {
        public LogoutUserRequest(GroovesharkClient myGrooveClient) {
            // The reply type has no result field, so a parsed reply can only show success by its
            // fault being null.
            super(myGrooveClient, new TypeToken<LogoutUserResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "logoutUser";
        }
    }
}
