/*
 * Fetches profile information for an artist through the remote method getProfileInfoByID, not
 * through a method named after bios. The params select the artist and a profile ID, and set flags
 * for metadata and page names. The response Result groups an Artist, a pageNames block, a Profile
 * and a User. Biography text is read from result.pageNames.artist.Data.Bio, with its attribution
 * in BioAttribution next to it.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class ArtistGetArtistBio {
    public static class ArtistGetArtistBioParams {
        public int artistID;
        public String profileID;
        public boolean includeMetaData;
        public boolean includePageName;
    }

    public static class ArtistGetArtistBioRequest extends GroovesharkRequestBuilder<ArtistGetArtistBioParams, ArtistGetArtistBioResponse> {
        public ArtistGetArtistBioRequest(GroovesharkClient client) {
            super(client, new TypeToken<ArtistGetArtistBioResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            // The remote name differs from the class name, so trace this call by the string
            // getProfileInfoByID.
            return "getProfileInfoByID";
        }
    }

    public static class ArtistGetArtistBioResponse extends IJsonResponse {
        public Result result;
    }

    public static class Result {
        public Artist artist;
        public pageNames pageNames;
        public Profile profile;
        public User user;
    }

    /**
     * The timestamps and the birth date are kept as Strings and are not parsed into dates here.
     */
    public static class User {
        public int UserID;
        public int IsActive;
        public String FName;
        public String LName;
        public String Country;
        public String State;
        public String City;
        public String Zip;
        public String Sex;
        public String Picture;
        public String TSAdded;
        public String TSModified;
        public String TSDOB;
        public int IsPremium;
        public String About;
        public int AuthRealm;
        public int Flags;
    }

    public static class Profile {
        public int Flags;
        public int ProfileID;
    }

    /**
     * This class name is lower-case, and the Result field that uses it is also called pageNames,
     * so the field and its type share one name.
     */
    public static class pageNames {
        public pageNamesArtist artist;
        public pageNamesUser user;
    }

    /**
     * Page entry for the user, whose Data block holds only a follow count.
     */
    public static class pageNamesUser {
        public pageNamesUserData Data;
        public int ItemID;
        public int Type;
        public String Name;
        public String NameFormatted;
        public String TSModified;
    }

    public static class pageNamesUserData {
        public int FollowedCount;
    }

    /**
     * Page entry for the artist. It has the same ItemID, Type, Name, NameFormatted and TSModified
     * fields as pageNamesUser, but a richer Data block.
     */
    public static class pageNamesArtist {
        public int ItemID;
        public int Type;
        public String Name;
        public String NameFormatted;
        public String TSModified;
        public pageNamesArtistData Data;
    }

    /**
     * Holds the biography in Bio and its attribution in BioAttribution, along with song, album and
     * favourite counts, a URLs block and an array of tags.
     */
    public static class pageNamesArtistData {
        public String MusicBrainzID;
        public String BelugaName;
        public String Bio;
        public int SongCount;
        public int AlbumCount;
        public int FavoriteCount;
        public pageNamesArtistDataURLs URLs;
        public pageNamesArtistDataTag[] Tags;
        public String BioAttribution;
    }

    /**
     * One tag, stored as its text and a numeric id.
     */
    public static class pageNamesArtistDataTag {
        public String tag;
        public int tid;
    }

    public static class pageNamesArtistDataURLs {
        public String site;
        public String wp;
    }

    public static class Artist {
        public int ArtistID;
        public String Name;
        public int IsVerified;
        public String CoverArtFilename;
        public int Flags;
        public int ArtistNameID;
    }
}
