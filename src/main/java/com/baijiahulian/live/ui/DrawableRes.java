/*
 * Gives the live room UI's drawable resource ids names in one holder. Each field carries the same
 * int as the matching R.drawable entry, to be resolved through a Context or Resources before use.
 * After the upper-case fields, the fields are in alphabetical order of name. The private
 * constructor blocks instances.
 */
package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's drawable resources, as R holds them. */
public final class DrawableRes {
    /**
     * The four upper-case fields point at resources with a live_ prefix, for example TOGGLE_OPEN
     * at live_toggle_open and BG_SPEAK_REQUEST_SPEAK at live_bg_speak_request_speak.
     */
    public static final int BG_SPEAK_REQUEST_SPEAK = R.drawable.live_bg_speak_request_speak;
    public static final int BG_SPEAK_REQUEST_SPEAKING = R.drawable.live_bg_speak_request_speaking;
    public static final int TOGGLE_CLOSE = R.drawable.live_toggle_close;
    public static final int TOGGLE_OPEN = R.drawable.live_toggle_open;
    public static final int bg_info_layout = R.drawable.bg_info_layout;
    public static final int bg_waiting = R.drawable.bg_waiting;
    public static final int chat_bottom_bar_bg = R.drawable.chat_bottom_bar_bg;
    public static final int chat_disabled_icon = R.drawable.chat_disabled_icon;
    public static final int chat_empty_icon = R.drawable.chat_empty_icon;
    public static final int chat_item_background = R.drawable.chat_item_background;
    public static final int chat_label_placeholder = R.drawable.chat_label_placeholder;
    public static final int chat_role_assistant_bg = R.drawable.chat_role_assistant_bg;
    public static final int chat_role_teacher_bg = R.drawable.chat_role_teacher_bg;
    /**
     * The continuous_ backgrounds are four separate resources, suffixed high, low, mid and mvp.
     */
    public static final int continuous_high_bg = R.drawable.continuous_high_bg;
    public static final int continuous_low_bg = R.drawable.continuous_low_bg;
    public static final int continuous_mid_bg = R.drawable.continuous_mid_bg;
    public static final int continuous_mvp_bg = R.drawable.continuous_mvp_bg;
    /**
     * Indicators 1 to 4 share their numbering with ColorIds.draw_board_paint_color_1 to _4.
     */
    public static final int draw_board_color_indicator_1 = R.drawable.draw_board_color_indicator_1;
    public static final int draw_board_color_indicator_2 = R.drawable.draw_board_color_indicator_2;
    public static final int draw_board_color_indicator_3 = R.drawable.draw_board_color_indicator_3;
    public static final int draw_board_color_indicator_4 = R.drawable.draw_board_color_indicator_4;
    /**
     * Eraser and graffiti each have a normal and a selected drawable, with one resource per state.
     */
    public static final int draw_board_eraser_normal = R.drawable.draw_board_eraser_normal;
    public static final int draw_board_eraser_selected = R.drawable.draw_board_eraser_selected;
    public static final int draw_board_graffiti_normal = R.drawable.draw_board_graffiti_normal;
    public static final int draw_board_graffiti_selected = R.drawable.draw_board_graffiti_selected;
    public static final int emoji_button_emoji = R.drawable.emoji_button_emoji;
    public static final int emoji_button_keyboard = R.drawable.emoji_button_keyboard;
    public static final int emoji_tab_default = R.drawable.emoji_tab_default;
    /**
     * ic_eye_care and ic_eye_care_checked are two separate resources, as are icon_mute and
     * icon_unmute below.
     */
    public static final int ic_eye_care = R.drawable.ic_eye_care;
    public static final int ic_eye_care_checked = R.drawable.ic_eye_care_checked;
    public static final int ic_feedback = R.drawable.ic_feedback;
    public static final int ic_share = R.drawable.ic_share;
    public static final int ic_teacher_absent = R.drawable.ic_teacher_absent;
    public static final int ic_waiting_default = R.drawable.ic_waiting_default;
    public static final int icon_mute = R.drawable.icon_mute;
    public static final int icon_unmute = R.drawable.icon_unmute;
    /**
     * keyboard_ok and send_button backgrounds come in enabled/disabled pairs, like the ok_text and
     * send_button_text color pairs in ColorIds.
     */
    public static final int keyboard_ok_disabled_bg = R.drawable.keyboard_ok_disabled_bg;
    public static final int keyboard_ok_enabled_bg = R.drawable.keyboard_ok_enabled_bg;
    /**
     * These three camel-case fields point at snake-case resources: microllCancel at
     * microll_cancel, microllRequest at microll_request and microllWaiting at microll_waiting. The
     * other lower-case fields match their resource names.
     */
    public static final int microllCancel = R.drawable.microll_cancel;
    public static final int microllRequest = R.drawable.microll_request;
    public static final int microllWaiting = R.drawable.microll_waiting;
    public static final int send_button_bg_disabled = R.drawable.send_button_bg_disabled;
    public static final int send_button_bg_enabled = R.drawable.send_button_bg_enabled;
    public static final int video_name_background = R.drawable.video_name_background;

    private DrawableRes() {
    }
}
