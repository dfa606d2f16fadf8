/*
 * Runs the playback control overlay: it inflates the control layout, binds its widgets, and turns
 * taps into player requests (seek, play, pause) or component events (exit, snapshot,
 * next/previous, session), and opens dialog fragments for the catalog, dot list, speed, settings,
 * feedback and custom dots. Player events come back through onPlayerEvent and update the play
 * button, seek bar, time labels and prev/next buttons, while events raised by the dialogs arrive
 * through onComponentEvent. A main-looper Handler hides the bars automatically: showControl
 * schedules it, and hideControl and destroy cancel it. A network watcher registered on a player
 * event feeds netState, netType and lastState into handleNetChange, which uses isFirstIn to keep
 * the first report quiet. Dot lists are requested in initData when online, and reRequestAllDotList
 * requests them once more after a reconnect while isInit is still false.
 */
package com.zenberix.playback.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valravia.android.zenberix_basesdk.util.BitmapUtil;
import com.valravia.android.zenberix_basesdk.util.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.PermissionDialog;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_download.utils.StorageUtil;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.playback.controller.catalog.CatalogFragment;
import com.zenberix.playback.ui.component.controller.catalog.CatalogPresenter;
import com.zenberix.playback.controller.catalog.ExpandCatalogFragment;
import com.zenberix.playback.controller.customdot.PBCustomDotDialogFragment;
import com.zenberix.playback.ui.component.controller.customdot.PBCustomDotPresenter;
import com.zenberix.playback.donotdisturb.DoNotDisturb;
import com.zenberix.playback.dotlist.PBDotListFragment;
import com.zenberix.playback.dotlist.PBDotListPresenter;
import com.zenberix.playback.ui.dotmenu.DotMenuOptionsPresenter;
import com.zenberix.playback.dotmenu.DotOptionsMenuDialogFragment;
import com.zenberix.playback.feedback.FeedbackPresenter;
import com.zenberix.playback.feedback.PBFeedbackDialogFragment;
import com.zenberix.playback.feedback.keyboardinput.PBKeyboardInputDotDialogFragment;
import com.zenberix.playback.ui.feedback.keyboardinput.PBKeyboardInputPresenter;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.setting.SettingFragment;
import com.zenberix.playback.setting.SettingPresenter;
import com.zenberix.playback.speed.SpeedDialogFragment;
import com.zenberix.playback.ui.speed.SpeedPresenter;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.listener.OnSBStateChangeListener;
import com.zenberix.playback.ui.widget.custom.MultiStateSelector;
import com.zenberix.playback.util.AnimHelper;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.widget.custom.WzzbSeekBar;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.util.Utils;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.HashMap;
import java.util.List;

public class PBControllerComponent extends ControllerComponent {

    /**
     * Starts true, so the first hideControl really hides the bars; hideControl returns early once
     * this is false.
     */
    private boolean isShowControl = true;
    /**
     * True while the user drags the seek bar; updatePosition then skips moving the bar, so
     * playback ticks do not pull the thumb away from the finger.
     */
    private boolean isForbiddenPro = false;
    /**
     * Runs the delayed auto-hide on the main thread; destroy sets it to null, which is why every
     * use checks for null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by showControl, and removed again by hideControl and destroy.
     */
    private Runnable hideControlRunnable = () -> {
        hideControl();
    };
    /**
     * Updated by the eye-care component event and passed to the settings dialog as
     * is_open_eye_care.
     */
    private boolean isEyeCare;
    /**
     * Set through componentStatus and handed to the settings dialog as is_comment_lession.
     */
    private boolean currentCommentStatus;
    /**
     * Progress when the drag starts, reported with the release progress so statistics get both
     * ends of the seek.
     */
    private int lastProgress;
    private WzzbSeekBar mSeekBar;
    private TextView mCurrPosTv;
    private TextView mDurationTv;
    //倍速
    private TextView mRateTv;
    //截图
    private Bitmap snapShotBitmap;
    //课程切换
    private ImageView mPlayNextIv;
    private ImageView mPlayPreIv;
    //课程id选中
    private MultiStateSelector sessionSelector;
    private ImageView mPauseOrStartIv;
    //标点
    private ImageView mMarkPointIv;
    //退出标识
    private ImageView mExitIv;
    private ImageView mMoreMenuIv;
    private TextView mTitleTv;
    // 课程目录
    private TextView mCatalogTv;
    //知识点列表
    private TextView mDotListTv;
    // 截屏
    private ImageView mSnapshotIv;
    // 截屏 展示
    private ImageView mSnapshotShowIv;
    private RelativeLayout mSnapshotShowRl;
    //打标签title页签
    private RelativeLayout signContainer, signChildContainer;
    //log和控制信息View
    private Button mLogSwitch;
    /**
     * Becomes true once the dot lists have been requested; initData clears it first, and
     * reRequestAllDotList does nothing while it is true.
     */
    private boolean isInit = false;
    /**
     * True until handleNetChange finishes its first run, and set again whenever the watcher is
     * registered anew, so the first network report shows no lost or restored toast.
     */
    private boolean isFirstIn = true;
    // 控制锁
    private ImageView mControlLock;
    /**
     * When true, showControl and the data-reload event keep the catalog entry hidden.
     */
    private boolean unEnableCatalog = false;

    /**
     * Flipped on each switch-chat event and passed to the settings dialog as is_open_chat.
     */
    private boolean isShowChatControl;
    private RelativeLayout topContainer, rightContainer, leftContainer, controlContainer,
            centerContainer;

    private LinearLayout bottomContainer;
    private TextView dotSignType;
    private TextView dotSignState;
    /**
     * Created lazily in initData; doNotDisturb relies on initData having run before the setting
     * event arrives.
     */
    private DoNotDisturb mDoNotDisturb;
    private boolean unEnableNotDisturb;
    private boolean unEnableNotScreenCast;

    private CommonDialog netWorkUnKnowDialog;
    /**
     * Holds the last mobile-data prompt, so a later CONNECTED report can dismiss it before a new
     * one may be shown.
     */
    private CommonDialog netWorkChangeDialog;
    private boolean isStartIFrame;

    /**
     * Kept so saveKeyBoardInput can send typed text back to the open feedback dialog.
     */
    private PBFeedbackDialogFragment feedbackDialogFragment;
    /**
     * Static, so it is shared by every instance: it maps a course number to the rate last chosen
     * for it and is written by the rate event.
     */
    public static HashMap<String, Float> videoSpeedCourseNumber = new HashMap<>();

    public PBControllerComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated without a parent, so the root element's own layout_ attributes are dropped and
        // sizing comes from the container that adds the view.
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_control, null, false);
    }

    /**
     * 初始化控制层中的各个View
     */
    @Override
    protected void onInitView() {
        mSeekBar = findViewById(R.id.bottom_control_seekbar);
        mCurrPosTv = findViewById(R.id.bottom_control_current_pos_tv);
        mDurationTv = findViewById(R.id.bottom_control_duration_tv);
        mRateTv = findViewById(R.id.bottom_control_speed);
        mPlayNextIv = findViewById(R.id.bottom_control_next_btn);
        mPlayPreIv = findViewById(R.id.bottom_control_pre_btn);
        sessionSelector = findViewById(R.id.bottom_control_multi_state_selector);
        mPauseOrStartIv = findViewById(R.id.bottom_control_play_btn);
        mMarkPointIv = findViewById(R.id.right_control_mark_point);
        mExitIv = findViewById(R.id.top_control_back);
        mTitleTv = findViewById(R.id.top_control_title);
        mCatalogTv = findViewById(R.id.top_control_catalog);
        mDotListTv = findViewById(R.id.top_control_dot);
        mMoreMenuIv = findViewById(R.id.top_control_menu);
        topContainer = findViewById(R.id.control_top_container);
        signContainer = findViewById(R.id.control_sign_container);
        signChildContainer = findViewById(R.id.dot_sign_rl);
        dotSignType = findViewById(R.id.dot_sign_type);
        dotSignState = findViewById(R.id.dot_sign_state);
        bottomContainer = findViewById(R.id.control_bottom_container);
        leftContainer = findViewById(R.id.control_left_container);
        mControlLock = findViewById(R.id.left_control_lock);
        rightContainer = findViewById(R.id.control_right_container);
        controlContainer = findViewById(R.id.control_container);
        mSnapshotIv = findViewById(R.id.right_control_snapshot);
        centerContainer = findViewById(R.id.control_center_container);
        mSnapshotShowIv = findViewById(R.id.center_snapshot_iv);
        mSnapshotShowRl = findViewById(R.id.center_snapshot_rl);
        mLogSwitch = findViewById(R.id.right_control_log);
        // The lock starts unselected, which means the bars are unlocked and the first tap on it
        // calls lockControl.
        mControlLock.setSelected(false);
        // The log switch appears only when the player environment is something other than PROD.
        if (PlayerConstants.PLAYER_ENV == PlayerEnv.PROD) {
            mLogSwitch.setVisibility(View.GONE);
        } else {
            mLogSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInitListeners() {
        // Without a connection it only shows a toast; otherwise the bars are hidden first so the
        // dot list opens over a clear screen, and then the click is reported.
        mDotListTv.setOnClickListener((View v) -> {
            if (!isNetworkConnected(getContext()) ) {
                showToast(getContext().getResources().getString(R.string.lost_network_click_tip));
                return;
            }
            hideControl();
            showPBDotListDialog();
            PBActionStatistics.getInstance().onClickReport(getContext(), "4516469756422144");
        });
        // The log view is owned elsewhere; this button only raises the show-log event with an
        // empty bundle.
        mLogSwitch.setOnClickListener((View v) -> {
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_DISPATCH_SHOW_LOG,
                    BundlePool.obtain());
        });
        mSeekBar.setOnMarkPointSeekBarChangeListener(new OnSBStateChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Freezes updatePosition's progress writes until the finger lifts.
                isForbiddenPro = true;
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is requested only on release, so dragging alone never moves playback.
                isForbiddenPro = false;
                // Any open dot label is hidden because its position no longer matches the new
                // progress.
                signContainer.setVisibility(View.GONE);
                requestSeek(BundlePool.obtain(seekBar.getProgress()));
                PBActionStatistics.getInstance().touchToSeekReport(lastProgress, seekBar.getProgress());
            }
        });
        mSeekBar.setOnPointClickListener((index, pos, model) -> {
            // Uses the netState cached from the network watcher rather than querying the system,
            // so it reflects the last reported change.
            if ( netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
                showToast(getContext().getResources().getString(R.string.lost_network_click_tip));
                return;
            }
            signContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signChildContainer.getLayoutParams();
            // Centres a 132 dp label on the tapped point; for example, at density 3 the label is
            // 396 px, so a tap at 300 px gives 300 - 198 = 102.
            int left = ((int) pos - DisplayUtils.dip2px(getContext(), 132) / 2);
            // Clamps at the left edge, so a tap at 100 px (100 - 198 = -98) puts the label at 0.
            left = Math.max(left, 0);

            // Clamps at the right edge: with mWidth 1080 and left 700, 700 + 396 >= 1080, so left
            // becomes 1080 - 396 = 684.
            left = left + DisplayUtils.dip2px(getContext(), 132) >= mWidth ?
                    (int) (mWidth - DisplayUtils.dip2px(getContext(), 132)) :
                    left;
            layoutParams.leftMargin = left;
            signChildContainer.setLayoutParams(layoutParams);
            // getDotTypeRes chooses the background from the dot type; unknown types give 0 as the
            // resource.
            signChildContainer.setBackgroundResource(getDotTypeRes(model.type));
            // The dot's second value is stored in the tag, and the label's click listener reads it
            // to seek.
            signChildContainer.setTag(model.second);
            dotSignType.setText(model.title);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4987813660026880");
        });

        mRateTv.setOnClickListener((View v) -> {
            hideControl();
            // Reads the rate that the set-rate event put in the tag, turns its text back into a
            // float, and uses 0 when that text is empty.
            requestChangeRate(!TextUtils.isEmpty(mRateTv.getTag().toString()) ?
                    Float.parseFloat(mRateTv.getTag().toString()) : 0);
        });
        mMarkPointIv.setOnClickListener((View v) -> {
            if (!isNetworkConnected(getContext())) {
                showToast(getContext().getResources().getString(R.string.lost_network_click_tip));
                return;
            }
            // Nothing opens until custom info exists, because the dot menu works on the current
            // entity.
            if (statusGetter.getCustomInfo()  != null) {
                hideControl();
                DotOptionsMenuDialogFragment menuFragment = DotOptionsMenuDialogFragment.newInstance();
                Bundle bundle = BundlePool.obtain();
                bundle.putFloat("float_arg1", mHeight);
                // The dialog width sits a quarter of the way into the usable width; with mWidth
                // 2000 and mProfiledWidth 100 it is (2000 - 200) / 4 + 100 = 550.
                bundle.putFloat("float_arg2", (float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth);
                menuFragment.setArguments(bundle);
                DotMenuOptionsPresenter presenter = new DotMenuOptionsPresenter(menuFragment);
                bindVP(menuFragment, presenter);
                showDialogFragment(getContext(), menuFragment);
                PBActionStatistics.getInstance().clickToShowDotOption();
                PBActionStatistics.getInstance().onClickReport(getContext(), "50461936");
            }
        });
        mPauseOrStartIv.setOnClickListener((View v) -> {
            playOrPause();
        });
        mExitIv.setOnClickListener((View v) -> {
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT,
                    BundlePool.obtain());
        });
        //课程详情目录
        mCatalogTv.setOnClickListener((View v) -> {
            hideControl();
            //兼容新老的课程模式，如果得到章节列表模式。去章节列表
            if (ZenbeRixPlayBackEngine.getInstance().getChaptersParams() != null) {
                ExpandCatalogFragment catalogFragment = ExpandCatalogFragment.newInstance();
                Bundle bundle = BundlePool.obtain();
                bundle.putFloat("float_arg1", mHeight);
                bundle.putFloat("float_arg2", (float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth);
                bundle.putString("string_data", getEntityNumber());
                bundle.putInt("int_arg1", ZenbeRixPlayBackEngine.getInstance().getGroupIndex(getEntityNumber()));
                bundle.putInt("int_arg2", ZenbeRixPlayBackEngine.getInstance().getChildIndex(getEntityNumber()));
                catalogFragment.setArguments(bundle);
                catalogFragment.setChapterData(ZenbeRixPlayBackEngine.getInstance().getChaptersParams());
                // The catalog receives the netState at the moment it opens; later changes are not
                // pushed to it from here.
                catalogFragment.setNetState(netState);
                CatalogPresenter presenter = new CatalogPresenter(catalogFragment);
                bindVP(catalogFragment, presenter);
                showDialogFragment(getContext(), catalogFragment);
            } else {
                CatalogFragment catalogFragment = CatalogFragment.newInstance();
                Bundle bundle = BundlePool.obtain();
                bundle.putFloat("float_arg1", mHeight);
                bundle.putFloat("float_arg2", (float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth);
                bundle.putString("string_data", getEntityNumber());
                catalogFragment.setArguments(bundle);
                catalogFragment.setData(ZenbeRixPlayBackEngine.getInstance().getParams());
                catalogFragment.setNetState(netState);
                CatalogPresenter presenter = new CatalogPresenter(catalogFragment);
                bindVP(catalogFragment, presenter);
                showDialogFragment(getContext(), catalogFragment);
            }
            PBActionStatistics.getInstance().clickToCourseList();
        });

        mMoreMenuIv.setOnClickListener((View v) -> {
            hideControl();
            // A new settings fragment is built on every tap and gets this component as its menu
            // listener, so its choices come back through the overridden menu callbacks and
            // component events.
            SettingFragment settingFragment = new SettingFragment();
            settingFragment.setPlayerStatusGetter(statusGetter);
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_arg1", mHeight);
            bundle.putFloat("float_arg2", (float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth);
            boolean isInformationVideo = false;
            if (statusGetter != null && statusGetter.getCustomInfo() != null) {
                isInformationVideo = statusGetter.getCustomInfo().isInformationVideo;
            }
            // Projection and feedback entries are always offered, share and mark-dot never; the
            // rest mirror this component's current fields.
            bundle.putBoolean("projection_screen",  true);
            bundle.putBoolean("menu_share",  false);
            bundle.putBoolean("menu_feedback", true);
            bundle.putBoolean("menu_markdot", false);
            bundle.putBoolean("is_open_eye_care",  isEyeCare);
            bundle.putBoolean("is_comment_lession",  currentCommentStatus);
            bundle.putBoolean("is_open_chat",  isShowChatControl);
            bundle.putBoolean("un_enable_not_disturb",  unEnableNotDisturb);
            bundle.putBoolean("un_enable_cast",  unEnableNotScreenCast);
            settingFragment.setArguments(bundle);
            settingFragment.setMenuActionListener(this);
            SettingPresenter settingPresenter = new SettingPresenter(settingFragment);
            bindVP(settingFragment, settingPresenter);
            showDialogFragment(getContext(), settingFragment);
        });

        sessionSelector.setOnItemClickListener((View v) -> {
            // The tapped view's tag is the session id that initSessions put there, and it is
            // forwarded as the session to play.
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SESSION,
                    BundlePool.obtain((String) v.getTag()));
        });
        mSnapshotIv.setOnClickListener((View v) -> {
            hideControl();
            // Only the request is sent here; the bitmap comes back later through
            // onTakeSnapshotResult.
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT,
                    BundlePool.obtain());
        });
        //播放下一个实体
        mPlayNextIv.setOnClickListener((View v) -> {
            // The loading component is added before the play-next request, so it is in place while
            // the next entity loads.
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT,
                    bundle);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_NEXT, BundlePool.obtain());
            PBActionStatistics.getInstance().onClickReport(getContext(), "4988741308344320");
        });
        mPlayPreIv.setOnClickListener((View v) -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT,
                    bundle);
            // Unlike play-next, which gets an empty bundle, play-previous is sent with a null
            // bundle.
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_PRE,
                    null);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4988740291094528");
        });
        mControlLock.setOnClickListener((View v) -> {
            // lockControl or unLockControl runs against the old selection state, and the state is
            // flipped afterwards; showControl reads it to decide whether the bars come back.
            if (mControlLock.isSelected()) {
                unLockControl();
            } else {
                lockControl();
            }
            mControlLock.setSelected(!mControlLock.isSelected());
        });
        signChildContainer.setOnClickListener((View v) -> {
            // Seeks three units before the dot's stored second and never below 0: a tag of 10
            // gives 7, a tag of 2 gives 0.
            requestSeek(BundlePool.obtain(Math.max((int) signChildContainer.getTag() - 3, 0)));
            signContainer.setVisibility(View.GONE);
            // Called after the label is hidden and the seek requested, so the bar's own marker
            // state follows the jump.
            mSeekBar.setPosition();
        });
        centerContainer.setOnClickListener((View v) -> {
            centerContainer.setVisibility(View.GONE);
            // The preview is hidden and the reference dropped; the bitmap itself is not recycled
            // here.
            if ( snapShotBitmap != null && !snapShotBitmap.isRecycled()) {
                snapShotBitmap = null;
            }
        });
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void handleNetChange() {
        // Network callbacks can come after the activity is gone, so on API 17 and later a
        // destroyed activity ends the handling at once.
        if (getContext() instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) getContext()).isDestroyed()) {
                    return;
                }
            }
        }
        // Offline content keeps playing without a connection, so it only gets toasts, and nothing
        // at all on the first report.
        if (statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isOffline) {
            if (!isFirstIn) {
                if ( netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
                    showToast(getContext().getResources().getString(R.string.lost_network));
                } else if (netState == NetworkInfo.State.CONNECTED) {
                    // Only a CONNECTED report right after DISCONNECTED counts as a reconnect; it
                    // also retries the dot lists, which does nothing if initData already requested
                    // them.
                    if (lastState == NetworkInfo.State.DISCONNECTED) {
                        showToast(getContext().getResources().getString(R.string.connect_network));
                        reRequestAllDotList();
                    }
                }
            }
        }
        // Online content needs the stream, so it gets the lost toast and, on connect, the
        // mobile-data check.
        if (statusGetter.getCustomInfo() != null && !statusGetter.getCustomInfo().isOffline) {
            if ( netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
                if (!isFirstIn) {
                    showToast(getContext().getResources().getString(R.string.lost_network));
                }
            } else if (netState == NetworkInfo.State.CONNECTED) {
                // An earlier mobile-data prompt is dismissed first, so a switch back to Wi-Fi
                // closes it and a new mobile report never stacks two prompts.
                if (netWorkChangeDialog != null && netWorkChangeDialog.isShowing()) {
                    netWorkChangeDialog.dismiss();
                }
                // On a mobile or mobile-DUN network, playback pauses and a prompt that cannot be
                // cancelled shows the remaining video size.
                if ((netType == ConnectivityManager.TYPE_MOBILE ||  netType == ConnectivityManager.TYPE_MOBILE_DUN)
                        && statusGetter.getCustomInfo() != null && !statusGetter.getCustomInfo().isOffline) {
                    requestPause(BundlePool.obtain());
                    CommonDialog dialog = CommonDialog.getInstance(getContext())
                            .title(getContext().getResources().getString(R.string.liveback_network_mobile_tip_title))
                            .content(String.format(getContext().getResources().getString(R.string.liveback_network_mobile_tip_content), StorageUtil.formatFileSizeUnit(statusGetter.getSurplusVideoSize())))
                            .positiveText(getContext().getResources().getString(R.string.liveback_network_mobile_tip_ok))
                            .negativeText(getContext().getResources().getString(R.string.liveback_network_mobile_tip_cancel))
                            .cancelAble(false)
                            .setAlertListener(new CommonDialog.AlertListener() {

                                @Override
                                public void cancel() {
                                    // Declining exits the player, with bool_data true in the exit
                                    // bundle.
                                    Bundle bundle = BundlePool.obtain();
                                    bundle.putBoolean("bool_data", true);
                                    notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT,
                                            bundle);
                                }

                                @Override
                                public void ok() {
                                    // Accepting resumes playback.
                                    requestPlay(BundlePool.obtain());
                                }
                            });
                    netWorkChangeDialog = dialog;
                    dialog.show();
                } else {
                    // On other connected networks, a toast appears only when this is a reconnect
                    // and not the first report.
                    if (!isFirstIn && lastState == NetworkInfo.State.DISCONNECTED) {
                        showToast(getContext().getResources().getString(R.string.connect_network));
                    }
                }
            }
        }
        // Cleared at the end, so only the first report after the watcher is registered stays
        // quiet.
        isFirstIn = false;
    }

    /**
     * Uses the cached netState; a DISCONNECTED or UNKNOWN state shows a toast and returns false.
     */
    private boolean checkNetWork() {
        if ( netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
            UIToastUtil.getInstance().showToast(getContext(), "网络连接不可用，请检查");
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {
        // Cleared before super.initData so a reconnect can fill the dot lists if the request below
        // is skipped for lack of network.
        isInit = false;
        super.initData();

        if (statusGetter.getCustomInfo()   != null) {
            mTitleTv.setText(statusGetter.getCustomInfo() .title);
        }
        if (mDoNotDisturb == null) {
            mDoNotDisturb = new DoNotDisturb(getContext());
        }

        // Dot lists are requested only when online; question dots are added just for entity type
        // "2", and teacher dots for any type.
        if (PBControllerComponent.this.isNetworkConnected(getContext())) {
            if (statusGetter != null && statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().entityType.equals("2")) {
                String vid = statusGetter.getCustomInfo().videoId;
                HashMap<String, String> params = new HashMap<>();
                params.put("vid", vid);
                params.put("cellClazzNumber", statusGetter.getCustomInfo().courseNumber);
                getVideoQuestionDotList(params);
            }
            getTeaDotList();
            // Set only on this online path, so offline starts leave reconnects to request the
            // lists.
            isInit = true;
        }
        // Information videos hide the catalog, snapshot and mark buttons.
        if (statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isInformationVideo) {
            mCatalogTv.setVisibility(View.GONE);
            mSnapshotIv.setVisibility(View.GONE);
            mMarkPointIv.setVisibility(View.GONE);
        }
    }

    protected void getTeaDotList() {
        if (statusGetter != null && statusGetter.getCustomInfo() != null) {
            String entityType = statusGetter.getCustomInfo().entityType;
            // Type "2" is keyed by video id and every other type by room number; type "3", for
            // example, sends curRoomNumber with entity_type "1".
            String entityNum = entityType.equals("2") ? statusGetter.getCustomInfo().videoId : statusGetter.getCustomInfo().curRoomNumber;
            HashMap<String, String> params = new HashMap<>();
            params.put("entity_number", entityNum);
            // Any type other than "2" is sent as "1".
            params.put("entity_type", entityType.equals("2") ? "2" : "1");
            params.put("session_id", statusGetter.getCustomInfo().sessionId);
            params.put("app_version", Utils.getAppVersion(getContext()));
            params.put("is_zplan","1");
            getHKTeaDotList(params);
        }
    }

    @Override
    protected void reRequestAllDotList() {
        // Skipped once initData or an earlier call has already requested the lists, so repeated
        // reconnects request them only once.
        if (isInit)
            return;
        super.reRequestAllDotList();
        if (statusGetter != null && statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().entityType.equals("2")) {
            String vid = statusGetter.getCustomInfo().videoId;
            HashMap<String, String> params = new HashMap<>();
            params.put("vid", vid);
            params.put("cellClazzNumber", statusGetter.getCustomInfo().courseNumber);
            getVideoQuestionDotList(params);
        }
        getTeaDotList();
        isInit = true;
    }

    private void hideOrShowControl() {
        // Toggles on the single-tap gesture, using isShowControl rather than the views' own
        // visibility.
        if (!isShowControl) {
            showControl();
        } else {
            hideControl();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onComponentEvent(int key, Bundle bundle) {
        // The base class handles the event first; this switch only adds the overlay's own
        // reactions.
        super.onComponentEvent(key, bundle);
        switch (key) {
            case UIEventKey.CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK: {
                hideOrShowControl();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_EYE_CARE_STATUS_CHANGE: {
                isEyeCare = bundle.getBoolean("bool_data");
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER: {
                showControl();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_RATE: {
                // The rate is stored under the current course number before the controls are shown
                // again, so a later lookup by course can restore it.
                float rate = bundle.getFloat("float_data");
                requestRate(bundle);
                if (statusGetter.getCustomInfo() != null) {
                    videoSpeedCourseNumber.put(statusGetter.getCustomInfo().courseNumber, rate);
                }
                showControl();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SET_RATE: {
                // The tag keeps the float for the rate button's next tap, and the label gets an
                // "x" suffix: 1.5f becomes "1.5x".
                mRateTv.setTag(bundle.getFloat("float_data"));
                mRateTv.setText(String.valueOf(bundle.getFloat("float_data")) + "x");
                PBActionStatistics.getInstance().clickToSpeedUpReport(mRateTv.getText().toString());
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_SHARE: {
                navigateToShare();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK: {
                requestFeedBack();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_MARK_DOT_LIST: {
                showPBDotListDialog();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT:{
                // Despite their names, int_arg1 carries the InputType and int_arg2 the text.
                showFeedBackInput((LPConstants.InputType) bundle.getSerializable("int_arg1"),bundle.getString("int_arg2"));
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT:{
                // Uses the same keys as the input event, so the typed text returns to the feedback
                // dialog that asked for it.
                saveKeyBoardInput((LPConstants.InputType) bundle.getSerializable("int_arg1"),bundle.getString("int_arg2"));
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE: {
                // Relies on mDoNotDisturb, which initData creates.
                doNotDisturb(getContext(), bundle.getBoolean("bool_data_1"));
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_CHAT: {
                updateChatOpenStatus();
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_MARK_DOT: {
                requestMarkDot(bundle);
                break;
            }
            case UIEventKey.CUSTOM_CODE_REQUEST_CUSTOM_DOT: {
                showCustomOption();
                break;
            }
        }
    }

    @Override
    public void onPlayerEvent(int key, Bundle bundle) {
        // The base class sees the event first; this switch only changes the overlay.
        super.onPlayerEvent(key, bundle);
        switch (key) {
            case -99031: {
                // Only STATE_STARTED and STATE_PAUSED change the button and report; every other
                // status leaves it as is.
                PlayerStatus playerStatus = (PlayerStatus) bundle.getSerializable("serializable_data");
                if (playerStatus == PlayerStatus.STATE_STARTED) {
                    mPauseOrStartIv.setBackgroundResource(R.drawable.wzzb_bottom_control_pause);
                    PBActionStatistics.getInstance().clickToPlayReport();
                } else if (playerStatus == PlayerStatus.STATE_PAUSED) {
                    mPauseOrStartIv.setBackgroundResource(R.drawable.wzzb_bottom_control_play);
                    PBActionStatistics.getInstance().clickToPauseReport();
                }
                break;
            }
            case -99019: {
                // int_arg1 is the current position and int_arg2 the duration, both passed straight
                // to updatePosition.
                updatePosition(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                break;
            }
            case -99018: {
                showControl();
                break;
            }
            case UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE: {
                // The tag on rightContainer is true only for entity type "1", and showControl and
                // unLockControl then keep that container hidden.
                if ("1".equals(bundle.getString("string_data"))) {
                    rightContainer.setTag(true);
                } else {
                    rightContainer.setTag(false);
                }

                break;
            }
            case UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CURRENT:
                playSwitch(bundle);
                break;
            case UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_PRE: {
                mPlayPreIv.setVisibility(View.GONE);
                mPlayNextIv.setVisibility(View.VISIBLE);
                // When the engine holds only one entry, both buttons are hidden, whatever the end
                // position.
                if (ZenbeRixPlayBackEngine.getInstance().getParams().size() == 1) {
                    mPlayPreIv.setVisibility(View.GONE);
                    mPlayNextIv.setVisibility(View.GONE);
                }
                break;
            }
            case UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CENTER: {
                mPlayPreIv.setVisibility(View.VISIBLE);
                mPlayNextIv.setVisibility(View.VISIBLE);
                break;
            }
            case UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT: {
                mPlayNextIv.setVisibility(View.GONE);
                mPlayPreIv.setVisibility(View.VISIBLE);
                if (ZenbeRixPlayBackEngine.getInstance().getParams().size() == 1) {
                    mPlayPreIv.setVisibility(View.GONE);
                    mPlayNextIv.setVisibility(View.GONE);
                }
                break;
            }
            case -99055:
                // The watcher is released and registered again, and isFirstIn is reset, so its
                // first report of the new registration stays quiet.
                isFirstIn = true;
                NetWatchUtil.getInstance().release();
                // The order matters: netState is written before handleNetChange, and lastState
                // only after, so handleNetChange compares the new state with the previous one.
                NetWatchUtil.getInstance().netWatch(getContext(), (type, state) -> {
                    netState = state;
                    netType = type;
                    handleNetChange();
                    lastState = netState;
                });

                // Offline content also raises the network-tip event as soon as the watcher is
                // registered.
                if (statusGetter.getCustomInfo() != null && statusGetter.getCustomInfo().isOffline) {
                    notifyComponentEvent(UIEventKey.CUSTOM_CODE_SHOW_NET_TIP, BundlePool.obtain());
                }

                break;
            case UIEventKey.CUSTOM_CODE_DATA_RELOAD_OVER: {
                // Once data has reloaded, the catalog shows unless disabled, and the seek bar's
                // dot points are revealed.
                if (!unEnableCatalog) {
                    mCatalogTv.setVisibility(View.VISIBLE);
                }
                isStartIFrame = true;
                mSeekBar.showPoint();
                break;
            }
        }
    }

    private void playSwitch(Bundle bundle) {
        // The new entity number is set before releasing the old data, then the old dots are
        // cleared from the seek bar.
        setEntityNumber(bundle.getString("string_data"));
        releaseData();
        mSeekBar.clearAllDot();
    }

    @Override
    public void initSessions(List<PBSession> sessions) {
        // The selector is shown only for more than one session; a null or single-session list
        // hides it.
        if (sessions != null && sessions.size() > 1) {
            sessionSelector.setVisibility(View.VISIBLE);
            sessionSelector.removeAllViews();
            // Stays "0" if no session is flagged; when several are flagged, the last one wins.
            String selected= "0";
            // The loop stops at the first null entry, so sessions after it are never shown.
            for (int i = 0; (i < sessions.size() && sessions.get(i) != null); i += 1) {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTag(sessions.get(i).sessionId);
                // Session ids "0", "1" and "2" get a label; any other id gets empty text.
                textView.setText(findSessionText(sessions.get(i).sessionId));
                textView.setPadding(20, 10, 20, 10);
                sessionSelector.addViewToContent(textView);
                if (sessions.get(i).isSelected) {
                    selected = sessions.get(i).sessionId;
                }
            }
            sessionSelector.setSelectBg(selected);
        } else {
            sessionSelector.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyStuDotList(List<PBDotModel> stu) {
        super.notifyStuDotList(stu);
    }

    @Override
    public void notifyTeaDotList(List<PBDotModel> tea) {
        super.notifyTeaDotList(tea);
        // Only the teacher list is drawn on the seek bar; the student list is left to the base
        // class.
        mSeekBar.invalidateMarkPoint(tea);
    }

    private void showToast(String msg) {
        UIToastUtil.getInstance().showToast(getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onTakeSnapshotResult(Bitmap bitmap) {
        super.onTakeSnapshotResult(bitmap);
        // A null bitmap means the capture failed, so a toast appears and nothing is saved.
        if (bitmap == null) {
            UIToastUtil.getInstance().showToast(getContext(), "截图失败，请重试");
            return;
        }

        String type;
        if (statusGetter.getCustomInfo()    != null) {
            type = statusGetter.getCustomInfo().entityType;
        } else {
            type = "";
        }

        if (!TextUtils.isEmpty(type)) {
            // Type "3" keeps the left three quarters of the frame; integer division comes first,
            // so a width of 1921 gives 1921 / 4 * 3 = 1440.
            if (type.equals("3")) {
                snapShotBitmap = BitmapUtil.cropBitmap(bitmap, 0, 0, bitmap.getWidth() / 4 * 3, bitmap.getHeight());
            } else {
                snapShotBitmap = bitmap;
            }
        }
        // Without storage permission, an explanation dialog comes first; its OK asks for the
        // permission with code 2001.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Dialog dialog = PermissionDialog.getInstance(getContext())
                    .title("温馨提示")
                    .content("使用快速截屏功能保存截图至相册，示例应用需要申请访问媒体内容和文件，是否继续？")
                    .positiveText("继续")
                    .negativeText("取消")
                    .cancelAble(true)
                    .setAlertListener(new PermissionDialog.AlertListener() {
                        @Override
                        public void ok() {
                            // If the permission is granted at once the snapshot is saved here;
                            // otherwise the result arrives through disposePermission with the same
                            // code.
                            if (requestSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2001)) {
                                saveSnapshot();
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });

            dialog.show();
        } else {
            saveSnapshot();
        }
    }

    private void saveSnapshot() {
        // The preview appears with an enter animation and hides again after 2000 ms, while the
        // image is saved at once.
        centerContainer.setVisibility(View.VISIBLE);
        mSnapshotShowIv.setImageBitmap(snapShotBitmap);
        AnimHelper.centerEnter(getContext(), mSnapshotShowRl);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            centerContainer.setVisibility(View.GONE);
        }, 2000);
        // The context is cast to Activity for saving; the JPEG result decides which toast appears.
        if (BitmapUtil.saveImage((Activity) getContext(), "exampleapp", snapShotBitmap, Bitmap.CompressFormat.JPEG)) {
            UIToastUtil.getInstance().showToast(getContext(), "截图成功，已保存至相册");
        } else {
            UIToastUtil.getInstance().showToast(getContext(), "截图失败，请重试");
        }
    }

    private String findSessionText(String vt) {
        String text = "";
        switch (vt) {
            case "0":
                text = "课中";
                break;
            case "1":
                text = "课前";
                break;
            case "2":
                text = "课后";
                break;
            default:
                break;
        }
        return text;
    }

    private int getDotTypeRes(String type) {
        // Several dot types share one background; the empty type gets its own, and any other value
        // returns 0.
        switch (type) {
            case "104":
            case "1000":
            case "107":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_three;
            case "109":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_four;
            case "101":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_one;
            case "":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_two;
            default:
                return 0;
        }
    }

    /**
     * 刷新播放组件位置
     */
    private void updatePosition(int currentPosition, int duration) {
        // While the user drags, only the time labels update; the dot marks and progress stay where
        // the finger put them.
        if (!isForbiddenPro) {
            // 更新标点的位置
            mSeekBar.setMarkProgress(duration);
            //更新播放器进度条位置
            mSeekBar.setProgress(currentPosition);
        }
        mCurrPosTv.setText(VideoUtils.formatDuration(currentPosition));
        mDurationTv.setText(VideoUtils.formatDuration(duration));
        // Checked on every position tick; when a dot is due, all open dialogs close before the
        // iFrame event is raised with that dot.
        PBDotModel iFrameDot = checkIFrame(currentPosition);
        if (iFrameDot != null) {
            closeAllDialogFragments();
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("serializable_data", iFrameDot);
            requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION, bundle);
        }
    }

    @Override
    public void showProjectionScreenDialog(Bundle bundle) {
        requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_PROJECTION_SCREEN,  bundle);
    }

    /**
     * 知识点列表
     */
    private void showPBDotListDialog() {
        PBDotListFragment reviewIndexFragment = PBDotListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("SHNAPSHOT_PRE_FIX", getSnapShotPrefix());
        // Same width rule as the other dialogs, cast to int because the fragment reads an int.
        bundle.putInt("profiled_screen_dialog_width", (int) ((float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth));
        reviewIndexFragment.setArguments(bundle);
        PBDotListPresenter reviewIndexPresenter = new PBDotListPresenter(reviewIndexFragment);
        bindVP(reviewIndexFragment, reviewIndexPresenter);
        showDialogFragment(getContext(), reviewIndexFragment);
    }

    /**
     * 跳转分享
     */
    private void navigateToShare() {
        // Sharing is left to the event's receiver, and the event carries no bundle.
        requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_SHARE, null);
    }

    /**
     * 跳转反馈
     */
    private void requestFeedBack() {
        // A new feedback fragment replaces the field on each request, so saveKeyBoardInput always
        // writes to the latest one.
        feedbackDialogFragment = new PBFeedbackDialogFragment(statusGetter);
        FeedbackPresenter feedbackPresenter = new FeedbackPresenter(feedbackDialogFragment);
        feedbackPresenter.setRouter(this);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("profiled_screen_dialog_width", (int) ((float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth));
        feedbackDialogFragment.setArguments(bundle);
        bindVP(feedbackDialogFragment, feedbackPresenter);
        showDialogFragment(getContext(), feedbackDialogFragment);
    }

    private void saveKeyBoardInput(LPConstants.InputType type, String text) {
        // Only phone and more-info inputs are returned, and only while the feedback fragment is
        // still added.
        if (type == LPConstants.InputType.FeedBack_Phone || type == LPConstants.InputType.FeedBack_More){
            if (feedbackDialogFragment != null && feedbackDialogFragment.isAdded()) {
                feedbackDialogFragment.saveInput(text, type);
            }
        }
    }


    /**
     * 请求弹框选择倍速
     */
    private void requestChangeRate(float rate) {
        SpeedDialogFragment speedDialogFragment = new SpeedDialogFragment();
        Bundle bundle = new Bundle();
        // The current rate is passed as now_speed so the dialog can mark it.
        bundle.putFloat("now_speed", rate);
        bundle.putInt("profiled_screen_dialog_width", (int) ((float) (mWidth - 2 * mProfiledWidth) / 4 + mProfiledWidth));
        speedDialogFragment.setArguments(bundle);
        SpeedPresenter speedPresenter = new SpeedPresenter(speedDialogFragment);
        bindVP(speedDialogFragment, speedPresenter);
        showDialogFragment(getContext(), speedDialogFragment);
    }

    private void doNotDisturb(Context context, boolean enabled) {
        // Passes the context through to the helper created in initData.
        mDoNotDisturb.doNotDisturbMode(context, enabled);
    }

    private void updateChatOpenStatus() {
        // Flips on every switch-chat event and does not read the status that setChatControl sent.
        isShowChatControl = !isShowChatControl;
    }

    @Override
    public void setChatControl(boolean status) {
        super.setChatControl(status);
        // The new status is also broadcast as the switch-chat event, and this component's handler
        // flips isShowChatControl in response.
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_CHAT, BundlePool.obtain(status));
    }

    @Override
    public void changeDNDStatus(boolean isDndOpen) {

    }

    @Override
    public void shareOption() {
        super.shareOption();
    }

    @Override
    public void showComment() {
        // The comment view is handled by the custom event's receiver, reached with an empty
        // bundle.
        requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_COMMON, BundlePool.obtain());
    }

    @Override
    public void componentStatus(boolean isOpen) {
        // Stored only, and read the next time the settings dialog opens.
        currentCommentStatus = isOpen;
    }

    public void unEnableCatalog(boolean unEnableCatalog) {
        // Read by showControl and the data-reload event to hide the catalog entry.
        this.unEnableCatalog = unEnableCatalog;
    }

    public void unEnableNotDisturb(boolean unEnableNotDisturb) {
        // Forwarded to the settings dialog as un_enable_not_disturb.
        this.unEnableNotDisturb = unEnableNotDisturb;
    }

    public void unEnableNotScreenCast(boolean unEnableNotScreenCast) {
        // Forwarded to the settings dialog as un_enable_cast.
        this.unEnableNotScreenCast = unEnableNotScreenCast;
    }

    @Override
    public void disposePermission(Bundle bundle) {
        int requestCode = bundle.getInt("int_data");
        String[] permissions = bundle.getStringArray("string_data");
        int[] grantResults = bundle.getIntArray("string_data1");
        // Only the snapshot request code 2001 with non-empty arrays is handled, and only the first
        // permission and result are checked.
        if (requestCode == 2001 && permissions != null && grantResults != null && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSnapshot();
            } else {
                UIToastUtil.getInstance().showToast(getContext(), "该功能需要小可爱开启存储权限哦~");
            }
        }
    }

    @Override
    public void doPlaySelect(VideoInfoParams params) {
        // Online, the choice plays at once: base handling, bars hidden, then the play-select event
        // with the entity number.
        if (netState != NetworkInfo.State.DISCONNECTED && netState != NetworkInfo.State.UNKNOWN) {
            super.doPlaySelect(params);
            hideControl();
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SELECT, BundlePool.obtain(params.getEntityNumber()));
        } else if (!params.isOffline()) {
            showToast(getContext().getResources().getString(R.string.lost_network_play_tip));
        } else {
            // 无网络时播放离线视频需用户确认
            Dialog dialog = CommonDialog.getInstance(getContext())
                    .content(getContext().getResources().getString(R.string.lost_network_offine_play_tip))
                    .doubleSelect(getContext().getResources().getString(R.string.liveback_network_mobile_tip_cancel),
                            getContext().getResources().getString(R.string.liveback_network_mobile_tip_ok))
                    .setAlertListener(new CommonDialog.AlertListener() {
                        @Override
                        public void ok() {
                            // Offline content can play only after the user confirms, and then
                            // follows the same three steps as the online path.
                            PBControllerComponent.super.doPlaySelect(params);
                            hideControl();
                            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SELECT, BundlePool.obtain(params.getEntityNumber()));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * 显示标点类型
     */
    private void showCustomOption() {
        // The dialog opens only when custom info exists, after the bars are hidden.
        if (statusGetter.getCustomInfo()   != null) {
            hideControl();
            PBCustomDotDialogFragment customDotDialogFragment = PBCustomDotDialogFragment.newInstance();
            customDotDialogFragment.setArguments(BundlePool.obtain());
            PBCustomDotPresenter presenter = new PBCustomDotPresenter(customDotDialogFragment);
            bindVP(customDotDialogFragment, presenter);
            showDialogFragment(getContext(), customDotDialogFragment);
        }
    }

    /**
     * 显示反馈输入
     */
    private void showFeedBackInput(LPConstants.InputType type, String text) {
        // A new input dialog gets the type and existing text, so editing starts from what was
        // saved before.
        PBKeyboardInputDotDialogFragment inputFragment = new PBKeyboardInputDotDialogFragment();
        PBKeyboardInputPresenter inputPresenter = new PBKeyboardInputPresenter(inputFragment);
        Bundle inputBundle = new Bundle();
        inputBundle.putSerializable("input_type", type);
        inputBundle.putString("input_msg", text);
        inputFragment.setArguments(inputBundle);
        bindVP(inputFragment, inputPresenter);
        showDialogFragment(getContext(), inputFragment);
    }

    /**
     * 在当前播放位置打标点并上传
     */
    private void requestMarkDot(Bundle bundle) {
        // Needs a connection because the dot is uploaded straight away; otherwise checkNetWork
        // shows a toast and nothing is marked.
        if (!checkNetWork()) {
            return;
        }
        String customDotTitle = bundle.getString("string_data");
        int chooseColor = bundle.getInt("int_data");
        if (statusGetter.getCustomInfo()   != null) {
            // The dot goes at the player's current position with type "0" and the chosen colour,
            // and is uploaded with the same entity-number rule as getTeaDotList.
            markDot(customDotTitle, statusGetter.getCurrentPosition(), "0",  chooseColor);
            asyncUploadDot(statusGetter.getCustomInfo().entityType.equals("2") ? statusGetter.getCustomInfo().videoId : statusGetter.getCustomInfo().curRoomNumber, statusGetter.getCustomInfo().userNumber, statusGetter.getCustomInfo().entityType, statusGetter.getCustomInfo().sessionId);
        }
    }

    /**
     * 播放或者暂停
     */
    private void playOrPause() {
        // Asks the player for its state instead of reading the button, so the button cannot fall
        // out of step with the player.
        if (statusGetter.isPlaying()) {
            requestPause(BundlePool.obtain());
        } else {
            requestPlay(BundlePool.obtain());
        }
    }

    /**
     * 锁定控制栏
     */
    private void lockControl() {
        // The left container stays visible so the lock button can still be reached to unlock.
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_LOCK_SCREEN, BundlePool.obtain(true));
    }

    /**
     * 解锁控制栏
     */
    private void unLockControl() {
        bottomContainer.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        // The right container stays hidden when the entity-type tag is true.
        rightContainer.setVisibility((rightContainer.getTag() != null && (boolean) rightContainer.getTag()) ? View.GONE : View.VISIBLE);
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_LOCK_SCREEN, BundlePool.obtain(false));
    }

    /**
     * 更新ui信息
     */
    public void showControl() {
        if (mHandler != null) {
            // Any earlier queued run is dropped, so the bars hide 5000 ms after the latest show.
            mHandler.removeCallbacks(hideControlRunnable);
            mHandler.postDelayed(hideControlRunnable, 5000);
        }
        isShowControl = true;
        // When locked, the timer is still rearmed and isShowControl set, but the top, bottom and
        // right bars stay hidden.
        if (!mControlLock.isSelected()) {
            bottomContainer.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility((rightContainer.getTag() != null && (boolean) rightContainer.getTag()) ? View.GONE : View.VISIBLE);
        }
            // The catalog entry and the left container update even when locked, so the lock button
            // remains visible.
            mCatalogTv.setVisibility(unEnableCatalog ? View.GONE : View.VISIBLE);
            leftContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏ui信息
     */
    public void hideControl() {
        if (mHandler != null) {
            // The pending hide is cancelled before the early return, so even a hideControl call on
            // hidden bars drops it.
            mHandler.removeCallbacks(hideControlRunnable);
        }
        if (!isShowControl) return;
        isShowControl = false;
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        signContainer.setVisibility(View.GONE);
        // The seek bar's click state is cleared so no dot stays selected while the bars are
        // hidden.
        if (mSeekBar != null)
            mSeekBar.setClickNothing();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
            // With the Handler and Runnable set to null, later showControl or hideControl calls
            // skip the timer through their null checks.
            mHandler = null;
            hideControlRunnable = null;
        }
        // Clears a static flag on the do-not-disturb helper as well, so the change reaches beyond
        // this instance.
        DoNotDisturb.setIsOpenNotification(false);
    }
}
