package com.galvetro.grooveshark.API.Base;

/**
 * Header of getCommunicationToken: the session, but no token yet.
 */
public class ConnectGroovesharkHeader extends GroovesharkHeaderBase {
    public String session;

    public ConnectGroovesharkHeader(String uuid, String session, String client, String clientRevision, GroovesharkCountry country) {
        super(uuid, client, clientRevision, country);
        this.session = session;
    }
}
