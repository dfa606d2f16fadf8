/*
 * Dialog that lists player setting menus and runs the one that is tapped. init builds the list
 * from the flags and window geometry in the saved-state bundle plus the player status, then binds
 * it through SettingsAdapter. setWindowParams later applies that geometry, and onStart turns off
 * dimming. When a saved bundle is present, setPlayerStatusGetter must be called before init.
 * setMenuActionListener must also come before init for the listener to reach the menus, since init
 * hands it to them only once.
 */
package com.zenberix.playback.ui.component.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.setting.SettingItems.BaseMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.ControlChatMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.EyeCareMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.FeedbackMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.MarkDotMenu;
import com.zenberix.playback.ui.component.setting.SettingItems.ShareMenu;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingFragment extends BaseDialogFragment implements
        AdapterView.OnItemClickListener, SettingContract.View {

    private IComponent mMenuActionListener;

    public static final String KEY_PROJECTION_SCREEN = "projection_screen";
    public static final String KEY_CONFIG_SHARE = "menu_share";
    public static final String KEY_CONFIG_FEEDBACK = "menu_feedback";
    public static final String KEY_IS_OPEN_EYE_CARE = "is_open_eye_care";
    public static final String KEY_CONFIG_MARK_DOT = "menu_markdot";
    public static final String KEY_IS_OPEN_CHAT = "is_open_chat";

    public static final String Tag = "MenuFragment";
    public static final String WINDOW_PARAMS_ANIMATIONS = "WINDOW_PARAMS_ANIMATIONS";
    public static final String WINDOW_PARAMS_X = "WINDOW_PARAMS_X";
    public static final String WINDOW_PARAMS_Y = "WINDOW_PARAMS_Y";
    /**
     * Window size, gravity, animation and offset are captured in init and copied into the layout
     * params by setWindowParams. They stay 0 when init gets no saved bundle.
     */
    private int mWindowParamsWidth;
    private int mWindowParamsHeight;
    private int mWindowParamsGravity;
    private int mWindowParamsAnimations;
    private int mWindowParamsX;
    private int mWindowParamsY;

    protected SettingContract.Presenter presenter;
    private List<BaseMenu> mMenus;
    private ListView mMenusView;

    private PlayerStatusGetter statusGetter;
    private boolean isOpenEyeCare;

    /**
     * Read from KEY_IS_OPEN_CHAT and passed unchanged to ControlChatMenu.
     */
    private boolean isCloseChat;

    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    public void setPlayerStatusGetter(PlayerStatusGetter statusGetter) {
        this.statusGetter = statusGetter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_setting;
    }


    @Override
    protected void init(Bundle argument, @Nullable Bundle savedInstanceState) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(),R.color.liveback_transparent));

        mMenus = new ArrayList<>();

        if (savedInstanceState != null) {
            // Height and width arrive as floats under float_arg1 and float_arg2 and are truncated,
            // so 540.8 becomes 540. Gravity and animation are fixed whatever the bundle holds.
            mWindowParamsHeight = (int) savedInstanceState.getFloat("float_arg1");
            mWindowParamsWidth = (int) savedInstanceState.getFloat("float_arg2");
            mWindowParamsGravity = Gravity.END;
            mWindowParamsAnimations = R.style.PlaybackDialogAnim;
            mWindowParamsX = savedInstanceState.getInt(WINDOW_PARAMS_X);
            mWindowParamsY = savedInstanceState.getInt(WINDOW_PARAMS_Y);

            savedInstanceState.getBoolean(KEY_PROJECTION_SCREEN);
            boolean isOpenShare = savedInstanceState.getBoolean(KEY_CONFIG_SHARE);
            savedInstanceState.getBoolean(KEY_CONFIG_FEEDBACK);
            boolean isOpenMardDot = savedInstanceState.getBoolean(KEY_CONFIG_MARK_DOT);
            isOpenEyeCare = savedInstanceState.getBoolean(KEY_IS_OPEN_EYE_CARE);


            isCloseChat = savedInstanceState.getBoolean(KEY_IS_OPEN_CHAT);

            // Menu order is fixed: eye care always comes first, followed by chat, share and mark
            // dot when their conditions hold. Without a saved bundle the list stays empty.
            mMenus.add(new EyeCareMenu(getContext(), isOpenEyeCare));
            // The chat menu is left out when there is no video info or its entity type is the
            // string 2. statusGetter must already be set, or this line throws.
            if (null != statusGetter.getVideoInfo() && !statusGetter.getVideoInfo().getEntityType().equals("2")) {
                mMenus.add(new ControlChatMenu(getContext(), isCloseChat));
            }
            // Share and mark dot are added only when the video is not a local one.
            if (isOpenShare && !statusGetter.isPlayLocalVideo()) {
                mMenus.add(new ShareMenu(getContext()));
            }

            if (isOpenMardDot && !statusGetter.isPlayLocalVideo()) {
                mMenus.add(new MarkDotMenu(getContext()));
            }

        }
        mMenusView = contentView.findViewById(R.id.wzzb_setting_view);
        SettingsAdapter adapter = new SettingsAdapter(getContext(), mMenus);
        // Passes the listener to each menu now, so changing it later with setMenuActionListener
        // does not reach menus already built.
        adapter.setMenuActionListener(mMenuActionListener);
        mMenusView.setAdapter(adapter);
        mMenusView.setOnItemClickListener(this);

    }


    @Override
    protected void onDialogDismiss() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions past the end of the list are ignored.
        if (mMenus != null && mMenus.size() > i) {
            BaseMenu baseMenu = mMenus.get(i);
            baseMenu.clickMenu();
            // Only a FeedbackMenu click sends this fixed click report, and it does so after the
            // menu's own action has run.
            if (mMenus.get(i) instanceof FeedbackMenu) {
                HashMap<String, String> valueMap = new HashMap<>();
                valueMap.put("info_type", "337");
                valueMap.put("live_type", "1");
                PBActionStatistics.getInstance().commonClickReport(valueMap);
            }

            // Allowing state loss lets the dismiss go through even after the host has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog there is no window to adjust, so the method stops here.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // A dim amount of zero keeps the player behind the dialog at full brightness.
        layoutParams.dimAmount = 0f;

        window.setAttributes(layoutParams);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams mLayoutParams) {
        // Super runs first so that these six values override whatever it set.
        super.setWindowParams(mLayoutParams);
        mLayoutParams.height = mWindowParamsHeight;
        mLayoutParams.width = mWindowParamsWidth;
        mLayoutParams.gravity = mWindowParamsGravity;
        mLayoutParams.windowAnimations = mWindowParamsAnimations;
        mLayoutParams.x = mWindowParamsX;
        mLayoutParams.y = mWindowParamsY;
    }


    public void setMenuActionListener(IComponent menuActionListener) {
        this.mMenuActionListener = menuActionListener;
    }


}
