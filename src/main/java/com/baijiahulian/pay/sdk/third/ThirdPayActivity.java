/*
 * Shared base for the third-party payment screens: it holds the caller's listener in a static
 * field and reports the outcome to the launching activity as an activity result. When no listener
 * is set, the screen is styled as a dialog and shows its own progress bar; otherwise the bar is
 * hidden and the listener shows and hides loading. Each of the three result methods clears the
 * listener, sets a result code and finishes the activity.
 */
package com.baijiahulian.pay.sdk.third;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.BaseActivity;
import com.baijiahulian.pay.sdk.utils.Logger;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ThirdPayActivity extends BaseActivity {

    /**
     * Static, so every instance shares it until a result method clears it; subclass launch methods
     * set it before starting the activity.
     */
    public static GetPayInfoListener mGetPayInfoListener;
    private static final String TAG = ThirdPayActivity.class.getSimpleName();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_third_pay;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // The dialog style is layered on only when no listener is present, and force=true lets it
        // override the activity's own theme attributes.
        if (mGetPayInfoListener == null)
            theme.applyStyle(R.style.PaySdkAppDialog, true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View progressBar = findViewById(R.id.activity_pay_sdk_third_pay_progress_bar);
        if (mGetPayInfoListener == null) {
            progressBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(progressBar, View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(progressBar, View.GONE);
        }
    }

    protected void setCancelResult() {
        Logger.d(TAG, "setCancelResult");
        mGetPayInfoListener = null;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Errors use RESULT_FIRST_USER, so the caller can tell them apart from RESULT_OK and
     * RESULT_CANCELED, and read the code and msg extras.
     */
    protected void setErrorResult(int code, String msg) {
        Logger.d(TAG, "setErrorResult: code=" + code + ", msg=" + msg);
        mGetPayInfoListener = null;
        Intent intent = new Intent();
        intent.putExtra("code", code);
        // A null or empty message falls back to the generic failure string, so the msg extra is
        // never empty.
        intent.putExtra("msg", TextUtils.isEmpty(msg) ? getString(R.string.pay_sdk_pay_result_fail) : msg);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    protected void setSuccessResult() {
        Logger.d(TAG, "setSuccessResult");
        mGetPayInfoListener = null;
        setResult(RESULT_OK);
        finish();
    }
}
