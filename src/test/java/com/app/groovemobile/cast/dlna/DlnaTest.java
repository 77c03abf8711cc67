/*
 * Tests the DLNA cast pieces without a network. DlnaMetaDataBuilder turns a cast MediaInfo into
 * DIDL-Lite XML for a renderer. The local Controller answers media router control requests by
 * playing through Android's MediaPlayer, which Robolectric's ShadowMediaPlayer simulates. Each
 * controller test registers the stream URL with a length so the shadow player can prepare it,
 * sends a play request and then a second request. That request's callback writes the returned
 * status bundle into a one-element array, and the assertion reads it from there.
 */
package com.app.groovemobile.cast.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter;

import com.app.groovemobile.cast.dlna.upnp.local.Controller;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
	/**
	 * The URL holds no ampersand, so the escaping in the last metadata check changes nothing for
	 * it; it keeps the check right for URLs that do.
	 */
	private static final String URL = "http://127.0.0.1/stream.php?streamKey=k1";

	@Test
	public void metadataDescribesTheSongForTheRenderer() {
		MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
		meta.putString(MediaMetadata.KEY_TITLE, "Song A");
		meta.putString(MediaMetadata.KEY_ARTIST, "Artist B");
		meta.putString(MediaMetadata.KEY_ALBUM_TITLE, "Album C");
		meta.addImage(new WebImage(Uri.parse("http://127.0.0.1/cover.jpg")));
		MediaInfo info = new MediaInfo.Builder(URL).setContentType("audio/mpeg")
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(meta).build();

		String xml = DlnaMetaDataBuilder.createMetaXML(info);

		// The item must be the last thing in the document, so the XML has to end with the closing
		// item and DIDL-Lite tags.
		assertTrue(xml, xml.contains("<item restricted=\"true\">") && xml.endsWith("</item></DIDL-Lite>"));
		assertTrue(xml, xml.contains("<dc:title>Song A</dc:title>"));
		// The artist element is expected to carry an empty role attribute.
		assertTrue(xml, xml.contains("<upnp:artist role=\"\">Artist B</upnp:artist>"));
		assertTrue(xml, xml.contains("<upnp:album>Album C</upnp:album>"));
		assertTrue(xml, xml.contains(">" + URL.replace("&", "&amp;") + "</res>"));
	}

	@Test
	public void metadataWithoutImageIsEmpty() {
		MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
		meta.putString(MediaMetadata.KEY_TITLE, "Song A");
		MediaInfo info = new MediaInfo.Builder(URL).setContentType("audio/mpeg")
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(meta).build();
		// Metadata without an image yields the empty string rather than a partial document.
		assertEquals("", DlnaMetaDataBuilder.createMetaXML(info));
	}

	/** Asked for the status of an item it does not play, the route says that item is gone. */
	@Test
	public void controllerReportsAnotherItemInvalidated() {
		// A length of 120000 ms and a preparation delay of 0; without registered info the shadow
		// player has no media for this source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL),
				new ShadowMediaPlayer.MediaInfo(120000, 0));
		Controller controller = new Controller("route", RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous callback store the bundle, since a captured local
		// variable must be effectively final.
		final Bundle[] status = new Bundle[1];
		MediaRouter.ControlRequestCallback cb = new MediaRouter.ControlRequestCallback() {
			@Override
			public void onResult(Bundle data) {
				status[0] = data;
			}
		};
		controller.onControlRequest(new Intent(MediaControlIntent.ACTION_PLAY).setData(Uri.parse(URL)), cb);
		// The item id differs from the one the play request got, so the status returned is for an
		// item that is no longer played.
		controller.onControlRequest(new Intent(MediaControlIntent.ACTION_GET_STATUS)
				.putExtra(MediaControlIntent.EXTRA_ITEM_ID, "other"), cb);
		assertEquals(MediaItemStatus.PLAYBACK_STATE_INVALIDATED,
				MediaItemStatus.fromBundle(status[0]).getPlaybackState());
	}

	/** A pause asked with a callback is answered with the item's new status. */
	@Test
	public void controllerAnswersAPause() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL),
				new ShadowMediaPlayer.MediaInfo(120000, 0));
		Controller controller = new Controller("route", RuntimeEnvironment.getApplication());
		final Bundle[] status = new Bundle[1];
		// No callback on play, because only the pause's result is checked.
		controller.onControlRequest(new Intent(MediaControlIntent.ACTION_PLAY).setData(Uri.parse(URL)), null);
		// Idling the main looper runs the work the play request queued before the pause is sent.
		ShadowLooper.idleMainLooper();
		controller.onControlRequest(new Intent(MediaControlIntent.ACTION_PAUSE),
				new MediaRouter.ControlRequestCallback() {
					@Override
					public void onResult(Bundle data) {
						status[0] = data;
					}
				});
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED,
				MediaItemStatus.fromBundle(status[0]).getPlaybackState());
	}
}
