/*
 * Declares getArtistAutocomplete: a query string goes out and the reply's result is a bare array
 * of artist entries, not an object wrapping one.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetArtistAutocomplete {
    /*
    Parameter
    */
    public static class GetArtistAutocompleteParams {
        public String query;
    }

    /*
    Respond
    */
    public static class GetArtistAutocompleteResponse extends IJsonResponse {
        /**
         * An array directly under result, unlike the song calls that nest their list inside an
         * object.
         */
        public ArtistList[] result;
    }

    /*
    Result
    */
    public static class ArtistList {
        /**
         * The capital N must stay: Gson matches JSON keys to field names, so a rename leaves Name
         * null.
         */
        public String Name;
    }

    /*
    Request
    */
    public static class GetArtistAutocompleteRequest extends GroovesharkRequestBuilder<GetArtistAutocompleteParams, GetArtistAutocompleteResponse> {
        public GetArtistAutocompleteRequest(GroovesharkClient myGrooveClient) {
            super(myGrooveClient, new TypeToken<GetArtistAutocompleteResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getArtistAutocomplete";
        }
    }
}
