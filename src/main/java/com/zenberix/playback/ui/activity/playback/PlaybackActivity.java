/*
 * Hosts the landscape, full-screen playback screen around a PlaybackView. init dereferences the
 * view that initViews looks up, so initViews must run first; init then wires the view's back
 * actions and attaches the playback engine. Back presses and exit(false) go through onBackPressed,
 * which shows a lazily built confirmation dialog, while exit(true) leaves at once through the
 * superclass. onResume ties audio focus to play and pause, permission results are forwarded into
 * the view as an event, and onDestroy tears down the view, the dialog and the shared utilities.
 */
package com.zenberix.playback.ui.activity.playback;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valravia.android.zenberix_basesdk.activity.WzzbBaseActivity;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.PlaybackRouterListener;
import com.zenberix.playback.ui.widget.BaseVideoView;
import com.zenberix.playback.util.AudioFocusUtil;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.playback.ui.event.UIEventKey;

public class PlaybackActivity extends WzzbBaseActivity implements PlaybackRouterListener {
    /**
     * 回放信息的视图
     */
    private PlaybackView pbView;

    private boolean shouldRelease = true;

    /**
     * 退出确认提示对话框
     */
    private MaterialDialog exitDialog;

    /**
     * 调整窗口内部UI布局
     *
     * @param window
     */
    private void adjustLayout(Window window) {
        // Starts from the decor view's current flags and only ORs bits in, so flags already set on
        // this window are kept.
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        // 隐藏导航栏，布局扩展到导航栏的区域
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The stable layout, hide-navigation layout and fullscreen flags exist only from API 16,
        // so older devices just get the hidden navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 上报回放页面的统计步骤——视频容器被创建完毕，视频播放流程管理器开始被使用
     */
    private void frameReport() {
        // Records the current wall-clock time under the "step11" key in the player statistics
        // helper.
        PlayerStatisticsHelper.saveStep("step11", System.currentTimeMillis());
    }

    /**
     * 退出当前回放界面
     */
    @Override
    public void exit(boolean callSuper) {
        // true finishes through the superclass right away; false goes through the override below
        // and so asks for confirmation first.
        if (callSuper) {
            super.onBackPressed();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the view id that initViews looks up.
        return R.layout.wzzb_playback_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        //全面屏适配
        adjustLayout(getWindow());
        frameReport();
        // The view's back buttons (controls, loading, error) leave through the same confirmation.
        pbView.setBackPressedListener((params, position, duration) -> exit(false));
        // Like the listener line above, this dereferences pbView, which initViews must already
        // have assigned.
        pbView.attachPlaybackEngine();
        shouldRelease = true;
    }

    @Override
    protected void initViews() {
        // The cast fails if the layout declares another view type under this id.
        this.pbView = (PlaybackView) fvbId(R.id.wzzb_layout_playback_playbackview);
    }

    @Override
    protected void onActivityRenderOver() {

    }

    /**
     * 退出按钮事件重新定制
     */
    @Override
    public void onBackPressed() {
        // The dialog is built once and reused; its positive button calls the superclass's
        // onBackPressed, which leaves the screen without coming back here, and its negative button
        // only dismisses.
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("确定要退出教室吗？")
                    .contentColor(getResources().getColor(R.color.liveback_chat_student_name))
                    .positiveColor(getResources().getColor(R.color.liveback_orange_200))
                    .positiveText("确定退出").negativeColor(getResources().getColor(R.color.liveback_text_color))
                    .negativeText("取消")
                    .onPositive((dialog, which) -> super.onBackPressed())
                    .onNegative((dialog, which) -> dialog.dismiss()).build();
        }
        // Flags are reapplied on every press, also for the reused dialog: FLAG_NOT_FOCUSABLE keeps
        // the dialog window from taking input focus, and adjustLayout gives it the same hidden-bar
        // flags as the activity.
        Window window = exitDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            adjustLayout(window);
        }
        // Repeated back presses while the dialog is up do not show it twice.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pbView != null) {
            pbView.destroy();
        }
        // The dialog is dismissed before the reference is dropped, so its window does not outlive
        // the activity.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        // Releases the shared audio focus, network watch and action statistics utilities.
        AudioFocusUtil.release();
        NetWatchUtil.getInstance().release();
        PBActionStatistics.getInstance().release();
    }

    @Override
    protected void onNetStateChanged() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Packs the result into a pooled bundle: permissions under "string_data", the request code
        // under "int_data" and grant results under "string_data1". BaseComponent.onPlayerEvent
        // answers this event key by calling disposePermission. When pbView is null the bundle is
        // not sent.
        Bundle bundle = BundlePool.obtain();
        bundle.putStringArray("string_data", permissions);
        bundle.putInt("int_data", requestCode);
        bundle.putIntArray("string_data1", grantResults);
        BaseVideoView videoView = pbView;
        if (null != videoView) {
            videoView.onPlayEvent(UIEventKey.CUSTOM_CODE_RESULT_PERMISSION, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested again on each resume; gaining focus asks the view to play, and any
        // loss, whatever its focusChange kind, asks it to pause.
        AudioFocusUtil.requestFocus(this, new AudioFocusUtil.OnAudioFocusListener() {
            @Override
            public void onGainFocus() {
                // Focus callbacks are ignored until the view reports isInitialized, so they cannot
                // drive playback before setup finishes.
                if (null == pbView || !pbView.isInitialized()) {
                    return;
                }
                pbView.requestPlay();
            }

            @Override
            public void onLossFocus(int focusChange) {
                if (null == pbView || !pbView.isInitialized()) {
                    return;
                }
                pbView.requestPause();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shouldRelease = false;
    }
}
