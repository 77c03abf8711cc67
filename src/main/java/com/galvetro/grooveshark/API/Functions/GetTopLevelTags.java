/*
 * Defines the types for getTopLevelTags. It takes no parameters: the empty params class serializes
 * to {}. The reply is a list of tags, each with its ID, its name and a list of weighted artists.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

import java.util.ArrayList;

public class GetTopLevelTags {
    /*
    Parameter
    */
    public class GetTopLevelTagsParams {
    }

    /*
    Respond
    */
    public class GetTopLevelTagsResponse extends IJsonResponse {
        /**
         * The result is a JSON array, so it maps to a list rather than to a single object.
         */
        public ArrayList<TagInfo> result;
    }

    //TagInfo
    public class TagArtistInfo {
        /**
         * These numeric types differ from GetPageInfoByIDType's class of the same name.
         */
        public int ArtistID;
        public String Name;
        public String CoverArtFilename;
        public double Weight;
    }

    public class TagInfo {
        public int TagID;
        public String Tag;
        public ArrayList<TagArtistInfo> Artists;
    }

    /*
    Request
    */
    public class GetTopLevelTagsRequest extends GroovesharkRequestBuilder<GetTopLevelTagsParams, GetTopLevelTagsResponse> {
        public GetTopLevelTagsRequest(GroovesharkClient myGrooveClient) {
            // Captures ArrayList<TagInfo> through the response class for Gson.
            super(myGrooveClient, new TypeToken<GetTopLevelTagsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getTopLevelTags";
        }
    }

}
