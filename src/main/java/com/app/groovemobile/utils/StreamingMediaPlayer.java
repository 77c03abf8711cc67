package com.app.groovemobile.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * MediaService's player: a MediaPlayer that starts a song from a stream URL or from a cached
 * file. Both prepare asynchronously; the OnPreparedListener starts playback. Call reset() before
 * giving a used player the next song.
 */
public class StreamingMediaPlayer extends MediaPlayer {

	private Context context;

	public StreamingMediaPlayer(Context c) {
		super();
		context = c;
	}

	public void startStreaming(String url) throws IOException {
		setDataSource(context, Uri.parse(url));
		prepareAsync();
	}

	public void startLocalFile(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		prepareAsync();
	}
}
