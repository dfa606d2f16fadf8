/*
 * Wraps CustomComponent for playback and passes the context straight through.
 */
package com.zenberix.playback.custom;

import android.content.Context;

import com.zenberix.playback.ui.component.custom.CustomComponent;

public class PBCustomComponent extends CustomComponent {

    public PBCustomComponent(Context context) {
        super(context);
    }
}
