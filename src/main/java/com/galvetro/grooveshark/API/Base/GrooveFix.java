package com.galvetro.grooveshark.API.Base;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The client identity the API accepts, as the app maker's server hands it out:
 * <GrooveFix client="…" clientRevision="…" staticRandomizer="…"/>. Text that doesn't parse leaves
 * every value null, and the server then refuses the calls.
 */
public class GrooveFix {
    private String client;
    private String clientRevision;
    private String staticRandomizer;

    public GrooveFix(String xml) {
        try {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            if (e.getTagName().equals("GrooveFix")) {
                client = e.getAttribute("client");
                clientRevision = e.getAttribute("clientRevision");
                staticRandomizer = e.getAttribute("staticRandomizer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String GrooveClient() {
        return client;
    }

    public String GrooveClientRevision() {
        return clientRevision;
    }

    /**
     * The secret mixed into every request token.
     */
    public String GrooveStaticRandomizer() {
        return staticRandomizer;
    }
}
