/*
 * Bottom-anchored editor that opens with the input type and text from its arguments, then focuses
 * itself and raises the soft keyboard after a short delay. The save button's colours follow
 * whether the field is empty; they are set once in onStart and again on every text change. Saving
 * rejects empty or whitespace-only text with a toast; otherwise it passes the text and type to
 * presenter.saveInput and dismisses. Without a presenter the save button does nothing, and the
 * presenter is destroyed together with the fragment.
 */
package com.zenberix.playback.ui.feedback.keyboardinput;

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

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.ui.R;

public class PBKeyboardInputDotDialogFragment extends BaseDialogFragment implements PBKeyboardInputContract.View {

    private PBKeyboardInputContract.Presenter presenter;
    private EditText keyboardInput;
    private Button keyboardSaveDot;
    /**
     * Argument keys: INPUT_TYPE holds a serializable LPConstants.InputType and INPUT_MSG the
     * initial text.
     */
    public static final String INPUT_TYPE = "input_type";
    public static final String INPUT_MSG = "input_msg";
    private String inputMsg;
    private LPConstants.InputType inputType;

    private int saveCount = 0;
    private boolean clickLock = true;

    public static PBKeyboardInputDotDialogFragment newInstance() {
        return new PBKeyboardInputDotDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_dialog_keyboard_input_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle persistentState) {
        super.hideTitleBar();
        if (getArguments() != null) {
            inputType = (LPConstants.InputType) getArguments().getSerializable(INPUT_TYPE);
            // INPUT_MSG must be present, because init calls inputMsg.length() to place the cursor.
            inputMsg = getArguments().getString(INPUT_MSG);
        }

        keyboardInput = (EditText) contentView.findViewById(R.id.liveback_dialog_keyboard_input_et);
        keyboardSaveDot = (Button) contentView.findViewById(R.id.liveback_dialog_keyboard_save_et);

        //延迟聚焦输入框并弹出软键盘
        keyboardInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 300 ms after init and does nothing if the fragment has lost
                // its activity by then.
                if (getActivity() == null) return;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboardInput.requestFocus();
                keyboardInput.requestFocusFromTouch();
                imm.showSoftInput(keyboardInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
        // Phone input gets a numeric keyboard and custom feedback gets plain text; any other or
        // missing type keeps the layout's input type.
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            keyboardInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == LPConstants.InputType.FeedBack_More) {
            keyboardInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        keyboardInput.setText(inputMsg);
        // Puts the cursor after the preset text, e.g. after the 11th character of an 11-character
        // phone number.
        keyboardInput.setSelection(inputMsg.length());
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the initial button look here, because setText in init runs before initListeners
        // adds the watcher, so that watcher never saw the preset text.
        if (TextUtils.isEmpty(keyboardInput.getText().toString())) {
            changeOKState(false);
        } else {
            changeOKState(true);
        }
    }

    private void initListeners() {
        //保存按钮
        keyboardSaveDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no presenter the click is silently ignored. Empty text and whitespace-only
                // text get different toasts.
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
        //输入框的监听
        keyboardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The enabled state and colours depend only on emptiness, so whitespace-only text
                // still enables the button and is then rejected on save.
                if (TextUtils.isEmpty(charSequence)) {
                    keyboardSaveDot.setEnabled(false);
                    changeOKState(false);
                } else {
                    keyboardSaveDot.setEnabled(true);
                    changeOKState(true);
                }
                // The warning fires only when the length is exactly 100; this listener warns and
                // does not cut the text.
                if (charSequence.length() == 100) {
                    UIToastUtil.getInstance().showToast(getActivity(), "您最多只能输入100个字");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // Full width and content height, pinned to the bottom end of the screen.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.windowAnimations = R.style.LiveBackBaseBottomEndAnim;
    }

    @Override
    protected void onDialogDismiss() {
    }

    /**
     * Blue background with white text when isSelect is true, grey with black otherwise; it
     * resolves resources through getActivity, so it needs an attached fragment.
     */
    private void changeOKState(boolean isSelect) {
        if (isSelect) {
            keyboardSaveDot.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_blue));
            keyboardSaveDot.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.liveback_white));
        } else {
            keyboardSaveDot.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.liveback_shape_corners_5dp_color_gray));
            keyboardSaveDot.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.liveback_black));
        }
    }

    /**
     * 验证输入
     *
     * @return true 验证通过；false 验证未通过
     */
    private boolean validateInput(String input) {
        if (input.trim().length() == 0) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void setPresenter(PBKeyboardInputContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Destroying the presenter clears its router and view references, after which its saveInput
     * sends nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
