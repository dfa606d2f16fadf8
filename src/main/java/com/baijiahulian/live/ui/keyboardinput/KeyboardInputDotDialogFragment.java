/*
 * A bottom-anchored dialog with one text field and an OK button, used to collect a single line of
 * input. In init it reads the input type and prefill text from the arguments, then asks for the
 * soft keyboard after a short delay. A text watcher keeps the OK button's enabled state and look
 * in step with the text. On OK the text is checked and handed to the presenter together with the
 * input type, and then the dialog closes. setPresenter must be called before the dialog is used,
 * because a click with no presenter is ignored. onDestroy releases the presenter.
 */
package com.baijiahulian.live.ui.keyboardinput;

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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.StyleIds;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.context.LPConstants;

public class KeyboardInputDotDialogFragment extends BaseDialogFragment implements KeyboardInputView {

    private KeyboardInputPresenter presenter;
    private EditText inputEditText;
    private Button okButton;

    private String inputMessage;
    /**
     * Picks the keyboard class in init and goes back to the presenter with the text, so the
     * receiver knows which field the text belongs to.
     */
    private LPConstants.InputType inputType;

    private int mode = 0;
    private boolean enabledFlag = true;

    /**
     * Only restyles the button (background and text colour). Whether it can be clicked is set
     * separately through setEnabled.
     */
    private void changeOKState(boolean enable) {
        if (enable) {
            okButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.keyboard_ok_enabled_bg));
            okButton.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.ok_text_enabled));
        } else {
            okButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.keyboard_ok_disabled_bg));
            okButton.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.ok_text_disabled));
        }
    }

    private void initListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no presenter the click does nothing and the dialog stays open.
                if (presenter == null) {
                    return;
                }
                // Truly empty text gets a fixed prompt toast. Whitespace-only text passes this
                // check and is caught by validateInput below with a different message.
                if (inputEditText.getText().toString().length() == 0) {
                    Toast toast = Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    return;
                }
                if (!validateInput(inputEditText.getText().toString())) {
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(StringRes.ps_feedback_contact_invalidate_hints), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    return;
                }

                // The text is sent exactly as typed, without trimming, so "  5 " arrives with its
                // spaces.
                presenter.sendInput(inputEditText.getText().toString(), inputType);
                // The allowing-state-loss variant lets the dismiss run even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    okButton.setEnabled(false);
                    changeOKState(false);
                } else {
                    okButton.setEnabled(true);
                    changeOKState(true);
                }
                // Fires only when the length is exactly 100, for example when the 100th character
                // is typed. This code only warns and does not shorten the text.
                if (s.length() == 100) {
                    Toast toast = Toast.makeText(getActivity(), "您最多只能输入" + 100 + "个字", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // Any input that is not blank is accepted
    private boolean validateInput(String input) {
        // trim drops leading and trailing whitespace, so "   " becomes length 0 and is rejected,
        // while " a " gives length 1 and is accepted.
        return input.trim().length() != 0;
    }

    @Override
    public void setPresenter(KeyboardInputPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.ll_keyboard_input_view_dot;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideTitleBar();
        if (getArguments() != null) {
            // Without arguments both fields stay null, so no keyboard class is forced and the
            // field starts empty.
            inputType = (LPConstants.InputType) getArguments().getSerializable("input_type");
            inputMessage = getArguments().getString("input_msg");
        }
        inputEditText = (EditText) contentView.findViewById(IdRes.ll_keyboard_input_et);
        okButton = (Button) contentView.findViewById(IdRes.ll_keyboard_input_ok_btn);
        // The request waits 100 ms so it runs after the dialog's window is showing; asking for the
        // soft keyboard on a view that is not yet attached is normally ignored.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
        // Any other type, including null, keeps the input type set in the layout.
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == LPConstants.InputType.FeedBack_More) {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        inputEditText.setText(inputMessage);
        // Places the cursor after the prefilled text, which is empty when "input_msg" is absent.
        inputEditText.setSelection(inputEditText.getText().length());
        // Listeners are attached after setText, so the prefill never reaches the text watcher;
        // that is why onStart sets the OK style from the current text.
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy clears the presenter's router and view, so a send after this point goes nowhere.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            changeOKState(false);
        } else {
            changeOKState(true);
        }
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams wlp) {
        // Full width and content height, pinned to the bottom-end corner, so the dialog sits like
        // a bar over the keyboard.
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.END | Gravity.BOTTOM;
        wlp.windowAnimations = StyleIds.live_KeyBoardDialogStyle;

    }
}
