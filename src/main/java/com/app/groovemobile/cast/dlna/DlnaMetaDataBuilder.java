/*
 * Builds a DIDL-Lite XML string that describes one music track from a Cast MediaInfo, to be sent
 * as item metadata to non-Cast renderers. createMetaXML writes the root and item elements itself
 * and calls AddArtist and AddProtocolInfo partway through, all on one shared serializer that
 * writes into a StringWriter. Any exception while building is caught and printed, and the caller
 * then gets the empty string.
 */
package com.app.groovemobile.cast.dlna;

import android.util.Xml;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DlnaMetaDataBuilder {

    
	/**
	 * Reads the title, artist, album and first image URL from the metadata. metaXml is only
	 * assigned after endDocument, so a failure at any step (such as an empty image list) returns
	 * "" rather than partial XML.
	 */
	public static String createMetaXML(MediaInfo info) {

		String metaXml = "";

		XmlSerializer xml = Xml.newSerializer();

		metaXml = "";

		try {

			StringWriter xml_serial = new StringWriter();

			xml.setOutput(xml_serial);

			// Writes a UTF-8 prolog with standalone set to true.
			xml.startDocument("UTF-8", true);

			xml.startTag("", "DIDL-Lite");

			xml.attribute("", "xmlns", String.valueOf("urn:schemas-upnp-org"
					+ ":metadata-1-0/DIDL-Lite/"));

			xml.attribute("", "xmlns:upnp", String.valueOf("urn:schemas-upnp"
					+ "-org:metadata-1-0/upnp/"));

			xml.attribute("", "xmlns:dc", String.valueOf("http://purl.org"
					+ "/dc/elements/1.1/"));

			xml.startTag("", "item");

			xml.attribute("", "restricted", String.valueOf("true"));



			xml.startTag("", "dc:title");
			xml.text(info.getMetadata().getString(MediaMetadata.KEY_TITLE));
			
			xml.endTag("", "dc:title");


			xml.startTag("", "dc:creator");
			xml.text(info.getMetadata().getString(MediaMetadata.KEY_ARTIST));
			xml.endTag("", "dc:creator");

			xml.startTag("", "upnp:class");
			xml.text("object.item.audioItem.musicTrack");
			xml.endTag("", "upnp:class");


			// The serializer emits elements in call order, so the place of this call fixes where
			// upnp:artist sits among the item's children.
			AddArtist(xml, info);

			xml.startTag("", "upnp:album");
			xml.text(info.getMetadata().getString(MediaMetadata.KEY_ALBUM_TITLE));
			xml.endTag("", "upnp:album");
			
			

			xml.startTag("", "upnp:albumArtURI");
			xml.attribute("", "dlna:profileID", "JPEG_TN");
			xml.attribute("", "xmlns:dlna",
					"urn:schemas-dlna-org:metadata-1-0/");
			
			// Only the first image is used; get(0) throws on an empty list, and the catch below
			// turns that into an empty result.
			xml.text(info.getMetadata().getImages().get(0).getUrl().toString());
			xml.endTag("", "upnp:albumArtURI");


			AddProtocolInfo(xml, info);

			xml.endTag("", "item");
			xml.endTag("", "DIDL-Lite");


			xml.endDocument();

			metaXml = xml_serial.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return metaXml;
	}

	/**
	 * Appends three res elements in order: the audio stream at the content id, then the same first
	 * image URL twice under two JPEG profile strings.
	 */
	private static void AddProtocolInfo(XmlSerializer xml, MediaInfo inf)
			throws Exception {

		xml.startTag("", "res");
		xml.attribute(
				"",
				"protocolInfo",

				"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;"
						+ "DLNA.ORG_FLAGS=01700000000000000000000000000000");
		xml.attribute("", "nrAudioChannels", "2");

		xml.text(inf.getContentId());

		xml.endTag("", "res");

	
		xml.startTag("", "res");
		
		xml.attribute("", "protocolInfo", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM;DLNA.ORG_OP=00;DLNA.ORG_CI=1" );
		xml.text(inf.getMetadata().getImages().get(0).getUrl().toString());
		
		xml.endTag("", "res");
		
		
		xml.startTag("", "res");
		
		xml.attribute("", "protocolInfo", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=00;DLNA.ORG_CI=1" );
		xml.text(inf.getMetadata().getImages().get(0).getUrl().toString());
		
		xml.endTag("", "res");


	}

	private static void AddArtist(XmlSerializer xml, MediaInfo inf)
			throws Exception {

		xml.startTag("", "upnp:artist");
		// The role attribute is always written, with an empty value.
		xml.attribute("", "role", "");
		xml.text(inf.getMetadata().getString(MediaMetadata.KEY_ARTIST));
		xml.endTag("", "upnp:artist");

	}
}
