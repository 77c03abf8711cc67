/*
 * Lists an artist's albums. The params carry the artist ID, and the request ties the params to the
 * response type and names artistGetAllAlbums. The response nests an Album array inside a Result
 * object, so callers read result.albums rather than getting the array directly.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class ArtistGetAllAlbums {
    public static class ArtistGetAllAlbumsParams {
        public int artistID;
    }

    public static class ArtistGetAllAlbumsRequest extends GroovesharkRequestBuilder<ArtistGetAllAlbumsParams, ArtistGetAllAlbumsResponse> {
        public ArtistGetAllAlbumsRequest(GroovesharkClient client) {
            // The anonymous subclass keeps the response type readable at runtime through getType.
            super(client, new TypeToken<ArtistGetAllAlbumsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "artistGetAllAlbums";
        }
    }

    public static class ArtistGetAllAlbumsResponse extends IJsonResponse {
        public Result result;
    }

    public static class Result {
        public Album[] albums;
    }

    public static class Album {
        public int AlbumID;
        public String Name;
        /**
         * Year is a String, unlike the numeric ID, status, type and popularity fields beside it.
         */
        public String Year;
        public int ArtistID;
        public String CoverArtFilename;
        public int IsVerified;
        public int ReleaseStatus;
        public int ReleaseType;
        public int Popularity;
        public int GenreID;
        public int Flags;
    }
}
