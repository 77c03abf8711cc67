/*
 * Requests an album's songs through albumGetSongs, with params for the album, a verification flag
 * and an offset. The response reuses AlbumGetSongs.MyResult from the client library rather than a
 * local result class.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;
import com.galvetro.grooveshark.API.Functions.AlbumGetSongs;

public class GetAlbumSongs {
    public static class GetAlbumSongsParams {
        public int albumID;
        /**
         * isVerified is a byte, so only values from -128 to 127 fit.
         */
        public byte isVerified;
        /**
         * The offset starts at 0 unless the caller sets it.
         */
        public int offset = 0;
    }

    public static class GetAlbumSongsRequest extends GroovesharkRequestBuilder<GetAlbumSongsParams, GetAlbumSongsResponse> {
        public GetAlbumSongsRequest(GroovesharkClient client) {
            super(client, new TypeToken<GetAlbumSongsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "albumGetSongs";
        }
    }

    public static class GetAlbumSongsResponse extends IJsonResponse {
        public AlbumGetSongs.MyResult result;
    }
}
