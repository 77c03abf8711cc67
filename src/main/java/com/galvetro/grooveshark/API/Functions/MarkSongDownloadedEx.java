/*
 * Declares markSongDownloadedEx, which reports a song together with a streamKey and ip named like
 * StreamKey's fields and answers with a boolean; the request class binds those types for the base
 * builder.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class MarkSongDownloadedEx {
    /*
    Parameter
    */
    public static class MarkSongDownloadedExParams {
        public int songID;
        public String streamKey;
        /**
         * The stream server the key came from.
         */
        public String ip;
    }

    /*
    Respond
    */
    public static class MarkSongDownloadedExResponse extends IJsonResponse {
        /**
         * True when the key was handed out for that song.
         */
        public boolean result;
    }

    /*
    Request
    */
    public static class MarkSongDownloadedExRequest extends GroovesharkRequestBuilder<MarkSongDownloadedExParams, MarkSongDownloadedExResponse> {
        public MarkSongDownloadedExRequest(GroovesharkClient myGrooveClient) {
            // The anonymous TypeToken keeps the generic reply type past erasure for the base
            // builder.
            super(myGrooveClient, new TypeToken<MarkSongDownloadedExResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "markSongDownloadedEx";
        }
    }
}
