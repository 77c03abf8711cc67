/*
 * Requests songs by one artist. The params hold the artist ID and a result limit, the request
 * names artistGetArtistSongs, and the response is a flat array of ArtistSongs records with no
 * wrapping object.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class ArtistGetArtistSongs {
    public static class ArtistGetArtistSongsParams {
        public int artistID;
        /**
         * Every new params object starts with a limit of 100 unless the caller sets another value
         * before sending.
         */
        public int limit = 100;
    }

    public static class ArtistGetArtistSongsRequest extends GroovesharkRequestBuilder<ArtistGetArtistSongsParams, ArtistGetArtistSongsResponse> {
        public ArtistGetArtistSongsRequest(GroovesharkClient client) {
            super(client, new TypeToken<ArtistGetArtistSongsResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "artistGetArtistSongs";
        }
    }

    public static class ArtistGetArtistSongsResponse extends IJsonResponse {
        public ArtistSongs[] result;
    }

    public static class ArtistSongs {
        public int SongID;
        public String Name;
        public int AlbumID;
        public String AlbumName;
        public int TrackNum;
        public int ArtistID;
        public String ArtistName;
        public int EstimateDuration;
        public String CoverArtFilename;
        /**
         * Popularity is a long here, while the album-song, album and similar-artist records in
         * this package declare it as int.
         */
        public long Popularity;
        /**
         * AlbumArtistName and AlbumArtistID are stored separately from ArtistName and ArtistID for
         * the song.
         */
        public String AlbumArtistName;
        public int AlbumArtistID;
        public int ReleaseType;
        public int Flags;
        public int Year;
        public int IsVerified;
        public int IsLowBitrateAvailable;
        public int ReleaseStatus;
    }
}
