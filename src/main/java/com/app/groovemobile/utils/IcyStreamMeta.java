/*
 * Holds a stream URL with metadata and an error flag, logs the opening bytes of a stream, and
 * packs four bytes into an int; setStreamUrl resets the metadata and the flag with each new URL.
 */
package com.app.groovemobile.utils;

import android.util.Log;

import java.io.InputStream;
import java.util.Map;

public class IcyStreamMeta {
	protected String url;
	private Map<String, String> metadata;
	private boolean isError = false;

	/**
	 * Reads at most 128 bytes in a single read and logs each one as a character; exceptions are
	 * printed, not thrown.
	 */
	public void readHeader(InputStream str) {
		try {
			if (str == null) {
				Log.e(this.getClass().getName(),
						"Unable to create InputStream for mediaUrl:" + this.url);
			}

			byte[] buff = new byte[128];
			str.read(buff, 0, buff.length);
			int counter = 1;
			for (byte h : buff) {
				Log.e("HEADERreader", "" + (char)h);
				String s1 = String.format("%8s", Integer.toBinaryString(h & 0xFF)).replace(' ', '0');

				for (int i = 0; i < s1.length(); i+=2) {
					counter++;
				}
			}

			for (int i = 0; i < (buff.length / 4); i = i + 4) {
			}
		} catch (Exception e) {
				e.printStackTrace();
		}

	}

	// Converts 4 bytes into an int
	public static int byteArrayToInt(byte[] b) {
		// b[0] is the most significant byte, so {0, 0, 1, 2} gives 258.
		return (b[3] & 0xFF) + ((b[2] & 0xFF) << 8) + ((b[1] & 0xFF) << 16)
				+ ((b[0] & 0xFF) << 24);
	}

	// set streamUrl
	public void setStreamUrl(String streamUrl) {
		metadata = null;
		this.url = streamUrl;
		isError = false;
	}

}
