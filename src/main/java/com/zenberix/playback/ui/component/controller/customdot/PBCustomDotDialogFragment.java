/*
 * Bottom-end dialog where the user types a short description and saves it as a custom dot. init
 * looks up the input and save button, opens the soft keyboard after a 300 ms delay, and then wires
 * the listeners. A presenter must be injected through setPresenter, or clicks on save do nothing.
 * Non-blank text goes to the presenter's saveCustomDot and the dialog closes at once. A later
 * success or failure callback shows a toast and dismisses again, and onDestroy lets the presenter
 * drop its references.
 */
package com.zenberix.playback.ui.component.controller.customdot;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.PBActionStatistics;

public class PBCustomDotDialogFragment extends BaseDialogFragment implements PBCustomDotContract.View{
    private EditText customDotInput;
    private Button saveCustomDot;
    private PBCustomDotContract.Presenter presenter;

    /**
     * Takes no arguments and creates no presenter, so callers attach one through setPresenter.
     */
    public static PBCustomDotDialogFragment newInstance() {
        PBCustomDotDialogFragment customDotDialogFragment = new PBCustomDotDialogFragment();
        return customDotDialogFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dialog_cunstom_dot_layout;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams attributes) {
        // The window spans the full width, wraps its height and sits in the bottom-end corner.
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.END | Gravity.BOTTOM;
        attributes.windowAnimations = R.style.LiveBackBaseBottomEndAnim;
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState, Bundle intentBundle) {
        super.hideTitleBar();
        customDotInput = (EditText) contentView.findViewById(R.id.liveback_dialog_custom_dot_input_et);
        saveCustomDot = (Button) contentView.findViewById(R.id.liveback_dialog_custom_dot_save_bt);
        // Runs 300 ms later on the input's queue; the getActivity check covers a dialog that was
        // detached in the meantime.
        customDotInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                customDotInput.requestFocus();
                customDotInput.requestFocusFromTouch();
                inputMethodManager.showSoftInput(customDotInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } , 300);
        initListeners();
    }

    private void initListeners() {
        saveCustomDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no injected presenter, a click is ignored and no toast is shown.
                if(presenter == null){
                    return;
                }
                // Only truly empty text fails here; whitespace such as "  " has length 2 and so
                // falls through to validateBlank, which rejects it.
                if(customDotInput.getText().toString().length() == 0){
                    UIToastUtil.getInstance().showToast(getActivity(), "请输入描述");
                } else {
                    if(validateBlank(customDotInput.getText().toString())){
                        presenter.saveCustomDot(customDotInput.getText().toString());
                        // The statistics hit is recorded after the save request and before the
                        // dialog closes, whatever the later outcome.
                        PBActionStatistics.getInstance().clickToCustomSave();
                        dismissAllowingStateLoss();
                    } else {
                        UIToastUtil.getInstance().showToast(getActivity(), "请输入正确文字");
                    }
                }
            }
        });
        customDotInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled state and colours switch together on every edit, so deleting the last
                // character disables the button again.
                if (TextUtils.isEmpty(s)){
                    saveCustomDot.setEnabled(false);
                    changeSaveButtonBg(false);
                }else {
                    saveCustomDot.setEnabled(true);
                    changeSaveButtonBg(true);
                }
                // The warning fires only when the length becomes exactly 10, for example on typing
                // the tenth character; this listener does not trim or block the text.
                if(s.length() == 10){
                    UIToastUtil.getInstance().showToast(getActivity(), "您最多输入十个字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns false when the trimmed value is empty, for example "   " trims to "", and true
     * otherwise.
     */
    private boolean validateBlank(String value) {
        boolean result = true;
        if (value.trim().length() == 0) {
            result = false;
        }
        return result;
    }

    @Override
    protected void onDialogDismiss() {

    }

    /**
     * Active means a blue background with white text, inactive a gray background with black text;
     * it resolves resources through getActivity, so the fragment must be attached.
     */
    private void changeSaveButtonBg(boolean activated){
        if(activated){
            saveCustomDot.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_blue));
            saveCustomDot.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.liveback_white));
        } else {
            saveCustomDot.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_gray));
            saveCustomDot.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.liveback_black));
        }
    }

    @Override
    public void setPresenter(PBCustomDotContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // The presenter's destroy clears its view and router references once the fragment is gone.
        super.onDestroy();
        if(presenter != null){
            presenter.destroy();
        }
    }



    @Override
    public void saveCustomDotSuss() {
        UIToastUtil.getInstance().showToast(getActivity(), "标记成功，已保存至相册");
        // dismissAllowingStateLoss lets the close go ahead even if the host has already saved its
        // state.
        dismissAllowingStateLoss();
    }

    @Override
    public void saveCustomDotFail(int code, String msg) {
        // The toast shows the failure code and message as passed in, then the dialog is closed.
        UIToastUtil.getInstance().showToast(getActivity(), "标记失败，请重试 code = " + code + " message = "+ msg);
        dismissAllowingStateLoss();
    }
}
