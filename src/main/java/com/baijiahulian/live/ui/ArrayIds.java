package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's array resources, as R holds them. */
public final class ArrayIds {
    public static final int feedback_options = R.array.feedback_options;

    private ArrayIds() {
    }
}
