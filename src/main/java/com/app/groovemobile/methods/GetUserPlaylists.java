/*
 * Lists the playlists of one user ID through userGetPlaylists. The response holds a MyResult whose
 * Playlists array carries each playlist's ID, name, song count, picture, description and
 * timestamps.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetUserPlaylists {
    public static class GetUserPlaylistsParams {
        public int userID;
    }

    public static class GetUserPlaylistsRequest extends GroovesharkRequestBuilder<GetUserPlaylistsParams, GetUserPlaylistsResponse> {
        public GetUserPlaylistsRequest(GroovesharkClient client) {
            super(client, new TypeToken<GetUserPlaylistsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "userGetPlaylists";
        }
    }

    public static class GetUserPlaylistsResponse extends IJsonResponse {
        public MyResult result;
    }

    public static class MyResult {
        public PlaylistResult[] Playlists;
    }

    public static class PlaylistResult {
        public int PlaylistID;
        public String Name;
        public int SongCount;
        public String Picture;
        public String About;
        /**
         * TSModified is a long while TSAdded is a String, so the two timestamps need different
         * handling.
         */
        public long TSModified;
        public String TSAdded;
    }

}
