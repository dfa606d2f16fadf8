/*
 * Shows a single-line entry dialog at the bottom of the screen, used to type a phone number or
 * free feedback text. It is configured by the INPUT_TYPE and INPUT_MSG arguments. init pre-fills
 * the text, picks a numeric or text keyboard from the type, and opens the soft keyboard after a
 * short delay. The save button checks that the text is not blank, then passes it and the type to
 * the presenter's saveInput and closes. The presenter is destroyed together with the dialog.
 */
package com.zenberix.playback.feedback.keyboardinput;

import com.zenberix.playback.ui.feedback.keyboardinput.PBKeyboardInputContract;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.ui.R;

public class PBKeyboardInputDotDialogFragment extends BaseDialogFragment implements PBKeyboardInputContract.View {
    private EditText keyboardInput;
    private Button keyboardSaveDot;
    /**
     * Text to pre-fill, read from the INPUT_MSG argument.
     */
    private String inputMsg;
    public static final String INPUT_TYPE = "input_type";
    public static final String INPUT_MSG = "input_msg";
    private PBKeyboardInputContract.Presenter presenter;
    /**
     * Read from the arguments. It picks the keyboard class and is returned with the saved text.
     */
    private LPConstants.InputType inputType;
    public PBKeyboardInputDotDialogFragment() {
    }
    private int saveCount = 0;
    private boolean clickLock = true;


    /**
     * Changes only the button's background and text color (blue/white or gray/black). The enabled
     * state is set separately by the text watcher.
     */
    private void changeOKState(boolean enable) {
        if (enable) {
            keyboardSaveDot.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_blue));
            keyboardSaveDot.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_white));
        } else {
            keyboardSaveDot.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_gray));
            keyboardSaveDot.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_black));
        }
    }

    private void initListeners() {
        keyboardSaveDot.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // Nothing happens without a presenter. Empty text and whitespace-only text each
                // get their own toast, and only valid text is saved before the dialog closes.
                if (presenter != null) {
                    if (keyboardInput.getText().toString().length() == 0) {
                        UIToastUtil.getInstance().showToast(getActivity(), "请输入内容");
                    } else {
                        if (validateInput(keyboardInput.getText().toString())) {
                            presenter.saveInput(keyboardInput.getText().toString(), inputType);
                            dismissAllowingStateLoss();
                        } else {
                            UIToastUtil.getInstance().showToast(getActivity(), "请输入正确文字");
                        }
                    }
                }
            }
        });
        keyboardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the text is non-empty, and its look is kept in step.
                if (TextUtils.isEmpty(s)) {
                    keyboardSaveDot.setEnabled(false);
                    changeOKState(false);
                } else {
                    keyboardSaveDot.setEnabled(true);
                    changeOKState(true);
                }
                // The toast fires only when the length is exactly 100, for example on typing the
                // hundredth character. This listener does not shorten longer text.
                if (s.length() == 100) {
                    UIToastUtil.getInstance().showToast(getActivity(), "您最多只能输入100个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static PBKeyboardInputDotDialogFragment newInstance() {
        return new PBKeyboardInputDotDialogFragment();
    }

    private boolean validateInput(String msg){
        return msg.trim().length() != 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_dialog_keyboard_input_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideTitleBar();
        if (getArguments() != null) {
            // The literal key matches INPUT_TYPE. A missing type leaves inputType null, so neither
            // keyboard branch below applies.
            inputType = (LPConstants.InputType) getArguments().getSerializable("input_type");
            inputMsg = getArguments().getString(INPUT_MSG);
        }
        keyboardInput = (EditText) contentView.findViewById(R.id.liveback_dialog_keyboard_input_et);
        keyboardSaveDot = (Button) contentView.findViewById(R.id.liveback_dialog_keyboard_save_et);
        // After 300 ms the field takes focus and the soft keyboard is shown with flag 1
        // (SHOW_IMPLICIT). The activity is checked first because the dialog may be gone by then.
        keyboardInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null){return;}
                // 获取软键盘管理器
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 光标自动定在EditText
                keyboardInput.requestFocus();
                keyboardInput.requestFocusFromTouch();
                // 打开软键盘
                manager.showSoftInput(keyboardInput, 1);

            }
        }, 300);
        // The phone type gets a numeric keyboard and the feedback type a text keyboard. Other
        // types keep the layout's input type.
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            keyboardInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == LPConstants.InputType.FeedBack_More) {
            keyboardInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        keyboardInput.setText(inputMsg);
        // The cursor goes to the end of the prefilled text, which is empty without INPUT_MSG.
        keyboardInput.setSelection(keyboardInput.getText().length());
        // Listeners are attached after setText, so the pre-fill does not run the watcher. onStart
        // sets the initial button look instead.
        initListeners();
    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter's lifetime ends with this dialog.
            presenter.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the save button as disabled or enabled to match any pre-filled text when the
        // dialog becomes visible.
        if (TextUtils.isEmpty(keyboardInput.getText().toString())) {
            changeOKState(false);
        } else {
            changeOKState(true);
        }
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // 设置宽高
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full-width, content-height window anchored to the bottom end, with the bottom-end
        // animation style.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.windowAnimations = R.style.LiveBackBaseBottomEndAnim;
    }


    @Override
    public void setPresenter(PBKeyboardInputContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
