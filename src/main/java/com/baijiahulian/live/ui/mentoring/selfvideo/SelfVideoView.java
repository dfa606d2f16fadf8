/*
 * Declares what SelfVideoPresenterImpl needs from its view: toasts, the avatar, the volume meter,
 * and a context for preference lookups.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import android.content.Context;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface SelfVideoView extends BaseView<SelfVideoPresenter> {
    void showPermissionToast(boolean all, boolean envelope);

    void showAvatar(String avatar);

    Context getContext();

    void showVolumeView();

    void setVolumeLevel(int volume);
    void hideVolumeView();
}
