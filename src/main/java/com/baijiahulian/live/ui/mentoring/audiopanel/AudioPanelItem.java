/*
 * One panel row: user identity, name, avatar, audio flag, last volume, hand flag and the volume
 * subscription shared with the row's holder.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import io.reactivex.disposables.Disposable;

class AudioPanelItem {
    public String name;
    public String avatarUrl;
    public String number;
    public String userId;
    public boolean audioOn;
    public int volume;
    public Disposable volumeSubscription;
    public boolean handRaised;
}
