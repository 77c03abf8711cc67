/*
 * Creates a playlist through createPlaylistEx from a name, a description and an array of song IDs.
 * CreatePlaylistResponse reads back a single int result.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserCreatePlaylist {
    public static class CreatePlaylistParams {
        public String playlistName;
        public String playlistAbout;
        public int[] songIDs;
    }

    public static class CreatePlaylistRequest extends GroovesharkRequestBuilder<CreatePlaylistParams, CreatePlaylistResponse> {
        public CreatePlaylistRequest(GroovesharkClient client) {
            super(client, new TypeToken<CreatePlaylistResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "createPlaylistEx";
        }
    }

    public static class CreatePlaylistResponse extends IJsonResponse {
        public int result;
    }

    /**
     * Holds a String result. CreatePlaylistResponse does not use this class; it declares its own
     * int result.
     */
    public static class MyResult {
        public String result;
    }


}
