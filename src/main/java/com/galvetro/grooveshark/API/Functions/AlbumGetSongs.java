package com.galvetro.grooveshark.API.Functions;

/**
 * Reply of albumGetSongs; the app sends that call with its own methods.GetAlbumSongs.
 */
public class AlbumGetSongs {
    /*
    Result
    */
    public static class MyResult {
        public SearchArtist.SearchArtistResult[] songs;
    }
}
