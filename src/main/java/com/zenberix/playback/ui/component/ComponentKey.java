/*
 * Lists component layers from bottom to top. ComponentContainer inserts each view by comparing
 * these ordinals, so reordering the constants changes which component draws above another; the
 * trailing comments mirror each ordinal.
 */
package com.zenberix.playback.ui.component;

/**
 * 组件层级标记标识
 * 按照顺序从最底层搭建每层View的类型
 */
public enum ComponentKey {
    ZENBERIX_VIDEO_VIEW,//0
    BUFFERING_COMPONENT,//1
    GESTURE_COMPONENT,//2
    PPT_COMPONENT,//3
    OLD_CHAT_COMPONENT,//4
    CHAT_COMPONENT,//5
    CUSTOM_COMPONENT,//6
    CONTROLLER_COMPONENT,//7
    EYE_CARE_COMPONENT,//8
    GUIDE_COMPONENT,//9
    LOADING_COMPONENT,//10
    FINISH_VIEW_COMPONENT,//11
    ERROR_COMPONENT,//12
    LOG_COMPONENT,//13
    VIDEO_INFO_COMPONENT,//14
    PLAY_RATE_COMPONENT,//15
    SETTING_COMPONENT,//16
    COURSE_LIST_COMPONENT,//17
    MARK_COMPONENT,//18
    MARK_LIST_COMPONENT,//19
    FEEDBACK_COMPONENT,//20
    SHARE_COMPONENT//21
}
