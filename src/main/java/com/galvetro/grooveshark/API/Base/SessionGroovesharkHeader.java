package com.galvetro.grooveshark.API.Base;

/**
 * Header of initiateSession: no session yet and no token.
 */
public class SessionGroovesharkHeader extends GroovesharkHeaderBase {
    public SessionGroovesharkHeader(String uuid, String client, String clientRevision, GroovesharkCountry country) {
        super(uuid, client, clientRevision, country);
    }
}
