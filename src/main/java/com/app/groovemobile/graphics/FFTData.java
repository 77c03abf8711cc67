/*
 * Holds one captured FFT buffer that the capture callback hands to the renderers.
 */
package com.app.groovemobile.graphics;

public class FFTData {
    public byte[] bytes;

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}
