/*
 * Exposes BasePPTComponent under its own type, adding only a constructor that passes the context
 * on.
 */
package com.zenberix.playback.ui.component.ppt;

import android.content.Context;

/**
 * <P>仅仅继承 BasePPTComponent</P>
 */
public class HKPPTComponent extends BasePPTComponent {
    /**
     * ppt 组件
     */
    public HKPPTComponent(Context context) {
        super(context);
    }
}
