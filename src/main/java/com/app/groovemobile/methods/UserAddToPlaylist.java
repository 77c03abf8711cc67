/*
 * Sends a playlist ID, a playlist name, song IDs and full per-song MyRequest records to
 * overwritePlaylistEx, and reads back a single int result. Each MyRequest bundles a song's name,
 * IDs, album, artist, track, art file, token and verification flag.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserAddToPlaylist {
    public static class UserAddToPlaylistParams {
        public int playlistID;
        public String playlistName;
        /**
         * songIDs and songs are separate fields, and nothing in this class keeps the two arrays
         * the same length or order.
         */
        public int[] songIDs;
        public MyRequest[] songs;
    }

    public static class MyRequest {
        public String songName;
        public int songID;
        public int albumID;
        public String albumName;
        public int artistID;
        public String artistName;
        public int track;
        public String artFilename;
        public String token;
        public int isVerified;
    }

    public static class UserAddToPlaylistRequest extends GroovesharkRequestBuilder<UserAddToPlaylistParams, UserAddToPlaylistResponse> {
        public UserAddToPlaylistRequest(GroovesharkClient client) {
            super(client, new TypeToken<UserAddToPlaylistResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "overwritePlaylistEx";
        }
    }

    public static class UserAddToPlaylistResponse extends IJsonResponse {
        /**
         * The int comes back as a raw value, and this class does not interpret it.
         */
        public int result;
    }
}
