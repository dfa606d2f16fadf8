/*
 * Gives the live room UI's color resource ids names in one holder, so UI code can refer to them
 * through ColorIds. Each field holds the same int as the matching R.color entry. That int is a
 * resource id, not a color value, so it must be resolved through a Context or Resources before
 * drawing. After the upper-case fields, the fields are in alphabetical order of name. The private
 * constructor keeps the class from being instantiated.
 */
package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's color resources, as R holds them. */
public final class ColorIds {
    /**
     * The three upper-case fields point at resources with a live_ prefix: live_main_gray,
     * live_main_red and live_text_gray. Every other field has exactly the same name as its
     * resource.
     */
    public static final int MAIN_GRAY = R.color.live_main_gray;
    public static final int MAIN_RED = R.color.live_main_red;
    public static final int TEXT_GRAY = R.color.live_text_gray;
    /**
     * The announcement_action colors are three separate resources, suffixed enabled, invalid and
     * unchanged.
     */
    public static final int announcement_action_enabled = R.color.announcement_action_enabled;
    public static final int announcement_action_invalid = R.color.announcement_action_invalid;
    public static final int announcement_action_unchanged = R.color.announcement_action_unchanged;
    public static final int audio_panel_name_text = R.color.audio_panel_name_text;
    public static final int chat_content_other = R.color.chat_content_other;
    public static final int chat_content_staff = R.color.chat_content_staff;
    /**
     * The chat_gsx_ assistant, student and teacher name colors are separate resources from
     * chat_student_name and chat_teacher_name. Changing one set leaves the other untouched.
     */
    public static final int chat_gsx_assistant_name = R.color.chat_gsx_assistant_name;
    public static final int chat_gsx_student_name = R.color.chat_gsx_student_name;
    public static final int chat_gsx_teacher_name = R.color.chat_gsx_teacher_name;
    public static final int chat_highlight = R.color.chat_highlight;
    public static final int chat_message_text = R.color.chat_message_text;
    public static final int chat_name_other = R.color.chat_name_other;
    public static final int chat_name_self = R.color.chat_name_self;
    public static final int chat_name_staff = R.color.chat_name_staff;
    public static final int chat_normal = R.color.chat_normal;
    public static final int chat_notification_text = R.color.chat_notification_text;
    public static final int chat_placeholder = R.color.chat_placeholder;
    public static final int chat_student_name = R.color.chat_student_name;
    public static final int chat_teacher_name = R.color.chat_teacher_name;
    public static final int chat_text_default = R.color.chat_text_default;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int dialogBackground = R.color.dialogBackground;
    /**
     * The four paint colors are numbered 1 to 4, the same numbering DrawableRes uses for
     * draw_board_color_indicator_1 to _4.
     */
    public static final int draw_board_paint_color_1 = R.color.draw_board_paint_color_1;
    public static final int draw_board_paint_color_2 = R.color.draw_board_paint_color_2;
    public static final int draw_board_paint_color_3 = R.color.draw_board_paint_color_3;
    public static final int draw_board_paint_color_4 = R.color.draw_board_paint_color_4;
    /**
     * The exit dialog has separate content, negative and positive color resources.
     */
    public static final int exit_dialog_content_color = R.color.exit_dialog_content_color;
    public static final int exit_dialog_negative_color = R.color.exit_dialog_negative_color;
    public static final int exit_dialog_positive_color = R.color.exit_dialog_positive_color;
    public static final int extra_menu_background = R.color.extra_menu_background;
    public static final int feedback_background = R.color.feedback_background;
    public static final int highlightText = R.color.highlightText;
    public static final int menu_text_checked = R.color.menu_text_checked;
    public static final int menu_text_normal = R.color.menu_text_normal;
    public static final int message_input_background = R.color.message_input_background;
    /**
     * micVolumeStart and micVolumeEnd are separate resources from the mic_volume_ group below, so
     * editing one group does not change the other.
     */
    public static final int micVolumeEnd = R.color.micVolumeEnd;
    public static final int micVolumeStart = R.color.micVolumeStart;
    public static final int mic_volume_bg = R.color.mic_volume_bg;
    public static final int mic_volume_fg = R.color.mic_volume_fg;
    public static final int mic_volume_primary = R.color.mic_volume_primary;
    public static final int mic_volume_secondary = R.color.mic_volume_secondary;
    public static final int microll_number_highlight = R.color.microll_number_highlight;
    public static final int microll_status_connected = R.color.microll_status_connected;
    public static final int microll_status_waiting = R.color.microll_status_waiting;
    /**
     * ok_text and send_button_text each come as an enabled/disabled pair, with one resource per
     * state.
     */
    public static final int ok_text_disabled = R.color.ok_text_disabled;
    public static final int ok_text_enabled = R.color.ok_text_enabled;
    public static final int send_button_text_disabled = R.color.send_button_text_disabled;
    public static final int send_button_text_enabled = R.color.send_button_text_enabled;
    /**
     * sound_wave_bg_default and sound_wave_progress_default are two resources, one for the
     * background and one for the progress.
     */
    public static final int sound_wave_bg_default = R.color.sound_wave_bg_default;
    public static final int sound_wave_progress_default = R.color.sound_wave_progress_default;
    public static final int video_name_text_color = R.color.video_name_text_color;
    /**
     * volumeActive and volumeInactive are their own pair, separate from the mic_volume_ fields.
     */
    public static final int volumeActive = R.color.volumeActive;
    public static final int volumeInactive = R.color.volumeInactive;
    public static final int waitText = R.color.waitText;

    private ColorIds() {
    }
}
