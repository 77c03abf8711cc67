/*
 * Declares the artistGetSongs call: the parameters sent, a reply that adds the song array to
 * IJsonResponse's fault, and a request class whose generic types bind parameters and reply
 * together.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class ArtistGetSongs {
    /*
    Parameter
    */
    public static class ArtistGetSongsParams {
        public int artistID;
        /**
         * Defaults to 0 when the caller sets only artistID.
         */
        public int offset = 0;
    }

    /*
    Respond
    */
    public static class ArtistGetSongsResponse extends IJsonResponse {
        public ArtistGetSongsResult result;
    }

    /*
    Result
    */
    public static class ArtistGetSongsResult {
        public SearchArtist.SearchArtistResult[] songs;
    }

    /*
    Request
    */
    public static class ArtistGetSongsRequest extends GroovesharkRequestBuilder<ArtistGetSongsParams, ArtistGetSongsResponse> {
        public ArtistGetSongsRequest(GroovesharkClient myGrooveClient) {
            // The anonymous TypeToken subclass keeps the full generic reply type, which erasure
            // would drop, and passes it to the base builder with the client.
            super(myGrooveClient, new TypeToken<ArtistGetSongsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "artistGetSongs";
        }
    }
}
