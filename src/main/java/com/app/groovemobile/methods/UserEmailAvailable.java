/*
 * Checks through getIsUsernameEmailAvailable whether an email address and a username are
 * available. MyResult holds one boolean for each.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserEmailAvailable {
    public static class UserEmailAvailableParams {
        public String emailAddress;
        public String username;
    }

    public static class UserEmailAvailableRequest extends GroovesharkRequestBuilder<UserEmailAvailableParams, UserEmailAvailableResponse> {
        public UserEmailAvailableRequest(GroovesharkClient client) {
            super(client, new TypeToken<UserEmailAvailableResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getIsUsernameEmailAvailable";
        }
    }

    public static class UserEmailAvailableResponse extends IJsonResponse {
        public MyResult result;
    }

    /**
     * Declared without static, so each instance is tied to an enclosing UserEmailAvailable
     * instance, unlike the static nested classes beside it.
     */
    public class MyResult {
        public boolean email;
        public boolean username;
    }
}
