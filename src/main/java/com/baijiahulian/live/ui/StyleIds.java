/*
 * Mirrors the live room UI's style resource ids, each field copied from the R.style entry of the
 * same name, for the dialog and menu styles and animations that the screens apply.
 */
package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's style resources, as R holds them. */
public final class StyleIds {
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int extra_menu_animation = R.style.extra_menu_animation;
    public static final int feedback_window_animation = R.style.feedback_window_animation;
    public static final int live_KeyBoardDialogStyle = R.style.live_KeyBoardDialogStyle;
    public static final int message_input_animation = R.style.message_input_animation;
    public static final int settingDialogAnimation = R.style.settingDialogAnimation;

    /**
     * Private, so the class only holds static ids.
     */
    private StyleIds() {
    }
}
