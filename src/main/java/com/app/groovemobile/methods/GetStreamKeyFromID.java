/*
 * Requests a stream key for one song through getStreamKeyFromSongIDEx, sending the country, song
 * ID, mobile and prefetch flags, and a type. The Result returns the key, the server ip, file data
 * and expiry data. DirectURL then joins the ip and streamKey into a stream.php address over plain
 * HTTP.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkCountry;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class GetStreamKeyFromID {
    public static class GetStreamKeyFromIDParams {
        public GroovesharkCountry country;
        public int songID;
        /**
         * Both flags start false and type starts at 16 unless the caller changes them.
         */
        public boolean mobile = false;
        public boolean perfetch = false;
        public int type = 16;
    }

    public static class GetStreamKeyFromIDRequest extends GroovesharkRequestBuilder<GetStreamKeyFromIDParams, GetStreamKeyFromIDResponse> {
        public GetStreamKeyFromIDRequest(GroovesharkClient client) {
            super(client, new TypeToken<GetStreamKeyFromIDResponse>() {
            }.getType());
        }

        @Override
        protected String GetMethodName() {
            return "getStreamKeyFromSongIDEx";
        }
    }

    public static class GetStreamKeyFromIDResponse extends IJsonResponse {
        public Result result;
    }

    public static class Result {

        public long FileID;
        public long uSecs;
        public String FileToken;
        public String streamKey;
        public boolean isMobile;
        public long Expires;
        public int SongID;
        public int streamServerID;
        public long ts;
        public String ip;

        public String DirectURL() {
            String prefix = "http://";
            return prefix + ip + "/stream.php?streamKey=" + streamKey;
        }
    }
}
