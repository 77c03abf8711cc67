/*
 * Defines the types for getPageInfoByIDType. It sends an id and a page type, and receives a page
 * name plus a data block that lists related tags, albums, artists and songs. The base builder
 * parses with a default Gson, so the capitalized field names must match the JSON keys letter for
 * letter. Fields missing from the reply stay at their Java defaults (null, 0 or false).
 * TagArtistInfo and TagData, at the end, are not referenced by the request or response classes
 * here.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

import java.util.ArrayList;

public class GetPageInfoByIDType {
    /*
    Parameter
    */
    public class GetPageInfoByIDParams {
        /**
         * With no assignment this is sent as 0.
         */
        public int id;
        /**
         * Preset to "tag", so callers need to set only id when asking for a tag page.
         */
        public String type = "tag";
    }

    /*
    Respond
    */
    public class GetPageInfoByIDResponse extends IJsonResponse {
        public PageInfo result;
    }

    public class PageInfo {
        public String Name;
        public PageData Data;
    }

    public class PageData {
        public String Description;
        /**
         * Any of these lists is null when its key is absent from the reply.
         */
        public ArrayList<PageRelated> RelatedTags;
        public ArrayList<DataAlbums> Albums;
        public ArrayList<DataArtists> Artists;
        public ArrayList<DataSongs> Songs;
    }

    public class PageRelated {
        public int TagID;
        public String TagName;
        public String f;
    }

    public class DataAlbums {
        public int AlbumID;
        public String AlbumName;
        public String CoverArtFilename;
        /**
         * Weight is a floating-point value here, while TagArtistInfo below keeps it as a String.
         */
        public double Weight;
    }

    public class DataArtists {
        public int ArtistID;
        public String ArtistName;
        public double Weight;
        public String CoverArtFilename;
    }

    public class DataSongs {
        public int SongID;
        public String Name;
        public int SongNameID;
        public int ArtistID;
        public String ArtistName;
        public int AlbumID;
        public String AlbumName;
        public String CoverArtFilename;
        public int TrackNum;
        /**
         * Year is kept as a String, so no numeric parsing happens during deserialization.
         */
        public String Year;
        public int Flags;
        public String ur;
        public int Popularity;
        public double Weight;
        /**
         * These two flags are read into byte fields.
         */
        public byte IsLowBitrateAvailable;
        public byte IsVerified;
    }

    /*
    Request
    */
    public class GetPageInfoByIDRequest extends GroovesharkRequestBuilder<GetPageInfoByIDParams, GetPageInfoByIDResponse> {
        public GetPageInfoByIDRequest(GroovesharkClient myGrooveClient) {
            // Passes the concrete response type so Gson builds a GetPageInfoByIDResponse.
            super(myGrooveClient, new TypeToken<GetPageInfoByIDResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getPageInfoByIDType";
        }
    }

    //Tag Info
    public class TagArtistInfo {
        /**
         * Unlike the GetTopLevelTags version, this class holds ArtistID and Weight as Strings.
         */
        public String ArtistID;
        public String CoverArtFilename;
        public String Name;
        public String Weight;
    }

    public class TagData {
        public int TagID;
        public String Tag;
        public ArrayList<TagArtistInfo> Artists;
    }
}
