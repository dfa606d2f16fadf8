package com.netease.nim.uikit.business.session.constant;

/**
 * Intent extra keys of the chat screens, and the team history visibility settings (the team
 * extension's "historyMessageSetting").
 */
public interface Extras {
    String EXTRA_ACCOUNT = "account";
    String EXTRA_TYPE = "type";
    String EXTRA_ANCHOR = "anchor";
    String EXTRA_CUSTOMIZATION = "customization";
    String EXTRA_BACK_TO_SESSION_LIST_TAB = "backToSessionListTab";
    String EXTRA_IS_FROM_SEARCH = "isFromSearch";

    /** New members see no earlier messages. */
    int Message_Can_Not_Look = 0;
    /** New members see all earlier messages. */
    int Message_All_Look = 1;
    /** New members see the last three days. */
    int Message_Three_Day_Look = 2;
}
