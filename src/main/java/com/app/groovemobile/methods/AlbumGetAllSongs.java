/*
 * Describes one remote call that lists the songs of an album. The params class holds the album ID
 * to send. The request class binds the params and response types and names the remote method. The
 * response carries an array of per-song Result records.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class AlbumGetAllSongs {
    public static class AlbumGetAllSongsParams {
        public int albumID;
    }

    public static class AlbumGetAllSongsRequest extends GroovesharkRequestBuilder<AlbumGetAllSongsParams, AlbumGetAllSongsResponse> {
        public AlbumGetAllSongsRequest(GroovesharkClient client) {
            // The empty anonymous TypeToken subclass lets getType return AlbumGetAllSongsResponse
            // at runtime, and that Type is handed to the base builder.
            super(client, new TypeToken<AlbumGetAllSongsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "albumGetAllSongs";
        }
    }

    public static class AlbumGetAllSongsResponse extends IJsonResponse {
        public Result[] result;
    }

    /**
     * IsVerified and IsLowBitrateAvailable are declared int, not boolean, so they are read as
     * numbers.
     */
    public static class Result {
        public String Name;
        public String ArtistName;
        public int TrackNum;
        public String AlbumName;
        public int AlbumID;
        public int SongID;
        public int EstimateDuration;
        public String CoverArtFilename;
        public int IsLowBitrateAvailable;
        public int ArtistID;
        public int IsVerified;
        public int Popularity;
        public int Flags;
    }

}
