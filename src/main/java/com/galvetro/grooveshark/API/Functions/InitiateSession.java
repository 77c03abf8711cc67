/*
 * Declares initiateSession, which takes no parameters and answers with a session string in result;
 * the request class binds these types for the base builder.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

/**
 * Gson writes the empty InitiateSessionParams as {}.
 */
public class InitiateSession {
    /*
    Parameter
    */
    public static class InitiateSessionParams {
    }

    /*
    Respond
    */
    public static class InitiateSessionResponse extends IJsonResponse {
        /**
         * The new session ID.
         */
        public String result;
    }

    /*
    Request
    */
    public static class InitiateSessionRequest extends GroovesharkRequestBuilder<InitiateSessionParams, InitiateSessionResponse> {
        public InitiateSessionRequest(GroovesharkClient myGrooveClient) {
            // The anonymous TypeToken keeps the generic reply type past erasure.
            super(myGrooveClient, new TypeToken<InitiateSessionResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "initiateSession";
        }
    }
}
