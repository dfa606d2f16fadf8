/*
 * Gathers the live room UI's string resource ids into static int fields, each copied from the
 * matching R.string entry, so UI code reads them through one class. The upper-case fields take
 * names that drop the resource's live_ prefix, while the lower-case ones repeat the resource name
 * unchanged. Callers pass these ids to getString or similar resource calls, and the class holds
 * nothing beyond the ids.
 */
package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's string resources, as R holds them. */
public final class StringRes {
    /**
     * The ten upper-case fields, through RECORD_UNAVAILABLE, read live_-prefixed resources; for
     * example ALL_OFF resolves to R.string.live_all_off, so renaming the resource means changing
     * only the right-hand side here.
     */
    public static final int ALL_OFF = R.string.live_all_off;
    public static final int ALL_ON = R.string.live_all_on;
    public static final int AUDIO_OFF = R.string.live_audio_off;
    public static final int AUDIO_ON = R.string.live_audio_on;
    /**
     * EXIT_CONTENT through EXIT_TITLE point to other resources than exit_dialog_content through
     * exit_dialog_title below, so editing the text behind one group leaves the other group's text
     * as it was.
     */
    public static final int EXIT_CONTENT = R.string.live_exit_content;
    public static final int EXIT_NEGATIVE = R.string.live_exit_negative;
    public static final int EXIT_POSITIVE = R.string.live_exit_positive;
    public static final int EXIT_TITLE = R.string.live_exit_title;
    public static final int RECORD_COOLDOWN_KEY = R.string.live_record_cooldown_key;
    public static final int RECORD_UNAVAILABLE = R.string.live_record_unavailable;
    public static final int announcement_empty = R.string.announcement_empty;
    public static final int announcement_save = R.string.announcement_save;
    public static final int announcement_title = R.string.announcement_title;
    public static final int announcement_unchanged = R.string.announcement_unchanged;
    public static final int bjy_base_cloud_record = R.string.bjy_base_cloud_record;
    public static final int chat_forbidden_tip = R.string.chat_forbidden_tip;
    /**
     * chat_image_text_color, chat_teacher_name_color and the two sound_wave color ids are string
     * resources, not color resources, so a lookup yields a String that the caller has to turn into
     * a color itself.
     */
    public static final int chat_image_text_color = R.string.chat_image_text_color;
    public static final int chat_new_message_count = R.string.chat_new_message_count;
    public static final int chat_notification_prefix = R.string.chat_notification_prefix;
    /**
     * chat_role_teacher, role_teacher and ps_teacher are three separate resources, as are
     * chat_role_assistant and role_assistant, so a change of wording has to be made in each one a
     * screen reads.
     */
    public static final int chat_role_assistant = R.string.chat_role_assistant;
    public static final int chat_role_teacher = R.string.chat_role_teacher;
    public static final int chat_teacher_name_color = R.string.chat_teacher_name_color;
    public static final int class_over_hint = R.string.class_over_hint;
    public static final int click_too_frequently = R.string.click_too_frequently;
    public static final int dot_info_failed = R.string.dot_info_failed;
    public static final int dot_info_success = R.string.dot_info_success;
    public static final int dot_info_title = R.string.dot_info_title;
    public static final int exit_dialog_cancel = R.string.exit_dialog_cancel;
    public static final int exit_dialog_confirm = R.string.exit_dialog_confirm;
    public static final int exit_dialog_content = R.string.exit_dialog_content;
    public static final int exit_dialog_title = R.string.exit_dialog_title;
    public static final int group_name_format = R.string.group_name_format;
    /**
     * linkTypeSwitchFailed and link_type_switch_failed are two distinct resources despite the
     * shared wording, so whichever one a caller names decides the text shown.
     */
    public static final int linkTypeSwitchFailed = R.string.linkTypeSwitchFailed;
    public static final int linkTypeSwitchTooOften = R.string.linkTypeSwitchTooOften;
    public static final int link_type_switch_failed = R.string.link_type_switch_failed;
    public static final int loading_entering = R.string.loading_entering;
    public static final int loading_failed = R.string.loading_failed;
    public static final int message_length_limit = R.string.message_length_limit;
    public static final int mic_group_name_format = R.string.mic_group_name_format;
    public static final int microllWaitingToast = R.string.microllWaitingToast;
    public static final int microll_connected_status = R.string.microll_connected_status;
    public static final int mute_tag_muted = R.string.mute_tag_muted;
    public static final int mute_tag_unmuted = R.string.mute_tag_unmuted;
    public static final int ps_camera_permission_failed = R.string.ps_camera_permission_failed;
    public static final int ps_class = R.string.ps_class;
    public static final int ps_confirm = R.string.ps_confirm;
    public static final int ps_feedback_contact_invalidate_hints = R.string.ps_feedback_contact_invalidate_hints;
    public static final int ps_mic_permission_failed = R.string.ps_mic_permission_failed;
    public static final int ps_permission_denied = R.string.ps_permission_denied;
    public static final int ps_teacher = R.string.ps_teacher;
    /**
     * record_throttle_tip and record_unavailable_tip are distinct from RECORD_COOLDOWN_KEY and
     * RECORD_UNAVAILABLE above, and each resolves to its own entry.
     */
    public static final int record_throttle_tip = R.string.record_throttle_tip;
    public static final int record_unavailable_tip = R.string.record_unavailable_tip;
    public static final int refresh_class_hint = R.string.refresh_class_hint;
    public static final int resolutionSwitchTooOften = R.string.resolutionSwitchTooOften;
    public static final int role_assistant = R.string.role_assistant;
    public static final int role_teacher = R.string.role_teacher;
    public static final int snapshot_save_failed = R.string.snapshot_save_failed;
    public static final int snapshot_save_success = R.string.snapshot_save_success;
    public static final int snapshot_saving = R.string.snapshot_saving;
    public static final int snapshot_unavailable = R.string.snapshot_unavailable;
    public static final int sound_wave_bg_color = R.string.sound_wave_bg_color;
    public static final int sound_wave_progress_color = R.string.sound_wave_progress_color;
    public static final int start_warn = R.string.start_warn;
    public static final int state_tag_default = R.string.state_tag_default;
    public static final int state_tag_teacher_absent = R.string.state_tag_teacher_absent;
    public static final int switch_class_hint = R.string.switch_class_hint;
    public static final int teacherNameFormat = R.string.teacherNameFormat;
    public static final int video_connecting_hint = R.string.video_connecting_hint;
    public static final int video_loading_svga = R.string.video_loading_svga;
    public static final int waitingAhead = R.string.waitingAhead;
    public static final int waiting_teacher_hint = R.string.waiting_teacher_hint;

    /**
     * The private constructor keeps the class from being instantiated, since every member is a
     * static id.
     */
    private StringRes() {
    }
}
