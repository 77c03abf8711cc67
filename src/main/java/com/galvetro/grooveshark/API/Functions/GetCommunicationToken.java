/*
 * Declares getCommunicationToken, which sends secretKey and answers with the token as a plain
 * string in result.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetCommunicationToken {
    /*
    Parameter
    */
    public static class GetCommunicationTokenParams {
        /**
         * SHA-1 of the session ID, which proves the caller holds that session.
         */
        public String secretKey;
    }

    /*
    Respond
    */
    public static class GetCommunicationTokenResponse extends IJsonResponse {
        /**
         * A bare string, not an object; it stays null when a failed call answers with a fault
         * instead.
         */
        public String result;
    }

    /*
    Request
    */
    public static class GetCommunicationTokenRequest extends GroovesharkRequestBuilder<GetCommunicationTokenParams, GetCommunicationTokenResponse> {
        public GetCommunicationTokenRequest(GroovesharkClient myGrooveClient) {
            // The anonymous TypeToken keeps the generic reply type past erasure for the base
            // builder.
            super(myGrooveClient, new TypeToken<GetCommunicationTokenResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getCommunicationToken";
        }
    }
}
