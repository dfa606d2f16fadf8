/*
 * Callback given the name of the decoder in use.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnDecodeListener {
    void onDecode(String decoder);
}
