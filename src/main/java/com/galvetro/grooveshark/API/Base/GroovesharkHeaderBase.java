package com.galvetro.grooveshark.API.Base;

/**
 * The header fields every call sends; the subclasses add session and token. Gson writes the
 * runtime subclass, so the field names are the JSON keys.
 */
public class GroovesharkHeaderBase {
    public String client;
    public String clientRevision;
    public int privacy = 0;
    public GroovesharkCountry country;
    public String uuid;

    public GroovesharkHeaderBase(String uuid, String client, String clientRevision, GroovesharkCountry country) {
        this.uuid = uuid;
        this.client = client;
        this.clientRevision = clientRevision;
        this.country = country;
    }
}
