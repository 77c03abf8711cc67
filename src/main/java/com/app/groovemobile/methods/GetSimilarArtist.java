/*
 * Asks artistGetSimilarArtists for artists similar to one artist ID. The response nests a
 * SimilarArtists array inside Result. Each entry carries a Weight object that links the source and
 * similar artist IDs to a numeric weight.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetSimilarArtist {
    public static class GetSimilarArtistParams {
        public int artistID;

    }

    public static class GetSimilarArtistRequest extends GroovesharkRequestBuilder<GetSimilarArtistParams, GetSimilarArtistResponse> {
        public GetSimilarArtistRequest(GroovesharkClient client) {
            super(client, new TypeToken<GetSimilarArtistResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "artistGetSimilarArtists";
        }
    }

    public static class GetSimilarArtistResponse extends IJsonResponse {
        public Result result;
    }

    public static class Result {
        /**
         * The field and its element type share the name SimilarArtists.
         */
        public SimilarArtists[] SimilarArtists;
    }

    public static class SimilarArtists {
        public int ArtistID;
        public String Name;
        public String ArtistName;
        /**
         * Lower-case weight, unlike the capitalised fields beside it.
         */
        public Weight weight;
        public String CoverArtFilename;
        public int IsVerified;
        public int Popularity;
    }

    public static class Weight {
        public int Weight;
        public int SourceArtistID;
        public int SimilarArtistID;
    }
}
