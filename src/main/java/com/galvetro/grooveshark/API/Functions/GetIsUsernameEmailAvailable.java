/*
 * Defines the types for the getIsUsernameEmailAvailable call. The caller fills a params object
 * with a username and an email address and sends it through the request class. The reply's result
 * carries one boolean per checked field. All nested classes are inner (non-static), so creating
 * one needs an enclosing GetIsUsernameEmailAvailable instance.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetIsUsernameEmailAvailable {
    /*
    Parameter
    */
    public class GetIsUsernameEmailAvailableParams {
        /**
         * Gson's default field naming is used, so these names must match the server's JSON keys
         * exactly.
         */
        public String username;
        public String emailAddress;
    }

    /*
    Respond
    */
    public class GetIsUsernameEmailAvailableResponse extends IJsonResponse {
        public UsernameEmailAvailable result;
    }

    /*
    Result
    */
    public class UsernameEmailAvailable {
        /**
         * Boolean reply flags for the username and the email address respectively.
         */
        public boolean username;
        public boolean email;
    }

    /*
    Request
    */
    public class GetIsUsernameEmailAvailableRequest extends GroovesharkRequestBuilder<GetIsUsernameEmailAvailableParams, GetIsUsernameEmailAvailableResponse> {
        public GetIsUsernameEmailAvailableRequest(GroovesharkClient myGrooveClient) {
            // An anonymous TypeToken subclass captures the full response type for the Gson call in
            // the base class.
            super(myGrooveClient, new TypeToken<GetIsUsernameEmailAvailableResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getIsUsernameEmailAvailable";
        }
    }
}
