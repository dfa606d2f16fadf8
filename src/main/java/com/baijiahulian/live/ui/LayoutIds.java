/*
 * Gives the live room UI's layout resource ids names in one holder. Each field carries the same
 * int as the matching R.layout entry, for use when inflating a view or setting an activity's
 * content. The private constructor blocks instances.
 */
package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's layout resources, as R holds them. */
public final class LayoutIds {
    /**
     * Upper-case fields point at resources with a live_ prefix, for example CONTROLLER at
     * live_controller and SELF_VIDEO at live_self_video.
     */
    public static final int CONTROLLER = R.layout.live_controller;
    public static final int INTERACTIVE_CONTROLLER = R.layout.live_interactive_controller;
    public static final int PERMISSION_GUIDE = R.layout.live_permission_guide;
    public static final int SELF_VIDEO = R.layout.live_self_video;
    /**
     * Camel-case fields point at snake-case resources, for example activityInteractive at
     * activity_interactive. extraMenu, prueSettingDialog, startTalkFragment and voiceMicrophone
     * follow the same pattern.
     */
    public static final int activityInteractive = R.layout.activity_interactive;
    public static final int activity_mentoring = R.layout.activity_mentoring;
    public static final int chat_emoji = R.layout.chat_emoji;
    public static final int chat_image = R.layout.chat_image;
    public static final int chat_text = R.layout.chat_text;
    /**
     * SPEAK sits among the lower-case fields but, like the other upper-case ones, points at a
     * live_ resource: live_speak.
     */
    public static final int SPEAK = R.layout.live_speak;
    public static final int dialog_extra_menu = R.layout.dialog_extra_menu;
    public static final int dialog_feedback = R.layout.dialog_feedback;
    public static final int draw_board_popup = R.layout.draw_board_popup;
    /**
     * extraMenu (extra_menu), extra_menu_footer, dialog_extra_menu and item_extra_menu are four
     * separate layouts.
     */
    public static final int extraMenu = R.layout.extra_menu;
    public static final int extra_menu_footer = R.layout.extra_menu_footer;
    public static final int fragment_announcement = R.layout.fragment_announcement;
    public static final int fragment_audio_panel = R.layout.fragment_audio_panel;
    public static final int fragment_bottom_menu = R.layout.fragment_bottom_menu;
    public static final int fragment_center_right_menu = R.layout.fragment_center_right_menu;
    public static final int fragment_chat = R.layout.fragment_chat;
    public static final int fragment_debug = R.layout.fragment_debug;
    public static final int fragment_draw_board = R.layout.fragment_draw_board;
    public static final int fragment_interactive_announcement = R.layout.fragment_interactive_announcement;
    public static final int fragment_interactive_emoji = R.layout.fragment_interactive_emoji;
    public static final int fragment_interactive_message_sent = R.layout.fragment_interactive_message_sent;
    public static final int fragment_loading = R.layout.fragment_loading;
    public static final int fragment_top_bar_z = R.layout.fragment_top_bar_z;
    public static final int fragment_video_speak = R.layout.fragment_video_speak;
    public static final int interactive_chat = R.layout.interactive_chat;
    /**
     * item_ fields name separate layouts from the chat_ fields with the same stem. For example,
     * item_chat_text and chat_text are two resources.
     */
    public static final int item_audio_panel = R.layout.item_audio_panel;
    public static final int item_chat_emoji = R.layout.item_chat_emoji;
    public static final int item_chat_image = R.layout.item_chat_image;
    public static final int item_chat_notification = R.layout.item_chat_notification;
    public static final int item_chat_text = R.layout.item_chat_text;
    public static final int item_emoji = R.layout.item_emoji;
    public static final int item_emoji_tab = R.layout.item_emoji_tab;
    public static final int item_extra_menu = R.layout.item_extra_menu;
    public static final int item_feedback = R.layout.item_feedback;
    public static final int item_microphone_user = R.layout.item_microphone_user;
    public static final int item_quick_reply = R.layout.item_quick_reply;
    /**
     * INTERACTIVE_LOADING points at live_interactive_loading, a layout separate from
     * fragment_loading and video_loading_layout.
     */
    public static final int INTERACTIVE_LOADING = R.layout.live_interactive_loading;
    public static final int ll_keyboard_input_view_dot = R.layout.ll_keyboard_input_view_dot;
    public static final int prueSettingDialog = R.layout.prue_setting_dialog;
    public static final int startTalkFragment = R.layout.start_talk_fragment;
    public static final int video_loading_layout = R.layout.video_loading_layout;
    public static final int voiceMicrophone = R.layout.voice_microphone;

    private LayoutIds() {
    }
}
