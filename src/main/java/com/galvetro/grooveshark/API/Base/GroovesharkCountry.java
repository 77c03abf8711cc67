package com.galvetro.grooveshark.API.Base;

/**
 * The country block of every header. Gson writes the field names as the JSON keys, so they keep
 * this spelling. No lookup fills it: the client sends these defaults.
 */
public class GroovesharkCountry {
    public int ID = 1;
    public long CC1 = 0;
    public long CC2 = 0;
    public long CC3 = 0;
    public long CC4 = 0;
    public int DMA = 0;
    public int IPR = 0;
}
