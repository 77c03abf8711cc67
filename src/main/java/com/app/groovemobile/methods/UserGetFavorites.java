/*
 * Fetches favourite songs through userGetFavoriteSongsSongIDs. The params are empty, and the reply
 * is a bare int array.
 */
package com.app.groovemobile.methods;

import com.google.gson.reflect.TypeToken;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Base.GroovesharkRequestBuilder;
import com.galvetro.grooveshark.API.Base.IJsonResponse;

public class UserGetFavorites {
    /**
     * Has no fields, so the request carries no arguments of its own.
     */
    public static class UserGetFavoritesParams {
    }

    public static class UserGetFavoritesRequest extends GroovesharkRequestBuilder<UserGetFavoritesParams, UserGetFavoritesResponse> {
        public UserGetFavoritesRequest(GroovesharkClient client) {
            super(client, new TypeToken<UserGetFavoritesResponse>() {
            }.getType());
        }

        @Override
        public String GetMethodName() {
            return "userGetFavoriteSongsSongIDs";
        }
    }

    public static class UserGetFavoritesResponse extends IJsonResponse {
        /**
         * Only song IDs come back, with no song details.
         */
        public int[] result;
    }

}
