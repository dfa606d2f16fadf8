/*
 * Six-cell code entry: each EditText holds one character, and every text change, focus gain or
 * delete key in a cell comes back to this view. The view then moves focus to the first empty cell,
 * or clears the last filled cell. After each edit, a set listener receives the joined string, and
 * once the sixth cell has text it also gets completion and the keyboard is hidden. initView fills
 * the EditText and TextView lists in the same order, so index i in one pairs with index i in the
 * other, and focus, backFocus and setEmpty rely on that pairing.
 */
package com.ixtavan.ei.me.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.ei.me.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class VerificationCodeViewByXml extends LinearLayout implements TextWatcher,
        View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Cells in on-screen order, filled once by initView; getResult joins their text in this order.
     */
    ArrayList<EditText> editTextList = new ArrayList<>();
    /**
     * Border views paired by index with editTextList; lookups by the same index assume both lists
     * have the same length.
     */
    ArrayList<TextView> textViewList = new ArrayList<>();
    /**
     * Read by backFocus and setEmpty to decide whether the refocused cell shows a cursor; it
     * starts true and no method here changes it.
     */
    private boolean cursorVisible = true;
    private OnCodeFinishListener onCodeFinishListener;
    private Context mContext;

    public VerificationCodeViewByXml(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied cell, as from backFocus or setEmpty, does not move focus, so focus stays
        // where those methods put it.
        if (s.length() != 0) {
            focus();
        }

        if (onCodeFinishListener != null) {
            onCodeFinishListener.onTextChange(this, getResult());
            // Completion is judged by the last cell alone; because focus() keeps sending input to
            // the first empty cell, a filled sixth cell normally means all six hold a character.
            EditText editText = editTextList.get(editTextList.size() - 1);
            if (editText.getText().length() > 0) {
                onCodeFinishListener.onComplete(this, getResult());
                // 验证成功收起键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the last cell's window token.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    @Override
    @Instrumented
    public void onFocusChange(View v, boolean hasFocus) {
        // The event is passed to VdsAgent before it is handled here.
        VdsAgent.onFocusChange(this, v, hasFocus);
        if (hasFocus) {
            // Tapping any cell sends focus to the first empty one, so input cannot skip ahead of
            // an empty cell.
            focus();
        }
    }

    /**
     * Walks cells left to right: filled cells lose their cursor and get the filled border, and the
     * first empty cell takes focus and ends the walk. If all six are filled, the last cell keeps
     * focus. Example: with "12" entered, cells 0 and 1 get the filled border and cell 2 gets
     * focus.
     */
    private void focus() {
        int count = editTextList.size();
        for (int i = 0; i < count; i++) {
            EditText edit = editTextList.get(i);
            TextView textView = textViewList.get(i);
            if (edit.getText().length() < 1) {
                edit.setCursorVisible(true);
                edit.requestFocus();
                return;
            } else {
                edit.setCursorVisible(false);
                // Context.getDrawable(int) needs API 21; on older devices the border is left as it
                // was.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    textView.setBackground(mContext.getDrawable(R.drawable.me_border_login_verify_captcha));
                }
            }
            if (i == count - 1) {
                edit.requestFocus();
            }
        }
    }

    /**
     * Handles delete by walking from the last cell back and clearing the first filled cell it
     * finds, then restoring its default border and focusing it. Example: with "123" entered, cell
     * 2 is cleared and focused, leaving "12". With every cell empty, nothing happens.
     */
    private void backFocus() {
        int count = editTextList.size();
        for (int i = count - 1; i >= 0; i--) {
            EditText edit = editTextList.get(i);
            TextView textView = textViewList.get(i);
            if (edit.getText().length() >= 1) {
                // Clearing fires afterTextChanged, which reports the shorter code through
                // onTextChange but does not move focus, because the text is now empty.
                edit.setText("");
                if (cursorVisible) {
                    edit.setCursorVisible(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        textView.setBackground(mContext.getDrawable(R.drawable.me_border_login_verify_captcha_default));
                    }
                } else {
                    edit.setCursorVisible(false);
                }
                edit.requestFocus();
                return;
            }
        }
    }

    /**
     * Empty cells add nothing, so a partly filled view yields a shorter string, for example "12"
     * rather than six characters.
     */
    private String getResult() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < editTextList.size(); i++) {
            sb.append(editTextList.get(i).getText());
        }
        return sb.toString();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of DEL is handled, so one press clears one cell instead of acting on
        // both down and up; returning false still lets the EditText process the key.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            backFocus();
        }
        return false;
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // ids below are looked up among them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.me_verify_captcha_item, this);
        editTextList.add((EditText) view.findViewById(R.id.one));
        editTextList.add((EditText) view.findViewById(R.id.two));
        editTextList.add((EditText) view.findViewById(R.id.three));
        editTextList.add((EditText) view.findViewById(R.id.four));
        editTextList.add((EditText) view.findViewById(R.id.five));
        editTextList.add((EditText) view.findViewById(R.id.six));

        textViewList.add((TextView) view.findViewById(R.id.oneTextView));
        textViewList.add((TextView) view.findViewById(R.id.twoTextView));
        textViewList.add((TextView) view.findViewById(R.id.threeTextView));
        textViewList.add((TextView) view.findViewById(R.id.fourTextView));
        textViewList.add((TextView) view.findViewById(R.id.fiveTextView));
        textViewList.add((TextView) view.findViewById(R.id.sixTextView));

        // Each cell reports key, text and focus events back to this view, which ties the six cells
        // together.
        for (int i = 0; i < editTextList.size(); i++) {
            EditText edit = editTextList.get(i);
            edit.setOnKeyListener(this);
            edit.addTextChangedListener(this);
            edit.setOnKeyListener(this);
            edit.setOnFocusChangeListener(this);
        }
    }

    /**
     * Enables or disables each of the six cells.
     */
    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0, count = editTextList.size(); i < count; i++) {
            editTextList.get(i).setEnabled(enabled);
        }
    }


    /**
     * Clears every cell from last to first, resets each border and focuses the first cell. Each
     * setText fires afterTextChanged, so a set listener sees onTextChange with each shorter
     * result.
     */
    public void setEmpty() {
        for (int i = editTextList.size() - 1; i >= 0; i--) {
            EditText edit = editTextList.get(i);
            edit.setText("");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                textViewList.get(i).setBackground(mContext.getDrawable(R.drawable.me_border_login_verify_captcha_default));
            }
            if (i == 0) { // 第一个、光标定位
                // 第一个需要判断是否强制获取焦点。
                if (cursorVisible) {
                    edit.setCursorVisible(true);
                } else {
                    edit.setCursorVisible(false);
                }
                edit.requestFocus();
            }
        }
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.onCodeFinishListener = onCodeFinishListener;
    }

    /**
     * After a 100 ms delay on the main looper, focuses the first cell and forces the soft keyboard
     * open.
     */
    public void showSoftKeyBoard() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText edittext = editTextList.get(0);
                edittext.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

        }, 100);

    }

    /**
     * onTextChange receives the joined code after every edit when a listener is set; onComplete
     * also fires when the last cell has text.
     */
    public interface OnCodeFinishListener {
        void onTextChange(View view, String content);

        void onComplete(View view, String content);
    }

}
