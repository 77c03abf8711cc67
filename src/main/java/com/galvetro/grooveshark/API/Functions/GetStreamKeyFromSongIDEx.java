/*
 * Declares getStreamKeyFromSongIDEx: it sends a song ID with a country and playback flags and
 * answers with a stream key and its server, which StreamKey.DirectURL joins into the address the
 * stream is fetched from.
 */
package com.galvetro.grooveshark.API.Functions;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkCountry;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetStreamKeyFromSongIDEx {
    /*
    Parameter
    */
    public static class GetStreamKeyFromSongIDExParams {
        /**
         * Gson writes this as a nested object built from GroovesharkCountry's own fields.
         */
        public GroovesharkCountry country;
        public int songID;
        /**
         * True asks for the low bitrate file.
         */
        public boolean mobile = false;
        public boolean perfetch = false;
        /**
         * Sent as 16 unless the caller changes it; the two false flags above are likewise sent
         * unless changed.
         */
        public int type = 16;
    }

    /*
    Respond
    */
    public static class GetStreamKeyFromSongIDExResponse extends IJsonResponse {
        public StreamKey result;
    }

    /*
    Result
    */
    public static class StreamKey {
        public String streamKey;
        /**
         * Host, and maybe port, of the stream server.
         */
        public String ip;

        public String DirectURL() {
            return "http://" + ip + "/stream.php?streamKey=" + streamKey;
        }
    }

    /*
    Request
    */
    public static class GetStreamKeyFromSongIDExRequest extends GroovesharkRequestBuilder<GetStreamKeyFromSongIDExParams, GetStreamKeyFromSongIDExResponse> {
        public GetStreamKeyFromSongIDExRequest(GroovesharkClient myGrooveClient) {
            super(myGrooveClient, new TypeToken<GetStreamKeyFromSongIDExResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "getStreamKeyFromSongIDEx";
        }
    }
}
