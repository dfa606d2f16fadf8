/*
 * Shows the playback settings menu as a dialog list whose entries depend on the launch arguments
 * and the player state. In init, the Bundle flags, the stored do-not-disturb choice and the
 * statusGetter's custom info decide which BaseMenu items go into mMenus. That list then backs a
 * SettingsAdapter and the ListView. A row click checks the network for some item types, runs the
 * item's clickMenu and closes the dialog. setPlayerStatusGetter and setMenuActionListener have to
 * be called before init runs, because init reads statusGetter and hands mMenuActionListener to the
 * adapter only once.
 */
package com.zenberix.playback.setting;

import com.zenberix.playback.ui.component.setting.SettingContract;
import com.zenberix.playback.ui.component.setting.SettingsAdapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.playback.ui.component.setting.SettingItems.BaseMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.ControlChatMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.DoNotDisturbMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.EvaluateMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.EyeCareMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.FeedbackMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.MarkDotMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.ProjectionScreenMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.ShareMenu;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理回放全局的设置界面的ui操作的实现类
 */
public class SettingFragment extends BaseDialogFragment implements SettingContract.View, AdapterView.OnItemClickListener {
    public static final String Tag = "MenuFragment";
    public static final String WINDOW_PARAMS_ANIMATIONS = "WINDOW_PARAMS_ANIMATIONS";
    /**
     * X and Y are read with getInt in init and become the window's x and y offsets in
     * setWindowParams.
     */
    public static final String WINDOW_PARAMS_X = "WINDOW_PARAMS_X";
    public static final String WINDOW_PARAMS_Y = "WINDOW_PARAMS_Y";
    /**
     * 是否开启投屏
     */
    public static final String KEY_PROJECTION_SCREEN = "projection_screen";
    /**
     * 是否开启分享（显示不受控制）
     */
    public static final String KEY_CONFIG_SHARE = "menu_share";
    /**
     * 是否开启意见反馈
     */
    public static final String KEY_CONFIG_FEEDBACK = "menu_feedback";
    /**
     * 是否打开评价
     */
    public static final String KEY_IS_COMMENT_LESSION = "is_comment_lession";
    /**
     * 是否开启打点
     */
    public static final String KEY_CONFIG_MARK_DOT = "menu_markdot";
    /**
     * 是否开启护眼
     */
    public static final String KEY_IS_OPEN_EYE_CARE = "is_open_eye_care";
    /**
     * 是否开启聊天功能(全局)
     */
    public static final String KEY_IS_OPEN_CHAT = "is_open_chat";
    protected SettingContract.Presenter presenter;
    /**
     * 控制勿扰
     * <p>
     * {@link PBConstants.SPKey#IS_DND_MODE}
     */
    public static final String KEY_UN_ENABLE_NOT_DISTURB = "un_enable_not_disturb";
    /**
     * 控制投屏
     */
    public static final String KEY_UN_ENABLE_SCREEN_CAST = "un_enable_cast";
    /**
     * Window geometry copied from the arguments in init and applied in setWindowParams; when no
     * arguments are given, each of these keeps its default of 0.
     */
    private int mWindowParamsWidth;
    private int mWindowParamsX;
    private int mWindowParamsY;
    private int mWindowParamsHeight;
    private int mWindowParamsGravity;
    private int mWindowParamsAnimations;
    private List<BaseMenu> mMenus;//菜单项数据源，管理器隐藏或者添加菜单项时的时候需要对此初始化
    private IComponent mMenuActionListener;
    private PlayerStatusGetter statusGetter;//获取播放器信息类
    /**
     * Set from KEY_UN_ENABLE_NOT_DISTURB; when true, the do-not-disturb item is left out whatever
     * the API level.
     */
    private boolean unEnableNotDisturb;
    /**
     * 不能投屏
     */
    private boolean unEnableNotScreenCast;



    //是否为使用类型设置
    private boolean isInTypeConfigure(Object menu) {
        //开启投屏
        if (menu instanceof ProjectionScreenMenu) return true;
        //开启分享
        if (menu instanceof ShareMenu) return true;
        //打点
        if (menu instanceof MarkDotMenu) return true;
        //评价
        if (menu instanceof EvaluateMenu) return true;
        //反馈
        if (menu instanceof FeedbackMenu) return true;
        // Eye care, do-not-disturb and chat items fall through to here, so they stay clickable
        // without a network.
        return false;
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        mMenus = new ArrayList<>();
        // Without arguments nothing below runs, so mMenus stays empty and the window fields stay
        // 0.
        if (null != arguments) {
            // Height and width arrive as floats and are truncated, e.g. 360.7f becomes 360; a
            // missing key reads as 0.
            mWindowParamsHeight = (int) arguments.getFloat("float_arg1");
            mWindowParamsWidth = (int) arguments.getFloat("float_arg2");
            // With right/end gravity the panel hugs the right edge, and the x offset counts inward
            // from that edge.
            mWindowParamsGravity = Gravity.RIGHT | Gravity.END;
            mWindowParamsAnimations = R.style.PlaybackDialogAnim;
            mWindowParamsX = arguments.getInt(WINDOW_PARAMS_X);
            mWindowParamsY = arguments.getInt(WINDOW_PARAMS_Y);
            //是否开启投屏
            boolean isOpenScreenSharing = arguments.getBoolean(KEY_PROJECTION_SCREEN);
            //是否开分享
            boolean isShare = arguments.getBoolean(KEY_CONFIG_SHARE);

            boolean isFeedBack = arguments.getBoolean(KEY_CONFIG_FEEDBACK);

            //是否评价视频
            boolean isComment = arguments.getBoolean(KEY_IS_COMMENT_LESSION);

            //是否开打点
            boolean isMarkDot = arguments.getBoolean(KEY_CONFIG_MARK_DOT);

            boolean isOpenEyeCare = arguments.getBoolean(KEY_IS_OPEN_EYE_CARE);

            boolean isOpenChat = arguments.getBoolean(KEY_IS_OPEN_CHAT);

            unEnableNotDisturb = arguments.getBoolean(KEY_UN_ENABLE_NOT_DISTURB);
            unEnableNotScreenCast = arguments.getBoolean(KEY_UN_ENABLE_SCREEN_CAST);

            // Information videos hide do-not-disturb, projection and feedback; this stays false
            // when no status getter or custom info is available.
            boolean isInformationVideo = false;
            if (statusGetter != null && statusGetter.getCustomInfo() != null)
                isInformationVideo = statusGetter.getCustomInfo().isInformationVideo;

            // Eye care is always the first item whenever arguments exist; the others follow in the
            // order they are added here, which is also the row order.
            mMenus.add(new EyeCareMenu(getContext(), isOpenEyeCare));


            //这个是Android 4.3 （API LEVEL 18）才有的功能
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !unEnableNotDisturb) {
                // Reads the saved do-not-disturb choice, which is false when it was never stored,
                // so the item opens showing its current state.
                boolean isDndMode = (boolean) SharedPreferencesUtil.getInstance().getBoolean(getContext(),
                        PBConstants.SPKey.IS_DND_MODE.getSpKey(), false);
                if (!isInformationVideo)
                    mMenus.add(new DoNotDisturbMenu(getContext(), isDndMode));
            }

            // Chat control is offered only when custom info exists and its entityType is not "2";
            // without a status getter the item never appears.
            if (statusGetter != null && statusGetter.getCustomInfo() != null) {
                if (!statusGetter.getCustomInfo().entityType.equals("2")) {
                    mMenus.add(new ControlChatMenu(getContext(), isOpenChat));
                }
            }


            //大前提，开启投屏
            if (isOpenScreenSharing && !isInformationVideo && !unEnableNotScreenCast)
                mMenus.add(new ProjectionScreenMenu(getContext(), mWindowParamsWidth));

            if (isFeedBack && !isInformationVideo)
                mMenus.add(new FeedbackMenu(getContext()));

            // Share, mark-dot and evaluate depend only on their own flags, so they appear even for
            // information videos.
            if (isShare)
                mMenus.add(new ShareMenu(getContext()));
            if (isMarkDot) {
                mMenus.add(new MarkDotMenu(getContext()));
            }
            if (isComment) {
                mMenus.add(new EvaluateMenu(getContext()));
            }
        }
        // The adapter gets the same mMenus list, so positions in onItemClick line up with the
        // rows; the listener passed on is whatever setMenuActionListener stored before init.
        ListView listView = contentView.findViewById(R.id.wzzb_setting_view);
        SettingsAdapter adapter = new SettingsAdapter(getContext(), mMenus);
        adapter.setMenuActionListener(mMenuActionListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 是否有可用网络
     */
    protected boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // reports isAvailable of the active network.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                //如果仅仅是用来判断网络连接
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the click to VdsAgent before any handling, including clicks that are rejected
        // below.
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Positions outside mMenus are ignored and the dialog stays open.
        if (null != mMenus && mMenus.size() > position) {
            // Projection, share, mark-dot, evaluate and feedback items need a network; without one
            // a toast is shown and the dialog stays open, e.g. tapping share offline does nothing
            // else.
            if (isInTypeConfigure(mMenus.get(position)) && !isNetworkConnected(getContext())) {
                UIToastUtil.getInstance().showToast(getContext(), R.string.lost_network_click_tip);
                return;
            }
            mMenus.get(position).clickMenu();
            // Feedback clicks also send a click report with fixed info_type and live_type values,
            // after clickMenu has already run.
            if (mMenus.get(position) instanceof FeedbackMenu) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("info_type", "337");
                hashMap.put("live_type", "1");
                PBActionStatistics.getInstance().commonClickReport(hashMap);
            }

            // Every accepted click closes the dialog; the state-loss variant avoids an exception
            // if the instance state was already saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is no window to change, so the method stops here.
        if (null == getDialog()) {
            return;
        }
        Window window = getDialog().getWindow();
        //去除遮罩层
        WindowManager.LayoutParams params = window.getAttributes();
        // A dimAmount of 0 keeps the content behind the panel at full brightness.
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    /**
     * Must be set before init, since the adapter receives the listener only there.
     */
    public void setMenuActionListener(IComponent menuActionListener) {
        mMenuActionListener = menuActionListener;
    }

    /**
     * Must be set before init; a later call does not change which items were already built.
     */
    public void setPlayerStatusGetter(PlayerStatusGetter statusGetter) {
        this.statusGetter = statusGetter;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams attr) {
        super.setWindowParams(attr);
        // Runs after the base defaults, so the geometry read in init overrides them; with no
        // arguments, width and height end up 0.
        attr.height = mWindowParamsHeight;
        attr.width = mWindowParamsWidth;
        attr.gravity = mWindowParamsGravity;
        attr.windowAnimations = mWindowParamsAnimations;
        attr.x = mWindowParamsX;
        attr.y = mWindowParamsY;
    }

    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
