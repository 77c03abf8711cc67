/*
 * Deletes a playlist through deletePlaylist, with params holding both its ID and its name, and
 * reads back an int result.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserDeletePlaylist {
    public static class UserDeletePlaylistParams {
        public int playlistID;
        public String name;
    }

    public static class UserDeletePlaylistRequest extends GroovesharkRequestBuilder<UserDeletePlaylistParams, UserDeletePlaylistResponse> {
        public UserDeletePlaylistRequest(GroovesharkClient client) {
            super(client, new TypeToken<UserDeletePlaylistResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "deletePlaylist";
        }
    }

    public static class UserDeletePlaylistResponse extends IJsonResponse {
        /**
         * The int result is returned as is and is not interpreted here.
         */
        public int result;
    }
}
