/*
 * Autocomplete lookup: the params send the query text and a type, and the response groups matches
 * into separate artist, album and song arrays. Each match class extends getAutoCompleteBase, which
 * holds the shared name, artist, cover-art and ranking fields. Each subclass adds its own fields,
 * and getType returns a fixed label for that subclass. This lets entries held as
 * getAutoCompleteBase be told apart.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetAutoCompleteEx {
    public static class GetAutoCompleteExParams {
        public String query;
        public String type;
    }

    public static class GetAutoCompleteExRequest extends GroovesharkRequestBuilder<GetAutoCompleteExParams, GetAutoCompleteExResponse> {
        public GetAutoCompleteExRequest(GroovesharkClient client) {
            super(client, new TypeToken<GetAutoCompleteExResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getAutocompleteEx";
        }
    }

    public static class GetAutoCompleteExResponse extends IJsonResponse {
        public GetAutoCompleteResult result;
    }

    public static class GetAutoCompleteResult {
        public GetAutoCompleteArtist[] artist;
        public GetAutoCompleteAlbum[] album;
        public GetAutoCompleteSongs[] song;
    }

    /**
     * Abstract, so only the subclasses below can be instantiated. Rank, Score and Popularity are
     * common to every kind of match.
     */
    public static abstract class getAutoCompleteBase
    {
        public String Name;
        public int ArtistID;
        public String ArtistName;
        public String CoverArtFilename;
        public int IsVerified;
        public int AutocompleteID;
        public long Popularity;
        public int Flags;
        public int Rank;
        public int Score;

        /**
         * Each subclass returns a constant String rather than an enum value, so any comparison
         * must match the returned text exactly.
         */
        public abstract String getType();
    }

    /**
     * Adds the album and song identity to the shared fields.
     */
    public static  class GetAutoCompleteSongs extends getAutoCompleteBase
    {
        public int AlbumID;
        public String AlbumName;
        public int SongID;
        public String SongName;

        @Override
        public String getType() {
            return "songs";
        }
    }

    /**
     * Adds the album ID and name to the shared fields.
     */
    public static class GetAutoCompleteAlbum extends getAutoCompleteBase
    {
        public int AlbumID;
      public String AlbumName;

        @Override
        public String getType() {
            return "ablum";
        }
    }

    /**
     * Uses only the shared fields.
     */
    public static class GetAutoCompleteArtist extends getAutoCompleteBase
    {
        @Override
        public String getType() {
            return "artist";
        }
    }

    /**
     * No array in GetAutoCompleteResult has this type, so instances of it exist only where code
     * creates them directly.
     */
    public static class GetAutoCompleteSeperator extends getAutoCompleteBase
    {
        @Override
        public String getType() {
            return "seperator";
        }
    }

}
