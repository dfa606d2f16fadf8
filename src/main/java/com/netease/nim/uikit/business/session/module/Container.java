package com.netease.nim.uikit.business.session.module;

import com.ixtavan.ei.library.base.BaseActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * What the panels of a chat share: its activity, the session and the proxy that sends and
 * revokes.
 */
public class Container {
    public final BaseActivity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;
    /** Messages built by the panels are sent through the proxy (false: built only). */
    public final boolean proxySend;

    private ServiceNumSwitchModule serviceNumSwitchModule;
    private VoicePlayPatternModule voicePlayPatternModule;
    private boolean forcePushInfo;

    public Container(BaseActivity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this(activity, account, sessionType, proxy, true);
    }

    public Container(BaseActivity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy, boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.proxySend = proxySend;
    }

    public ServiceNumSwitchModule getServiceNumSwitchModule() {
        return serviceNumSwitchModule;
    }

    public void setServiceNumSwitchModule(ServiceNumSwitchModule serviceNumSwitchModule) {
        this.serviceNumSwitchModule = serviceNumSwitchModule;
    }

    public VoicePlayPatternModule getVoicePlayPatternModule() {
        return voicePlayPatternModule;
    }

    public void setVoicePlayPatternModule(VoicePlayPatternModule voicePlayPatternModule) {
        this.voicePlayPatternModule = voicePlayPatternModule;
    }

    /** The unread tip counts the messages that pushed for this chat (muted chats too). */
    public boolean getForcePushInfo() {
        return forcePushInfo;
    }

    public void setForcePushInfo(boolean forcePushInfo) {
        this.forcePushInfo = forcePushInfo;
    }
}
