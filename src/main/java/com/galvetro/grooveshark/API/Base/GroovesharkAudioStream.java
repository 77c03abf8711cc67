package com.galvetro.grooveshark.API.Base;

import java.io.InputStream;

/**
 * An opened song stream together with the key it was fetched with, so the download can be
 * reported afterwards.
 */
public class GroovesharkAudioStream {
    private GroovesharkClient client;
    private int songID;
    private String streamKey;
    private String ip;
    private InputStream stream;

    public GroovesharkAudioStream(GroovesharkClient client, int songID, String streamKey, String ip, InputStream stream) {
        this.client = client;
        this.songID = songID;
        this.streamKey = streamKey;
        this.ip = ip;
        this.stream = stream;
    }

    public InputStream Stream() {
        return stream;
    }

    public boolean MarkSongAsDownloaded() throws Exception {
        return client.MarkSongAsDownloaded(songID, streamKey, ip);
    }
}
