/*
 * Acts as a static, process-wide entry point for the playback screen: callers supply video
 * parameters either as a flat list or as chapters, register optional listeners, then call
 * enterPBRoom to launch PlaybackActivity. All state lives in static fields, so every caller shares
 * it and it persists until release() nulls it. getGroupIndex and getChildIndex search the chapter
 * lists, while getCurrParams searches the flat list that setChaptersParams builds.
 * setOnDecodeListener and initPlayerEnv write straight into player-library statics instead of
 * storing anything here.
 */
package com.zenberix.playback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenberix.playback.util.PBConstants;
import com.zenberix.playback.model.IChapterModel;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;
import com.zenberix.playback.ui.listener.IFrameOperationListener;
import com.zenberix.playback.ui.listener.OnBackPressedListener;
import com.zenberix.playback.ui.listener.OnBackgroundPlayListener;
import com.zenberix.playback.ui.listener.OnPlaySwitchListener;
import com.zenberix.playback.ui.listener.OnPlayerReRequestListener;
import com.zenberix.playback.ui.listener.OnProjectionScreenListener;
import com.zenberix.playback.ui.listener.OnShareListener;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;
import com.zenberix.wzzbvideoplayer.player.ijk.IjkPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaybackSDKUI {

    /**
     * Flat list of every video entry: either the caller's own list from setParams or a new list
     * built by setChaptersParams.
     */
    private static List<IVideoInfoParams> params;
    private static List<IChapterModel> chaptersParams;
    /**
     * Request code passed to startActivityForResult when enterPBRoom receives an Activity, so the
     * caller can match the result in onActivityResult.
     */
    public static final int REQUEST_CODE = 1001;
    private static HashMap<String, Integer> skinPackage;

    private static EnterPBRoomListener enterPBRoomListener;
    private static IFrameOperationListener iFrameOperationListener;
    private static OnBackPressedListener onBackPressedListener;
    private static OnPlaySwitchListener onPlaySwitchListener;
    private static OnShareListener onShareListener;
    private static OnProjectionScreenListener onProjectionScreenListener;
    private static OnBackgroundPlayListener onBackgroundPlayListener;
    private static OnPlayerReRequestListener onPlayerReRequestListener;

    public interface EnterPBRoomListener {
        PBConstants.PartnerType getPartnerType();
    }

    /**
     * Requires at least one of params or chaptersParams to be set. setChaptersParams sets both, so
     * either setter satisfies the check.
     */
    public static void enterPBRoom(Context context) {
        if (params == null && chaptersParams == null) {
            throw new RuntimeException("you must execute setParams or setChaptersParams before enterRoom");
        }
        if (context == null) {
            throw new RuntimeException("context can't be null");
        }
        Intent intent = new Intent(context, PlaybackActivity.class);
        // Stores the launch time in milliseconds under step0 in the PBActionStatistics singleton
        // before the activity starts.
        PBActionStatistics.getInstance().saveStep("step0", String.valueOf(System.currentTimeMillis()));
        // Only an Activity can receive a result. Any other context falls back to a plain start,
        // and REQUEST_CODE goes unused.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Stores the reference, not a copy, so later changes to the caller's list show here, and
     * release() will empty the caller's list.
     */
    public static void setParams(List<IVideoInfoParams> tempParams) {
        params = tempParams;
    }

    /**
     * Replaces params with a fresh flattened list and skips chapters whose lists are null or
     * empty. For chapters holding 2, 0 and 3 entries, params ends up with 5 entries in chapter
     * order. Passing null throws a NullPointerException from the loop, and any list set earlier
     * through setParams is discarded.
     */
    public static void setChaptersParams(List<IChapterModel> _chaptersParams) {
        chaptersParams = _chaptersParams;
        params = new ArrayList<>();
        for (IChapterModel model : chaptersParams) {
            if (model.getParamsLists() != null && model.getParamsLists().size() > 0) {
                params.addAll(model.getParamsLists());
            }
        }
    }

    public static EnterPBRoomListener getEnterRoomListener() {
        return enterPBRoomListener;
    }

    public static void setEnterPBRoomListener(EnterPBRoomListener enterPBRoomListener) {
        PlaybackSDKUI.enterPBRoomListener = enterPBRoomListener;
    }

    public static void setIFrameOperationListener(IFrameOperationListener _iFrameOperationListener) {
        iFrameOperationListener = _iFrameOperationListener;
    }

    public static IFrameOperationListener getIFrameOperationListener() {
        return iFrameOperationListener;
    }

    public static void setOnBackPressedListener(OnBackPressedListener _onBackPressedListener) {
        onBackPressedListener = _onBackPressedListener;
    }

    public static OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public static OnPlaySwitchListener getOnPlaySwitchListener() {
        return onPlaySwitchListener;
    }

    public static void setOnPlaySwitchListener(OnPlaySwitchListener onPlaySwitchListener) {
        PlaybackSDKUI.onPlaySwitchListener = onPlaySwitchListener;
    }

    public static void setOnShareListener(OnShareListener _onShareListener) {
        onShareListener = _onShareListener;
    }

    public static OnShareListener getOnShareListener() {
        return onShareListener;
    }

    public static OnProjectionScreenListener getOnProjectionScreenListener() {
        return onProjectionScreenListener;
    }

    public static void setOnProjectionScreenListener(OnProjectionScreenListener onProjectionScreenListener) {
        PlaybackSDKUI.onProjectionScreenListener = onProjectionScreenListener;
    }

    public static OnBackgroundPlayListener getOnBackgroundPlayListener() {
        return onBackgroundPlayListener;
    }

    public static OnPlayerReRequestListener getOnPlayerReRequestListener() {
        return onPlayerReRequestListener;
    }

    public static void setOnPlayerReRequestListener(OnPlayerReRequestListener onPlayerReRequestListener) {
        PlaybackSDKUI.onPlayerReRequestListener = onPlayerReRequestListener;
    }

    /**
     * The listener is handed to IjkPlayer's static setter and is not kept here, so release() does
     * not clear it.
     */
    public static void setOnDecodeListener(OnDecodeListener onDecodeListener) {
        IjkPlayer.setOnDecodeListener(onDecodeListener);
    }

    public static void setOnBackgroundPlayListener(OnBackgroundPlayListener _onBackgroundPlayListener) {
        onBackgroundPlayListener = _onBackgroundPlayListener;
    }

    public static List<IVideoInfoParams> getParams() {
        return params;
    }

    public static List<IChapterModel> getChaptersParams() {
        return chaptersParams;
    }

    public static HashMap<String, Integer> getSkinPackage() {
        return skinPackage;
    }

    /**
     * Empties the lists before dropping them. Because the setters keep the caller's references,
     * the caller's own lists are emptied too, and every getter here returns null afterward.
     */
    public static void release() {
        if (params != null) {
            params.clear();
            params = null;
        }
        if (chaptersParams != null) {
            chaptersParams.clear();
            chaptersParams = null;
        }
        if (skinPackage != null) {
            skinPackage.clear();
            skinPackage = null;
        }
        enterPBRoomListener = null;
        iFrameOperationListener = null;
        onBackPressedListener = null;
        onPlaySwitchListener = null;
        onShareListener = null;
        onProjectionScreenListener = null;
        onBackgroundPlayListener = null;
        onPlayerReRequestListener = null;
    }

    /**
     * Linear scan of params by entity number; params must be set, or the loop throws. The scan
     * returns null as soon as it meets an entry whose entity number is empty, so entries after
     * that one are never compared.
     */
    public static IVideoInfoParams getCurrParams(String EntityNumber) {
        for (IVideoInfoParams info : params) {
            if (TextUtils.isEmpty(info.getEntityNumber())) {
                return null;
            }
            if (info.getEntityNumber().equals(EntityNumber)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the chapter position of the first entry that matches entityNumber. With chapters
     * holding [a, b] and [c, d, e], d gives 1. An unmatched number or a null chaptersParams also
     * gives 0, the same result as a match in the first chapter.
     */
    public static int getGroupIndex(String entityNumber) {
        if (chaptersParams != null) {
            for (int i = 0; i < chaptersParams.size(); i++) {
                // The null check sits in the loop condition, so a chapter with no list is skipped
                // rather than dereferenced.
                for (int j = 0; chaptersParams.get(i).getParamsLists() != null && j < chaptersParams.get(i).getParamsLists().size(); j++) {
                    if (chaptersParams.get(i).getParamsLists().get(j).getEntityNumber().equals(entityNumber)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Runs the same search as getGroupIndex but returns the position within the chapter. In the
     * example above, d gives 1 and e gives 2, and an unmatched number gives 0.
     */
    public static int getChildIndex(String entityNumber) {
        if (chaptersParams != null) {
            for (int i = 0; i < chaptersParams.size(); i++) {
                for (int j = 0; chaptersParams.get(i).getParamsLists() != null && j < chaptersParams.get(i).getParamsLists().size(); j++) {
                    if (chaptersParams.get(i).getParamsLists().get(j).getEntityNumber().equals(entityNumber)) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Writes the environment into the player library's static PlayerConstants.PLAYER_ENV, so it
     * applies process-wide and release() does not reset it.
     */
    public static void initPlayerEnv(PlayerEnv playerEnv) {
        PlayerConstants.PLAYER_ENV = playerEnv;
    }
}
