package com.galvetro.grooveshark.API.Base;

/**
 * Header of every other call: the session and the request token.
 */
public class GroovesharkHeader extends ConnectGroovesharkHeader {
    public String token;

    public GroovesharkHeader(String uuid, String session, String client, String clientRevision, String token, GroovesharkCountry country) {
        super(uuid, session, client, clientRevision, country);
        this.token = token;
    }
}
