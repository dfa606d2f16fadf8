// Stand-in for the SVGA player (not served): plain media stand-in, written from this app's callers.
package com.opensource.svgaplayer;

/** A "decoded" animation: holds the raw file bytes only; nothing is rendered from them. */
public class SVGAVideoEntity {
    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public int getSize() {
        return data.length;
    }
}
