package com.galvetro.grooveshark.API.Base;

/**
 * Base of every reply. A failed call answers {"fault":{"message":"…"}} instead of a result, and
 * Gson fills fault from it; it stays null otherwise.
 */
public class IJsonResponse {
    public JsonFault fault;

    public static class JsonFault {
        public String message;
    }
}
