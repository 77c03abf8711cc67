/*
 * Declares popularGetSongs, which needs no parameters and answers with the song list nested under
 * result.Songs.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class PopularGetSongs {
    /*
    Parameter
    */
    public static class PopularGetSongsParams {
    }

    /*
    Respond
    */
    public static class PopularGetSongsResponse extends IJsonResponse {
        /**
         * Null when the reply holds only a fault, since Gson leaves absent keys unset.
         */
        public PopularGetSongsResult result;
    }

    /*
    Result
    */
    public static class PopularGetSongsResult {
        /**
         * Most played first.
         */
        public SearchArtist.SearchArtistResult[] Songs;
    }

    /*
    Request
    */
    public static class PopularGetSongsRequest extends GroovesharkRequestBuilder<PopularGetSongsParams, PopularGetSongsResponse> {
        public PopularGetSongsRequest(GroovesharkClient myGrooveClient) {
            // The anonymous TypeToken keeps the full generic reply type for the base builder
            // despite erasure.
            super(myGrooveClient, new TypeToken<PopularGetSongsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "popularGetSongs";
        }
    }
}
