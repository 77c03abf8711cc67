package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

import java.io.Serializable;

public class SearchArtist {
    /*
    Parameter
    */
    public static class SearchArtistParams {
        /**
         * Words that a song's name, artist or album must all contain.
         */
        public String query;
    }

    /*
    Respond
    */
    public static class SearchArtistResponse extends IJsonResponse {
        public SearchArtistResults result;
    }

    /*
    Result
    */
    public static class SearchArtistResults {
        public SearchArtistResult[] result;
    }

    /**
     * The song record every song list of the API carries. Serializable because the old local
     * playlist cache holds these.
     */
    public static class SearchArtistResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public int SongID;
        public String Name;
        public int ArtistID;
        public String ArtistName;
        public int AlbumID;
        public String AlbumName;
        public String Year;
        public String TrackNum;
    }

    /*
    Request
    */
    public static class SearchArtistRequest extends GroovesharkRequestBuilder<SearchArtistParams, SearchArtistResponse> {
        public SearchArtistRequest(GroovesharkClient myGrooveClient) {
            super(myGrooveClient, new TypeToken<SearchArtistResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "searchArtist";
        }
    }
}
