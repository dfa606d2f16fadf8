/*
 * Shows a bottom-anchored dialog where the user types a short description for a custom mark and
 * hands it to a presenter to save. init binds the input and save button from the layout, schedules
 * the soft keyboard and wires the listeners. The text watcher keeps the save button's enabled
 * state and look in step with whether any text is present. A click validates the text, passes it
 * to presenter.saveCustomDot and closes the dialog. The presenter must be injected through
 * setPresenter before a click does anything; it reports back through saveCustomDotSuss or
 * saveCustomDotFail and is destroyed in onDestroy.
 */
package com.zenberix.playback.controller.customdot;

import com.zenberix.playback.ui.component.controller.customdot.PBCustomDotContract;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.PBActionStatistics;

public class PBCustomDotDialogFragment extends BaseDialogFragment implements PBCustomDotContract.View{

    private EditText customDotInput;
    private Button saveCustomDot;
    private PBCustomDotContract.Presenter presenter;


    /**
     * Switches between the active look (blue background, white text) and the inactive look (gray
     * background, black text); callers pair it with setEnabled so the look matches the state.
     */
    private void changeSaveButtonBg(boolean b) {
        if (b) {
            saveCustomDot.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_blue));
            saveCustomDot.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_white));
        } else {
            saveCustomDot.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_gray));
            saveCustomDot.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_black));
        }
    }

    private void initListeners() {
        // Nothing happens while no presenter is set. Empty text and whitespace-only text get
        // different toasts: "  " has length 2, so it passes the first check but fails
        // validateBlank.
        saveCustomDot.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (presenter != null) {
                if (customDotInput.getText().toString().length() == 0) {
                    UIToastUtil.getInstance().showToast(getActivity(), "请输入描述");
                } else if (!validateBlank(customDotInput.getText().toString())) {
                    UIToastUtil.getInstance().showToast(getActivity(), "请输入正确文字");
                } else {
                    presenter.saveCustomDot(customDotInput.getText().toString());
                    PBActionStatistics.getInstance().clickToCustomSave();
                    // Closes the dialog as soon as the text is handed over, without waiting for
                    // the presenter's success or failure callback.
                    dismissAllowingStateLoss();
                }
            }
        });

        customDotInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, even a space, enables the button, so the click handler must still
                // reject blank input.
                if (TextUtils.isEmpty(s)) {
                    saveCustomDot.setEnabled(false);
                    changeSaveButtonBg(false);
                } else {
                    saveCustomDot.setEnabled(true);
                    changeSaveButtonBg(true);
                }
                // Fires only when the length is exactly 10, so it shows each time an edit lands on
                // 10 characters, not for longer text.
                if (s.length() == 10) {
                    UIToastUtil.getInstance().showToast(getActivity(), "您最多输入十个字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public static PBCustomDotDialogFragment newInstance() {
        PBCustomDotDialogFragment fragment = new PBCustomDotDialogFragment();
        return fragment;
    }

    /**
     * Returns true when something other than leading and trailing whitespace remains.
     */
    private boolean validateBlank(String content) {
        if (content.trim().length() != 0)
            return true;
        else
            return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dialog_cunstom_dot_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle argument) {
        super.hideTitleBar();
        customDotInput = contentView.findViewById(R.id.liveback_dialog_custom_dot_input_et);
        saveCustomDot = contentView.findViewById(R.id.liveback_dialog_custom_dot_save_bt);
        // Focuses the input and asks for the keyboard after 300 ms; it returns early if the
        // fragment is no longer attached when the delay ends.
        customDotInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                customDotInput.requestFocus();
                customDotInput.requestFocusFromTouch();
                imm.showSoftInput(customDotInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
        // Must run after both views are bound, since the listeners use them.
        initListeners();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // Full width with wrapped height, pinned to the bottom-end corner of the screen.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.windowAnimations = R.style.LiveBackBaseBottomEndAnim;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed together with this fragment.
        if (presenter != null)
            presenter.destroy();
    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    public void saveCustomDotSuss() {
        // Success callback from the presenter: confirms with a toast and closes the dialog.
        UIToastUtil.getInstance().showToast(getActivity(), "标记成功，已保存至相册");
        dismissAllowingStateLoss();
    }

    @Override
    public void saveCustomDotFail(int code, String msg) {
        // Failure callback: shows the code and message in the toast, then closes the dialog.
        UIToastUtil.getInstance().showToast(getActivity(), "标记失败，请重试 code = " + code + " message = " + msg);
        dismissAllowingStateLoss();
    }

    @Override
    public void setPresenter(PBCustomDotContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
