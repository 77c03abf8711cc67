/*
 * Starts a password reset through userForgotPassword for one username or email address, and reads
 * back a boolean result.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserForgotPassword {
    /**
     * The request class is spelled UserForgetPasswordRequest, while its params and response
     * classes use Forgot.
     */
    public static class UserForgetPasswordRequest extends GroovesharkRequestBuilder<UserForgotPasswordParams, UserForgotPasswordResponse> {

        public UserForgetPasswordRequest(GroovesharkClient client) {
            super(client, new TypeToken<UserForgotPasswordResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "userForgotPassword";
        }


    }

    public static class UserForgotPasswordParams {
        /**
         * This one field takes either a username or an email address.
         */
        public String usernameOrEmail;
    }

    public static class UserForgotPasswordResponse extends IJsonResponse {
        public boolean result;
    }
}
