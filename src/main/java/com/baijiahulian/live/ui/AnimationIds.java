package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's anim resources, as R holds them. */
public final class AnimationIds {
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;

    private AnimationIds() {
    }
}
