/*
 * Pairs an album record with its cover bitmap, loading the cover lazily the first time it is asked
 * for.
 */
package com.app.groovemobile.classes;

import android.app.Activity;
import android.graphics.Bitmap;

import com.app.groovemobile.R;
import com.app.groovemobile.methods.ArtistGetAllAlbums;
import com.app.groovemobile.utils.LazyLoad;

public class Albums{
		
		public int ReleaseType = 0;
		
		private Bitmap _img;
		public void setBitmap(Bitmap value){
			_img = value;
		}
		
		private ArtistGetAllAlbums.Album _album;
		public void setAlbum(ArtistGetAllAlbums.Album value){
			_album = value;
		}
		
		public ArtistGetAllAlbums.Album getAlbum(){
			return _album;
		}
		
		public Bitmap getBitmap(float width, Activity activity, boolean IsNetworkAvailable){
			// A bitmap that is already set is reused, so the image is fetched at most until one
			// load succeeds.
			if(_img == null){
				// The image address is built from the album's cover art filename, so setAlbum must
				// come first; the placeholder drawable and network flag go to LazyLoad.
				_img = LazyLoad.loadBitmap("http://images.gs-cdn.net/static/albums/120_" + _album.CoverArtFilename,activity, R.drawable.nocover, IsNetworkAvailable);
			}
				return _img;
		}
}
