/*
 * Base for the buffering indicator. It starts hidden, begins buffering when the UI requests
 * playback, and is started or stopped by player events. The drawing of the indicator is left to
 * subclasses through startBuffering and stopBuffering.
 */
package com.zenberix.playback.ui.component.buffering;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.playback.ui.event.UIEventKey;

public abstract class BaseBufferingComponent extends BaseComponent {

    public BaseBufferingComponent(Context context) {
        super(context);
        View view = getView();
        // The view stays hidden until the first buffering start, and VdsAgent is told of the
        // visibility change alongside the view.
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
    }

    protected abstract void startBuffering();

    protected abstract void stopBuffering();

    @Override
    public ComponentKey getKey() {
        return ComponentKey.BUFFERING_COMPONENT;
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle data) {
        switch (eventCode) {
            // All four play-request codes share one branch, so any of them begins buffering.
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_PRE:
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SELECT:
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SESSION:
            case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_NEXT: {
                startBuffering();
            }
            break;
            default:
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle data) {
        switch (eventCode) {
            case -99031:
                // Only a PlayerStatus payload under this key is acted on, and only STATE_STARTED
                // stops buffering. Other statuses and other payload types are ignored.
                if (data.getSerializable("serializable_data") instanceof PlayerStatus) {
                    PlayerStatus status = (PlayerStatus) data.getSerializable("serializable_data");
                    if (status == PlayerStatus.STATE_STARTED) {
                        stopBuffering();
                    }
                }
                break;
            case -99011: {
                stopBuffering();
                break;
            }
            case -99010: {
                startBuffering();
                break;
            }
            default:
        }
    }
}
