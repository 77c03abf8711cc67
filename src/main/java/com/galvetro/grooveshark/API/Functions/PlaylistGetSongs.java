/*
 * Declares playlistGetSongs: a playlist ID goes out and the reply nests the songs inside an object
 * under result.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class PlaylistGetSongs {
    /*
    Parameter
    */
    public static class PlaylistGetSongsParams {
        public int playlistID;
    }

    /*
    Respond
    */
    public static class PlaylistGetSongsResponse extends IJsonResponse {
        public PlaylistGetSongsResult result;
    }

    /*
    Result
    */
    public static class PlaylistGetSongsResult {
        /**
         * The capital S is the JSON key, unlike the lowercase songs of ArtistGetSongs; Gson
         * matches names exactly, so a rename leaves the array null.
         */
        public SearchArtist.SearchArtistResult[] Songs;
    }

    /*
    Request
    */
    public static class PlaylistGetSongsRequest extends GroovesharkRequestBuilder<PlaylistGetSongsParams, PlaylistGetSongsResponse> {
        public PlaylistGetSongsRequest(GroovesharkClient myGrooveClient) {
            // The anonymous TypeToken keeps the generic reply type past erasure.
            super(myGrooveClient, new TypeToken<PlaylistGetSongsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "playlistGetSongs";
        }
    }
}
