/*
 * Builds and drives the playback control overlay: top, bottom, left and right control bars, the
 * seek bar with dot markers, the snapshot preview and the dialogs opened from these controls.
 * Player events from the base ControllerComponent arrive in onPlayerEvent and update position,
 * play state and navigation buttons, while component events arrive in onComponentEvent and open
 * dialogs or change speed, chat and eye-care state. User actions go back out as
 * notifyComponentEvent codes or requestPlay, requestPause, requestSeek and requestRate calls. The
 * overlay hides itself five seconds after each showControl through a main-thread Handler, and a
 * lock toggle keeps only the left bar visible.
 */
package com.zenberix.playback.ui.component.controller.hk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.BitmapUtil;
import com.valravia.android.zenberix_basesdk.util.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.PermissionDialog;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.utils.StorageUtil;
import com.zenberix.pbvm.LPConstants;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.PlaybackSDKUI;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.component.controller.catalog.CatalogFragment;
import com.zenberix.playback.ui.component.controller.catalog.CatalogPresenter;
import com.zenberix.playback.ui.component.controller.catalog.ExpandCatalogFragment;
import com.zenberix.playback.ui.component.controller.customdot.PBCustomDotDialogFragment;
import com.zenberix.playback.ui.component.controller.customdot.PBCustomDotPresenter;
import com.zenberix.playback.ui.component.setting.SettingFragment;
import com.zenberix.playback.ui.component.setting.SettingPresenter;
import com.zenberix.playback.ui.dotlist.PBDotListFragment;
import com.zenberix.playback.ui.dotlist.PBDotListPresenter;
import com.zenberix.playback.ui.dotmenu.DotMenuOptionsPresenter;
import com.zenberix.playback.ui.dotmenu.DotOptionsMenuDialogFragment;
import com.zenberix.playback.ui.feedback.FeedbackPresenter;
import com.zenberix.playback.ui.feedback.PBFeedbackDialogFragment;
import com.zenberix.playback.ui.feedback.keyboardinput.PBKeyboardInputDotDialogFragment;
import com.zenberix.playback.ui.feedback.keyboardinput.PBKeyboardInputPresenter;
import com.zenberix.playback.ui.listener.DoPlaybackOperationListener;
import com.zenberix.playback.ui.listener.OnSBStateChangeListener;
import com.zenberix.playback.ui.speed.SpeedDialogFragment;
import com.zenberix.playback.ui.speed.SpeedPresenter;
import com.zenberix.playback.ui.widget.custom.MultiStateSelector;
import com.zenberix.playback.ui.widget.custom.WzzbSeekBar;
import com.zenberix.playback.util.AnimHelper;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBShareDialog;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class HKControllerComponent extends ControllerComponent {

    /**
     * Custom seek bar that draws dot markers, reports taps on them and holds the progress that
     * updatePosition moves forward.
     */
    private WzzbSeekBar mSeekBar;
    private TextView mCurrPosTv;
    private TextView mDurationTv;
    private TextView mCatalogTv;
    private TextView mRateTv;
    private ImageView mSnapshotIv;
    private ImageView mPauseOrStartIv;
    private ImageView mExitIv;
    private ImageView mMoreMenuIv;
    private TextView mTitleTv;
    private ImageView mChatSwitchIv;
    /**
     * Row of session tabs filled by setSessionInfos; each child TextView carries its session id as
     * its tag.
     */
    private MultiStateSelector sessionSelector;
    private ImageView mSnapshotShowIv;

    private ImageView mPlayPreIv;
    private ImageView mPlayNextIv;

    private ImageView mMarkPointIv;
    private TextView mDotListTv;
    private Button mLogSwitch;
    /**
     * The right bar's tag holds a Boolean set by player event -80027; showControl and
     * unLockControl keep the bar hidden while that tag is true.
     */
    private RelativeLayout controlContainer;
    private LinearLayout bottomContainer;
    private RelativeLayout topContainer;

    /**
     * Popup shown above the seek bar when a dot is tapped; its child holds the dot's second value
     * as an Integer tag for the jump-to-dot click.
     */
    private RelativeLayout signContainer;
    private RelativeLayout signChildContainer;
    private TextView dotSignType;
    private TextView dotSignState;

    private RelativeLayout leftContainer;
    private RelativeLayout rightContainer;

    private RelativeLayout centerContainer;
    private RelativeLayout mSnapshotShowRl;

    private ImageView mControlLock;

    /**
     * Eye-care flag received through component event -50001 and passed to the settings menu so its
     * switch shows the current state.
     */
    private boolean isEyeCare;

    /**
     * Tracks whether the control bars are currently shown; hideOrShowControl uses it to toggle and
     * hideControl returns early when it is already false.
     */
    private boolean isShowControl = true;
    /**
     * Chat visibility as last toggled by event -80011; passed to the settings menu as
     * is_open_chat.
     */
    private boolean isShowChatControl;
    /**
     * Set while the user drags the seek bar so that playback position updates do not move the
     * thumb under the finger.
     */
    private boolean isForbiddenPro = false;
    /**
     * Cropped snapshot waiting to be shown and saved; kept as a field because saving may have to
     * wait for the storage permission result.
     */
    private Bitmap snapShotBitmap;
    /**
     * Main-looper handler used only for the delayed auto-hide; set to null in destroy, which is
     * why showControl and hideControl check it first.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that keyboard input for phone and extra feedback text can be written back into the
     * open feedback dialog by saveKeyBoardInput.
     */
    private PBFeedbackDialogFragment feedbackDialogFragment;
    /**
     * Seek bar progress at the start of a drag, reported together with the end progress when the
     * drag stops.
     */
    private int lastProgress;
    /**
     * Network dialogs are kept so a repeated network change can dismiss or skip an already showing
     * dialog instead of stacking a new one.
     */
    private CommonDialog netWorkChangeDialog;
    private CommonDialog netWorkUnKnowDialog;
    /**
     * Static map from course number to the last chosen playback rate, so it is shared by every
     * instance of this component for the life of the process.
     */
    public static HashMap<String, Float> videoSpeedCourseNumber = new HashMap<>();

    /**
     * Posted with a 5000 ms delay by showControl and removed by hideControl and destroy, so at
     * most one auto-hide is pending.
     */
    private Runnable hideControlRunnable = () -> hideControl();


    public HKControllerComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_control, null, false);
    }

    @Override
    protected void onInitView() {
        // Every view lookup here must succeed before onInitListeners runs, since the listeners and
        // the show and hide methods use these fields without null checks.
        mSeekBar = (WzzbSeekBar) findViewById(R.id.bottom_control_seekbar);
        mCurrPosTv = (TextView) findViewById(R.id.bottom_control_current_pos_tv);
        mDurationTv = (TextView) findViewById(R.id.bottom_control_duration_tv);
        mRateTv = (TextView) findViewById(R.id.bottom_control_speed);
        mPlayNextIv = (ImageView) findViewById(R.id.bottom_control_next_btn);
        mPlayPreIv = (ImageView) findViewById(R.id.bottom_control_pre_btn);
        sessionSelector = (MultiStateSelector) findViewById(R.id.bottom_control_multi_state_selector);
        mChatSwitchIv = (ImageView) findViewById(R.id.bottom_control_close_chat);
        mPauseOrStartIv = (ImageView) findViewById(R.id.bottom_control_play_btn);
        mMarkPointIv = (ImageView) findViewById(R.id.right_control_mark_point);
        mExitIv = (ImageView) findViewById(R.id.top_control_back);
        mTitleTv = (TextView) findViewById(R.id.top_control_title);
        mCatalogTv = (TextView) findViewById(R.id.top_control_catalog);
        mDotListTv = (TextView) findViewById(R.id.top_control_dot);
        mMoreMenuIv = (ImageView) findViewById(R.id.top_control_menu);
        topContainer = (RelativeLayout) findViewById(R.id.control_top_container);
        signContainer = (RelativeLayout) findViewById(R.id.control_sign_container);
        signChildContainer = (RelativeLayout) findViewById(R.id.dot_sign_rl);
        dotSignType = (TextView) findViewById(R.id.dot_sign_type);
        dotSignState = (TextView) findViewById(R.id.dot_sign_state);
        bottomContainer = (LinearLayout) findViewById(R.id.control_bottom_container);
        leftContainer = (RelativeLayout) findViewById(R.id.control_left_container);
        mControlLock = (ImageView) findViewById(R.id.left_control_lock);
        rightContainer = (RelativeLayout) findViewById(R.id.control_right_container);
        controlContainer = (RelativeLayout) findViewById(R.id.control_container);
        mSnapshotIv = (ImageView) findViewById(R.id.right_control_snapshot);
        centerContainer = (RelativeLayout) findViewById(R.id.control_center_container);
        mSnapshotShowIv = (ImageView) findViewById(R.id.center_snapshot_iv);
        mSnapshotShowRl = (RelativeLayout) findViewById(R.id.center_snapshot_rl);
        mLogSwitch = (Button) findViewById(R.id.right_control_log);

        // The lock starts unlocked; the selected state of this view is the only record of whether
        // the controls are locked.
        mControlLock.setSelected(false);

        // The log button is hidden in the production player environment and shown in every other
        // environment; its click sends event -80029.
        if (PlayerConstants.PLAYER_ENV == PlayerEnv.PROD) {
            mLogSwitch.setVisibility(View.GONE);
        } else {
            mLogSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // The title is only set when video info is already available; otherwise the title view
        // keeps its layout text.
        if (statusGetter.getVideoInfo() != null) {
            mTitleTv.setText(statusGetter.getVideoInfo().getTitle());
        }
    }

    @Override
    protected void handleNetChange() {
        // Looks up the cache size under the current video's tag, or under an empty tag when there
        // is no status getter or video info. A size of 0 ends the method, so no network dialog is
        // shown at all in that case.
        long size = OkDLCore.getInstance().getCacheSize(statusGetter != null && statusGetter.getVideoInfo() != null ? statusGetter.getVideoInfo().getTag() : "");
        if (size == 0) {
            return;
        }
        // A disconnected or unknown network shows a one-button notice, unless that notice is
        // already on screen.
        if (netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
            if (netWorkUnKnowDialog != null && netWorkUnKnowDialog.isShowing()) {
                return;
            }
            netWorkUnKnowDialog = CommonDialog.getInstance(getContext())
                    .title(getContext().getResources().getString(R.string.liveback_network_unknow_tip))
                    .singleSelect("确定")
                    .setAlertListener(new CommonDialog.AlertListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void ok() {

                        }
                    });
            netWorkUnKnowDialog.show();
        } else if (netState == NetworkInfo.State.CONNECTED) {
            if (netWorkUnKnowDialog != null && netWorkUnKnowDialog.isShowing()) {
                netWorkUnKnowDialog.dismiss();
            }
            if (netWorkChangeDialog != null && netWorkChangeDialog.isShowing()) {
                netWorkChangeDialog.dismiss();
            }
            // On a mobile connection playback is paused first, then a non-cancelable dialog shows
            // the size formatted by StorageUtil. Confirming resumes playback, while declining
            // sends -80012, the same event the back button sends.
            if (netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_MOBILE_DUN) {
                requestPause(BundlePool.obtain());
                netWorkChangeDialog = CommonDialog.getInstance(getContext())
                        .title(getContext().getResources().getString(R.string.liveback_network_mobile_tip_title))
                        .content(String.format(getContext().getResources().getString(R.string.liveback_network_mobile_tip_content), StorageUtil.formatFileSizeUnit(size)))
                        .positiveText(getContext().getResources().getString(R.string.liveback_network_mobile_tip_ok))
                        .negativeText(getContext().getResources().getString(R.string.liveback_network_mobile_tip_cancel))
                        .cancelAble(false)
                        .setAlertListener(new CommonDialog.AlertListener() {
                            @Override
                            public void cancel() {
                                notifyComponentEvent(-80012, BundlePool.obtain());
                            }

                            @Override
                            public void ok() {
                                requestPlay(BundlePool.obtain());
                            }
                        });
                netWorkChangeDialog.show();
            }
        }
    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        super.onPlayerEvent(event, bundle);

        // Player events arrive as negative integer codes with data in the bundle under keys such
        // as int_arg1 and string_data.
        switch (event) {
            // The bundle carries the current position in int_arg1 and the total duration in
            // int_arg2.
            case -99019:
                updatePosition(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                break;

            // This event shows the controls, which also restarts the five-second auto-hide, and
            // re-runs the network check.
            case -99018:
                showControl();
                handleNetChange();
                break;

            // Only the started and paused states change the play button icon and send a statistics
            // report; other states leave the icon as it was.
            case -99031:
                PlayerStatus status = (PlayerStatus) bundle.getSerializable("serializable_data");
                if (status == PlayerStatus.STATE_STARTED) {
                    mPauseOrStartIv.setBackgroundResource(R.drawable.wzzb_bottom_control_pause);
                    PBActionStatistics.getInstance().clickToPlayReport();
                } else if (status == PlayerStatus.STATE_PAUSED) {
                    mPauseOrStartIv.setBackgroundResource(R.drawable.wzzb_bottom_control_play);
                    PBActionStatistics.getInstance().clickToPauseReport();
                }
                break;

            case -80027:
                // A string_data of exactly "1" stores true in the right bar tag, and any other
                // value, including null, stores false.
                if ("1".equals(bundle.getString("string_data"))) {
                    rightContainer.setTag(true);
                } else {
                    rightContainer.setTag(false);
                }
                break;

            case -80026:
                mPlayNextIv.setVisibility(View.VISIBLE);
                mPlayPreIv.setVisibility(View.VISIBLE);
                break;

            // Shows only the next button, unless the course list has a single entry, in which case
            // both buttons are hidden.
            case -80025:
                mPlayNextIv.setVisibility(View.VISIBLE);
                mPlayPreIv.setVisibility(View.GONE);
                if (PlaybackSDKUI.getParams().size() == 1) {
                    mPlayNextIv.setVisibility(View.GONE);
                    mPlayPreIv.setVisibility(View.GONE);
                }
                break;

            // The mirror case: only the previous button is shown, and a single-entry course list
            // hides both.
            case -80024:
                mPlayNextIv.setVisibility(View.GONE);
                mPlayPreIv.setVisibility(View.VISIBLE);
                if (PlaybackSDKUI.getParams().size() == 1) {
                    mPlayNextIv.setVisibility(View.GONE);
                    mPlayPreIv.setVisibility(View.GONE);
                }
                break;

            case -80021:
                playSwitch(bundle);
                break;
        }
    }

    @Override
    public void disposePermission(Bundle bundle) {
        // The request code comes from int_data, the permission names from string_data and the
        // grant results from string_data1.
        int requestCode = bundle.getInt("int_data");
        String[] permissionsArray = bundle.getStringArray("string_data");
        int[] grantResults = bundle.getIntArray("string_data1");
        // Only request code 2001, the one used when asking for storage access after a snapshot, is
        // handled, and only the first permission and first result are checked; other codes are
        // ignored.
        if (requestCode == 2001
                && permissionsArray != null && grantResults != null
                && permissionsArray.length > 0 && grantResults.length > 0) {
            if (permissionsArray[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSnapshot();
            } else {
                UIToastUtil.getInstance().showToast(getContext(), "该功能需要小可爱开启存储权限哦~");
            }
        }
    }

    private void saveSnapshot() {
        // Shows the preview, animates it in, and hides the preview container again after 2000 ms
        // on a separate main-looper handler.
        centerContainer.setVisibility(View.VISIBLE);
        mSnapshotShowIv.setImageBitmap(snapShotBitmap);
        AnimHelper.centerEnter(getContext(), mSnapshotShowRl);
        new Handler(Looper.getMainLooper()).postDelayed(() -> centerContainer.setVisibility(View.GONE), 2000);
        // The context must be an Activity for this cast; the image is saved as JPEG under the name
        // string given here, and the result picks the success or failure toast.
        if (BitmapUtil.saveImage((Activity) getContext(), "shiliketang", snapShotBitmap, Bitmap.CompressFormat.JPEG)) {
            UIToastUtil.getInstance().showToast(getContext(), "截图成功，已保存至相册");
        } else {
            UIToastUtil.getInstance().showToast(getContext(), "截图失败，请重试");
        }
    }

    private void playSwitch(Bundle bundle) {
        // The new entity number is set before releaseData runs, and the seek bar dots are cleared
        // so the previous video's markers are not drawn over the new one.
        setEntityNumber(bundle.getString("string_data"));
        releaseData();
        mSeekBar.clearAllDot();
    }

    private void updatePosition(int pos, int duration) {
        // While a drag is in progress only the time labels change; the thumb and the mark progress
        // stay where the user put them.
        if (!isForbiddenPro) {
            mSeekBar.setMarkProgress(duration);
            mSeekBar.setProgress(pos);
        }
        mCurrPosTv.setText(VideoUtils.formatDuration(pos));
        mDurationTv.setText(VideoUtils.formatDuration(duration));
        // checkIFrame from the base class looks for a dot at this position; when one is found and
        // an iframe listener is registered, every open dialog is closed and the listener's
        // fragment is shown with a weak reference to the pause and play callbacks.
        PBDotModel pbDotModel = checkIFrame(pos);
        if (pbDotModel != null && PlaybackSDKUI.getIFrameOperationListener() != null) {
            closeAllDialogFragments();
            showDialogFragment(getContext(),
                    PlaybackSDKUI.getIFrameOperationListener().getIFrameFragment(pbDotModel.message, PlaybackSDKUI.getCurrParams(getEntityNumber()),
                    new WeakReference<>(doPlaybackOperationListener)));
        }
    }

    @Override
    public void onTakeSnapshotResult(Bitmap bitmap) {
        super.onTakeSnapshotResult(bitmap);
        // A null bitmap ends the snapshot flow with a failure toast, so snapShotBitmap keeps its
        // earlier value.
        if (bitmap == null) {
            UIToastUtil.getInstance().showToast(getContext(), "截图失败，请重试");
            return;
        }
        // 按比例裁剪，只保留左侧四分之三的宽度
        snapShotBitmap = BitmapUtil.cropBitmap(bitmap, 0, 0, ((bitmap.getWidth() / 4) * 3), bitmap.getHeight());

        // Without write permission an explanation dialog is shown first. On confirm,
        // requestSystemPermission is called with request code 2001; when it returns true the image
        // is saved at once, and the grant result for that code is handled by disposePermission.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.getInstance(getContext())
                    .title("温馨提示")
                    .content("使用快速截屏功能保存图片,示例课堂需要申请访问媒体内容和文件,是否继续?")
                    .positiveText("继续")
                    .negativeText("取消")
                    .cancelAble(true)
                    .setAlertListener(new PermissionDialog.AlertListener() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void ok() {
                            if (requestSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2001)) {
                                saveSnapshot();
                            }
                        }
                    }).show();
        } else {
            saveSnapshot();
        }
    }

    @Override
    public void doPlaySelect(String entityNumber) {
        super.doPlaySelect(entityNumber);
        // The controls are hidden before the selected entity number is passed on as event -80020.
        hideControl();
        notifyComponentEvent(-80020, BundlePool.obtain(entityNumber));
    }

    @Override
    public void setChatControl(boolean show) {
        super.setChatControl(show);
        notifyComponentEvent(-80011, BundlePool.obtain(show));
    }

    @Override
    public void shareOption() {
        super.shareOption();
    }

    @Override
    public void setSessionInfos(List<SessionInfo> sessionInfos, String sessionId) {
        super.setSessionInfos(sessionInfos, sessionId);
        // The selector is hidden when there are no sessions or only one, so a single-session video
        // has no tabs.
        if (sessionInfos == null || sessionInfos.size() <= 1) {
            sessionSelector.setVisibility(View.GONE);
            return;
        }

        sessionSelector.setVisibility(View.VISIBLE);
        // Old tabs are removed before rebuilding; the loop stops at the first null entry, so
        // entries after a null are never added.
        sessionSelector.removeAllViews();
        for (int i = 0; i < sessionInfos.size(); i++) {
            if (sessionInfos.get(i) == null) {
                break;
            }
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            // The session id is stored as the tab's tag; the item click listener reads it back and
            // sends it with event -80018.
            tv.setTag(sessionInfos.get(i).sessionId);
            tv.setText(findSessionText(sessionInfos.get(i).sessionId));
            tv.setPadding(20, 10, 20, 10);
            sessionSelector.addViewToContent(tv);
        }

        // Highlights the tab whose tag matches the given session id.
        sessionSelector.setSelectBg(sessionId);
    }

    @Override
    public void notifyTeaDotList(List<PBDotModel> teaMarkPointViewModelList) {
        super.notifyTeaDotList(teaMarkPointViewModelList);
        // Only the teacher dot list is drawn on the seek bar; the student list is passed to the
        // base class and not drawn here.
        mSeekBar.invalidateMarkPoint(teaMarkPointViewModelList);
    }

    @Override
    public void notifyStuDotList(List<PBDotModel> stuMarkPointViewModelList) {
        super.notifyStuDotList(stuMarkPointViewModelList);
    }

    /**
     * Maps session ids "0", "1" and "2" to their tab labels; any other id gets an empty label.
     */
    private String findSessionText(String sessionId) {
        switch (sessionId) {
            case "0":
                return "课中";

            case "1":
                return "课前";

            case "2":
                return "课后";

            default:
                return "";
        }
    }

    @Override
    public void onComponentEvent(int event, Bundle bundle) {
        super.onComponentEvent(event, bundle);

        switch (event) {
            // The new rate is applied and stored per course number, then execution falls through
            // to the next case so the controls are shown again.
            case -80010:
                float rate = bundle.getFloat("float_data");
                requestRate(bundle);
                if (statusGetter.getVideoInfo() != null) {
                    videoSpeedCourseNumber.put(statusGetter.getVideoInfo().getCourseNumber(), rate);
                }
            case -80019:
                showControl();
                break;

            case -80011:
                updateChatOpenStatus();
                break;

            // The rate is kept as the label's tag so the speed button can reopen the speed dialog
            // with the current value, and the text shows it with an x suffix, for example 1.5x.
            case -80006:
                mRateTv.setTag(bundle.getFloat("float_data"));
                mRateTv.setText(String.valueOf(bundle.getFloat("float_data")) + "x");
                PBActionStatistics.getInstance().clickToSpeedUpReport(mRateTv.getText().toString());
                break;

            case -70005:
                hideOrShowControl();
                break;

            // Both feedback cases read the input type from int_arg1 and the text from int_arg2,
            // even though neither is an int.
            case -60006:
                saveKeyBoardInput((LPConstants.InputType) bundle.getSerializable("int_arg1"), bundle.getString("int_arg2"));
                break;

            case -60005:
                showFeedBackInput((LPConstants.InputType) bundle.getSerializable("int_arg1"), bundle.getString("int_arg2"));
                break;

            case -60003:
                requestFeedBack();
                break;

            case -60002:
                showPBDotListDialog();
                break;

            case -60001:
                navigateToShare();
                break;

            case -50001:
                isEyeCare = bundle.getBoolean("bool_data");
                break;

            case -90016:
                showCustomOption();
                break;

            case -90017:
                requestMarkDot(bundle);
                break;

            default:
                break;
        }
    }

    private void requestMarkDot(Bundle bundle) {
        // No dot is marked while the network state is disconnected or unknown; a toast explains
        // why.
        if (!checkNetWork()) {
            return;
        }
        String msg = bundle.getString("string_data");
        int second = bundle.getInt("int_data");
        if (statusGetter.getVideoInfo() != null) {
            // The dot is marked at the current playback position with type "0" and the second
            // value from the bundle, then uploaded. Entity type "2" uploads against the video id
            // and every other type against the class id.
            markDot(msg, statusGetter.getCurrentPosition(), "0", second);
            asyncUploadDot(statusGetter.getVideoInfo().getEntityType().equals("2") ? statusGetter.getVideoInfo().getVideoId() : statusGetter.getVideoInfo().getClassId(), statusGetter.getVideoInfo().getUserNumber(), statusGetter.getVideoInfo().getEntityType(), statusGetter.getVideoInfo().getSessionId());
        }
    }

    /**
     * Returns false and shows a toast for a disconnected or unknown network; every other state,
     * including a null state, counts as available.
     */
    private boolean checkNetWork() {
        if (netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN) {
            UIToastUtil.getInstance().showToast(getContext(), "网络连接不可用，请检查");
            return false;
        }
        return true;
    }

    /**
     * Nothing happens until video info is available; then the controls are hidden and the custom
     * dot dialog is shown with an empty argument bundle.
     */
    private void showCustomOption() {
        if (statusGetter.getVideoInfo() != null) {
            hideControl();
            PBCustomDotDialogFragment pbCustomDotDialogFragment = PBCustomDotDialogFragment.newInstance();
            pbCustomDotDialogFragment.setArguments(BundlePool.obtain());
            PBCustomDotPresenter pbCustomDotPresenter = new PBCustomDotPresenter(pbCustomDotDialogFragment);
            bindVP(pbCustomDotDialogFragment, pbCustomDotPresenter);
            showDialogFragment(getContext(), pbCustomDotDialogFragment);
        }
    }

    private void hideOrShowControl() {
        if (!isShowControl) {
            showControl();
        } else {
            hideControl();
        }
    }

    /**
     * The input type and current text are handed to the keyboard dialog through its arguments
     * under input_type and input_msg.
     */
    private void showFeedBackInput(LPConstants.InputType inputType, String content) {
        PBKeyboardInputDotDialogFragment pbKeyboardInputDotDialogFragment = new PBKeyboardInputDotDialogFragment();
        PBKeyboardInputPresenter pbKeyboardInputPresenter = new PBKeyboardInputPresenter(pbKeyboardInputDotDialogFragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("input_type", inputType);
        bundle.putString("input_msg", content);
        pbKeyboardInputDotDialogFragment.setArguments(bundle);
        bindVP(pbKeyboardInputDotDialogFragment, pbKeyboardInputPresenter);
        showDialogFragment(getContext(), pbKeyboardInputDotDialogFragment);
    }

    private void requestFeedBack() {
        // The fragment reference is kept in a field so saveKeyBoardInput can reach it, and this
        // component is set as the presenter's router.
        feedbackDialogFragment = new PBFeedbackDialogFragment(statusGetter);
        FeedbackPresenter feedbackPresenter = new FeedbackPresenter(feedbackDialogFragment);
        feedbackPresenter.setRouter(this);
        Bundle bundle = BundlePool.obtain();
        // Dialog width is a quarter of the width left after removing two side margins, plus one
        // margin. With mWidth 2000 and mProfiledWidth 100 this gives 1800 / 4 + 100 = 550.
        bundle.putInt("profiled_screen_dialog_width", (int) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
        feedbackDialogFragment.setArguments(bundle);
        bindVP(feedbackDialogFragment, feedbackPresenter);
        showDialogFragment(getContext(), feedbackDialogFragment);
    }

    private void saveKeyBoardInput(LPConstants.InputType inputType, String content) {
        // Only the phone and extra-text input types are written back, and only when the feedback
        // dialog is still attached.
        if (inputType == LPConstants.InputType.FeedBack_Phone
                || inputType == LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null && feedbackDialogFragment.isAdded()) {
                feedbackDialogFragment.saveInput(content, inputType);
            }
        }
    }

    private void updateChatOpenStatus() {
        // Each call flips the flag, so two events in a row restore the earlier state.
        isShowChatControl = !isShowChatControl;
    }

    private void navigateToShare() {
        // Both the share list and the click handling come from the share listener registered with
        // PlaybackSDKUI.
        PBShareDialog pbShareDialog = PBShareDialog.newInstance(PlaybackSDKUI.getOnShareListener().getShareList());
        pbShareDialog.setListener(type -> {
            PlaybackSDKUI.getOnShareListener().onShareClicked(getContext(), type);
        });
        showDialogFragment(getContext(), pbShareDialog);
    }

    private void showPBDotListDialog() {
        PBDotListFragment pbDotListFragment = PBDotListFragment.newInstance();
        Bundle bundle = new Bundle();
        // The snapshot prefix from the base class is passed so the dot list can find snapshot
        // images for each dot.
        bundle.putString("SHNAPSHOT_PRE_FIX", getSnapShotPrefix());
        bundle.putInt("profiled_screen_dialog_width", (int) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
        pbDotListFragment.setArguments(bundle);
        PBDotListPresenter pbDotListPresenter = new PBDotListPresenter(pbDotListFragment);
        bindVP(pbDotListFragment, pbDotListPresenter);
        showDialogFragment(getContext(), pbDotListFragment);
    }

    @Override
    protected void onInitListeners() {
        mDotListTv.setOnClickListener(view -> {
            hideControl();
            showPBDotListDialog();
            PBActionStatistics.getInstance().onClickReport(getContext(), "4516469756422144");
        });
        mLogSwitch.setOnClickListener(view -> notifyComponentEvent(-80029, BundlePool.obtain()));
        mSeekBar.setOnMarkPointSeekBarChangeListener(new OnSBStateChangeListener() {

            // Starting a drag blocks position updates and records where the drag began.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isForbiddenPro = true;
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Releasing the thumb lets position updates resume, closes any dot popup and seeks to
            // the chosen progress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isForbiddenPro = false;
                signContainer.setVisibility(View.GONE);
                requestSeek(BundlePool.obtain(seekBar.getProgress()));
                PBActionStatistics.getInstance().touchToSeekReport(lastProgress, seekBar.getProgress());
            }
        });
        // Tapping a dot opens a popup about 132 dp wide centred on the tap. With 132 dp at 264 px
        // and mWidth 1080, a tap at x 100 gives max(-32, 0) = 0, and a tap at x 1000 gives 868,
        // which would overrun the width, so it is set to 1080 - 264 = 816.
        mSeekBar.setOnPointClickListener((position, x, pbDotModel) -> {
            signContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) signChildContainer.getLayoutParams();
            int margin = Math.max((int)x - DisplayUtils.dip2px(getContext(), 132) / 2, 0);
            rl.leftMargin = (margin + DisplayUtils.dip2px(getContext(), 132) >= mWidth ? (int) (mWidth - DisplayUtils.dip2px(getContext(), 132)) : margin);
            signChildContainer.setLayoutParams(rl);
            // The popup background depends on the dot type, and the dot's second value is stored
            // as the tag for the jump click.
            signChildContainer.setBackgroundResource(getDotTypeRes(pbDotModel.type));
            signChildContainer.setTag(pbDotModel.second);
            dotSignType.setText(pbDotModel.title);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4987813660026880");
        });

        mRateTv.setOnClickListener(view -> {
            hideControl();
            // An empty tag opens the speed dialog with speed 0; otherwise the tag from event
            // -80006 is parsed as a float.
            requestChangeRate(TextUtils.isEmpty(mRateTv.getTag().toString()) ? 0F : Float.parseFloat(mRateTv.getTag().toString()));
        });

        mMarkPointIv.setOnClickListener(view -> {
            if (statusGetter.getVideoInfo() != null) {
                hideControl();
                DotOptionsMenuDialogFragment fragment = DotOptionsMenuDialogFragment.newInstance();
                Bundle bundle = BundlePool.obtain();
                // The menu dialog gets the view height and the same side-panel width formula used
                // by the other dialogs.
                bundle.putFloat("float_arg1", mHeight);
                bundle.putFloat("float_arg2", (float) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
                fragment.setArguments(bundle);
                DotMenuOptionsPresenter dotMenuOptionsPresenter = new DotMenuOptionsPresenter(fragment);
                bindVP(fragment, dotMenuOptionsPresenter);
                showDialogFragment(getContext(), fragment);
                PBActionStatistics.getInstance().clickToShowDotOption();
                PBActionStatistics.getInstance().onClickReport(getContext(), "50461936");
            }
        });

        mPauseOrStartIv.setOnClickListener(view -> {
            playOrPause();
        });

        mChatSwitchIv.setOnClickListener(view -> {
            notifyComponentEvent(-80011, BundlePool.obtain());
        });

        mExitIv.setOnClickListener(view -> {
            notifyComponentEvent(-80012, BundlePool.obtain());
        });

        mCatalogTv.setOnClickListener(view -> {
            hideControl();
            // When chapter data is registered, a grouped catalog is shown, opened at the current
            // entity's group and child index; otherwise a flat catalog is shown from the plain
            // course list.
            if (PlaybackSDKUI.getChaptersParams() != null) {
                ExpandCatalogFragment fragment = ExpandCatalogFragment.newInstance();
                Bundle bundle = BundlePool.obtain();
                bundle.putFloat("float_arg1", mHeight);
                bundle.putFloat("float_arg2", (float) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
                bundle.putString("string_data", getEntityNumber());
                bundle.putInt("int_arg1", PlaybackSDKUI.getGroupIndex(getEntityNumber()));
                bundle.putInt("int_arg2", PlaybackSDKUI.getChildIndex(getEntityNumber()));
                fragment.setArguments(bundle);
                fragment.setChapterData(PlaybackSDKUI.getChaptersParams());
                CatalogPresenter catalogPresenter = new CatalogPresenter(fragment);
                bindVP(fragment, catalogPresenter);
                showDialogFragment(getContext(), fragment);
            } else {
                CatalogFragment fragment = CatalogFragment.newInstance();
                Bundle bundle = BundlePool.obtain();
                bundle.putFloat("float_arg1", mHeight);
                bundle.putFloat("float_arg2", (float) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
                bundle.putString("string_data", getEntityNumber());
                fragment.setArguments(bundle);
                fragment.setData(PlaybackSDKUI.getParams());
                CatalogPresenter catalogPresenter = new CatalogPresenter(fragment);
                bindVP(fragment, catalogPresenter);
                showDialogFragment(getContext(), fragment);
            }
            PBActionStatistics.getInstance().clickToCourseList();
        });

        mMoreMenuIv.setOnClickListener(view -> {
            hideControl();
            // The settings menu gets the status getter and fixed menu switches, plus the current
            // eye-care and chat states, and reports menu actions back to this component.
            SettingFragment fragment = SettingFragment.newInstance();
            fragment.setPlayerStatusGetter(statusGetter);
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_arg1", mHeight);
            bundle.putFloat("float_arg2", (float) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
            bundle.putBoolean("projection_screen", true);
            bundle.putBoolean("menu_share", false);
            bundle.putBoolean("menu_feedback", true);
            bundle.putBoolean("menu_markdot", false);
            bundle.putBoolean("is_open_eye_care", isEyeCare);
            bundle.putBoolean("is_open_chat", isShowChatControl);
            fragment.setArguments(bundle);
            fragment.setMenuActionListener(this);
            SettingPresenter settingPresenter = new SettingPresenter(fragment);
            bindVP(fragment, settingPresenter);
            showDialogFragment(getContext(), fragment);
        });

        sessionSelector.setOnItemClickListener(view -> notifyComponentEvent(-80018, BundlePool.obtain((String) view.getTag())));
        mSnapshotIv.setOnClickListener(view -> {
            hideControl();
            notifyComponentEvent(-80022, BundlePool.obtain());
        });

        mPlayNextIv.setOnClickListener(view -> {
            notifyComponentEvent(-80017, BundlePool.obtain());
            PBActionStatistics.getInstance().onClickReport(getContext(), "4988741308344320");
        });

        mPlayPreIv.setOnClickListener(view -> {
            notifyComponentEvent(-80023, BundlePool.obtain());
            PBActionStatistics.getInstance().onClickReport(getContext(), "4988740291094528");
        });

        // The selected state is flipped only after the lock or unlock call, so it still shows the
        // old state while the decision is made.
        mControlLock.setOnClickListener(view -> {
            if (mControlLock.isSelected()) {
                unLockControl();
            } else {
                lockControl();
            }
            mControlLock.setSelected(!mControlLock.isSelected());
        });

        // Seeks to three units before the dot's stored second value, clamped at 0, so a dot at 2
        // seeks to 0; then the popup is closed and the seek bar repositions.
        signChildContainer.setOnClickListener(view -> {
            requestSeek(BundlePool.obtain(Math.max((Integer) signChildContainer.getTag() - 3, 0)));
            signContainer.setVisibility(View.GONE);
            mSeekBar.setPosition();
        });

        // Tapping the preview hides it and drops the bitmap reference only when it has not been
        // recycled.
        centerContainer.setOnClickListener(view -> {
            centerContainer.setVisibility(View.GONE);
            if (snapShotBitmap != null && !snapShotBitmap.isRecycled()) {
                snapShotBitmap = null;
            }
        });
    }

    /**
     * Maps a dot type to its popup background; the empty type uses the second style, "104" and
     * "107" share the third, and any unlisted type returns 0, which setBackgroundResource treats
     * as no background.
     */
    private int getDotTypeRes(String s) {
        switch (s) {
            case "":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_two;
            case "101":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_one;
            case "104":
            case "107":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_three;
            case "109":
                return R.drawable.wzzb_bottom_control_dot_sign_bg_four;
            default:
                return 0;
        }
    }

    /**
     * Any pending auto-hide is removed first, even when the controls are already hidden, so a
     * later showControl starts a fresh five-second delay.
     */
    public void hideControl() {
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
        }
        if (!isShowControl) {
            return;
        }

        isShowControl = false;
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        signContainer.setVisibility(View.GONE);
        // Clearing the seek bar's click state when hiding keeps a dot selection from staying
        // active under hidden controls.
        if (mSeekBar != null) {
            mSeekBar.setClickNothing();
        }
    }

    /**
     * Each call restarts the five-second auto-hide. While locked, only the left bar, which holds
     * the lock button, is shown, but isShowControl is still set to true.
     */
    public void showControl() {
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
            mHandler.postDelayed(hideControlRunnable, 5000);
        }

        isShowControl = true;
        if (!mControlLock.isSelected()) {
            bottomContainer.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(((Boolean) rightContainer.getTag()) ? View.GONE : View.VISIBLE);
        }
        leftContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The current speed and the side-panel width are passed as arguments before the view and
     * presenter are bound and the dialog is shown.
     */
    private void requestChangeRate(float nowSpeed) {
        SpeedDialogFragment newInstance = new SpeedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("now_speed", nowSpeed);
        bundle.putInt("profiled_screen_dialog_width", (int) (((mWidth - 2 * mProfiledWidth) / 4F) + mProfiledWidth));
        newInstance.setArguments(bundle);
        bindVP(newInstance, new SpeedPresenter(newInstance));
        showDialogFragment(getContext(), newInstance);
    }

    private void playOrPause() {
        // Play state comes from the status getter, not from the button icon.
        if (statusGetter.isPlaying()) {
            requestPause(BundlePool.obtain());
        } else {
            requestPlay(BundlePool.obtain());
        }
    }

    /**
     * Handed to iframe fragments inside a WeakReference so they can pause or resume playback; set
     * to null in destroy.
     */
    private DoPlaybackOperationListener doPlaybackOperationListener = new DoPlaybackOperationListener() {
        @Override
        public void pauseVideo() {
            requestPause(BundlePool.obtain());
        }

        @Override
        public void startVideo() {
            requestPlay(BundlePool.obtain());
        }
    };

    @Override
    public void showProjectionScreenDialog(BaseDialogFragment fragment) {
        // A null fragment is ignored; any other fragment is shown through the shared dialog
        // helper.
        if (fragment == null) {
            return;
        }
        showDialogFragment(getContext(), fragment);
    }

    /**
     * Restores the top and bottom bars and the right bar unless its tag says it is hidden, then
     * sends -80031 with false so other components know the lock is off.
     */
    private void unLockControl() {
        bottomContainer.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(((Boolean) rightContainer.getTag()) ? View.GONE : View.VISIBLE);
        notifyComponentEvent(-80031, BundlePool.obtain(false));
    }

    /**
     * Hides every bar except the left one and sends -80031 with true.
     */
    private void lockControl() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
        notifyComponentEvent(-80031, BundlePool.obtain(true));
    }

    @Override
    public void destroy() {
        // The pending auto-hide is removed before the handler and runnable are set to null, so no
        // hide runs after destruction; later show or hide calls skip the handler because of their
        // null checks.
        super.destroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(hideControlRunnable);
            mHandler = null;
            hideControlRunnable = null;
        }
        doPlaybackOperationListener = null;
    }
}
