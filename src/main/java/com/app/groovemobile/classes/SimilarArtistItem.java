package com.app.groovemobile.classes;

import android.graphics.Bitmap;

import com.app.groovemobile.methods.GetSimilarArtist;

/**
 * A similar-artist row: the artist and its cover, which is null until loaded.
 */
public class SimilarArtistItem {
	private GetSimilarArtist.SimilarArtists mArtist;
	private Bitmap mCover;

	public void setArtist(GetSimilarArtist.SimilarArtists value) {
		mArtist = value;
	}

	public GetSimilarArtist.SimilarArtists getArtist() {
		return mArtist;
	}

	public void setCover(Bitmap value) {
		mCover = value;
	}

	public Bitmap getCover() {
		return mCover;
	}
}
