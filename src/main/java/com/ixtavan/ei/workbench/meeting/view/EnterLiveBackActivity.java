/*
 * Hands one meeting recording to the playback SDK and then finishes itself. start puts the model
 * into the intent. onCreate reads it back and makes it the only entry of the video list, which
 * works because the model is an IVideoInfoParams. enterLiveBack then sets the SDK's list,
 * listeners, partner type and environment, and enters the playback room. Any exception along the
 * way shows a generic error toast and finishes.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtavan.ei.common.data.vo.MeetingPlaybackInfoModel;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.http.BackendEnv;
import com.ixtavan.ei.library.http.ENV_HOST;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.google.gson.m;
import com.zenberix.playback.PBConstants;
import com.zenberix.playback.ui.PlaybackSDKUI;
import com.zenberix.playback.ui.listener.DoPlaybackOperationListener;
import com.zenberix.playback.ui.listener.IFrameOperationListener;
import com.zenberix.playback.ui.listener.OnBackPressedListener;
import com.zenberix.playback.ui.listener.OnBackgroundPlayListener;
import com.zenberix.playback.ui.listener.OnPlaySwitchListener;
import com.zenberix.playback.ui.listener.OnProjectionScreenListener;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnterLiveBackActivity extends BaseActivity {
    private static final String TAG = EnterLiveBackActivity.class.getSimpleName();

    private List<IVideoInfoParams> videoInfoParamsList;
    private MeetingPlaybackInfoModel meetingPlaybackInfoModel;


    private static final String PLAY_BACK_MODEL = "play_back_model";

    /**
     * The model goes in as a Serializable extra under PLAY_BACK_MODEL, the same key onCreate
     * reads.
     */
    public static void start(Context context, MeetingPlaybackInfoModel meetingPlaybackInfoModel) {
        Intent intent = new Intent(context, EnterLiveBackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PLAY_BACK_MODEL, meetingPlaybackInfoModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_enter_liveback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the intent has no extras, this throws inside the try and ends in the toast
            // branch.
            meetingPlaybackInfoModel = (MeetingPlaybackInfoModel) getIntent().getExtras().getSerializable(PLAY_BACK_MODEL);
            videoInfoParamsList = new ArrayList<>();
            videoInfoParamsList.add(meetingPlaybackInfoModel);
            enterLiveBack();
            // The activity has no work of its own after the hand-off, so it finishes right away.
            finish();
        } catch (Exception e) {
            ToastUtils.showToast("未知错误");
            finish();
        }
    }


    /**
     * 进入视频回放业务
     */
    private void enterLiveBack() {
        //视频列表对象
        PlaybackSDKUI.setParams(videoInfoParamsList);

        //每个视频被用户切换回调
        PlaybackSDKUI.setOnPlaySwitchListener(new OnPlaySwitchListener() {
            @Override
            public void onSwitch(IVideoInfoParams params, int currentPosition) {
                //params 表示当前即将播放的数据，currentPosition表示 当前即将播放视频的index
            }
        });

        // The partner type is always HK, whatever model is played.
        PlaybackSDKUI.setEnterPBRoomListener(new PlaybackSDKUI.EnterPBRoomListener() {
            @Override
            public PBConstants.PartnerType getPartnerType() {
                //合作方类型
                return PBConstants.PartnerType.HK;
            }
        });

        //环境类型
        PlaybackSDKUI.initPlayerEnv(getPlayerEnv());

        //投屏设备点击回调
        PlaybackSDKUI.setOnProjectionScreenListener(new OnProjectionScreenListener() {
            @Override
            public BaseDialogFragment projectionScreenGuideIconClick(Context context, int type) {
                return null;
            }
        });

        //返回键回调
        PlaybackSDKUI.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public boolean onBackPressed(WeakReference<Context> contextRef, IVideoInfoParams params, int position) {
                return true;
            }
        });

        // Always reports that background playback is supported.
        PlaybackSDKUI.setOnBackgroundPlayListener(new OnBackgroundPlayListener() {
            @Override
            public boolean isSupportBackgroundPlay() {
                return true;
            }

        });

        //思考题回调
        PlaybackSDKUI.setIFrameOperationListener(new IFrameOperationListener() {
            @Override
            public BaseDialogFragment getIFrameFragment(m exerciseData, IVideoInfoParams videoInfoParams, WeakReference<DoPlaybackOperationListener> operationListener) {
                return null;
            }
        });

        // Called last, so the list, listeners and environment set above are already in place when
        // the room is entered.
        PlaybackSDKUI.enterPBRoom(this);
    }

    /**
     * Maps the backend host to a player environment: beta to BETA, prod to PROD, and any other
     * host to the TEST default.
     */
    private PlayerEnv getPlayerEnv() {
        PlayerEnv playerEnv = PlayerEnv.TEST;
        if (BackendEnv.getInstance().getHOST() == ENV_HOST.URL_HOST_BETA) {
            playerEnv = PlayerEnv.BETA;
        } else if (BackendEnv.getInstance().getHOST() == ENV_HOST.URL_HOST_PROD) {
            playerEnv = PlayerEnv.PROD;
        }
        return playerEnv;
    }
}
