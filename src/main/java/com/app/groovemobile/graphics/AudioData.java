/*
 * Holds one captured waveform buffer that the capture callback hands to the renderers.
 */
package com.app.groovemobile.graphics;

public class AudioData {
    public byte[] bytes;

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
