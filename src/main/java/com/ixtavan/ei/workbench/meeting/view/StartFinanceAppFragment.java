/*
 * Lets the user type a student ID and asks the view model to open another app for it, using the
 * fixed code 63 and this fragment as the callback. When startAppAction receives the package name
 * and URL, it launches that package with the URL attached or, if the package has no launch intent,
 * shows a not-detected popup. A delayed handler message closes the popup two seconds later.
 * onViewCreated must run before any click or popup, because it binds the input, the button and the
 * popup that onClick, the text watcher and showPopWindow use.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.library.mvvm.BaseMvvmFragment;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.CustomServiceViewModel;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class StartFinanceAppFragment extends BaseMvvmFragment<CustomServiceViewModel> implements CustomerContract, View.OnClickListener {

    private EditText studentId;
    private Button startApp;
    private View popView;
    /**
     * Built once per view in onViewCreated and reused for every not-detected notice; the final
     * constructor argument makes it focusable.
     */
    private PopupWindow popupWindow;
    private TextView popWidowText;
    // Dismisses the popup once the delayed message arrives
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            popupWindow.dismiss();
        }
    };

    @Override
    public int getLayout() {
        return R.layout.fragment_start_finance_app;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return InjectorUtils.INSTANCE.getCustomServiceFactory();
    }

    private void showMessage(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the VdsAgent instrumentation before the fragment handles it.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.custom_service_start_button) {
            String customerKeyword = studentId.getText().toString();
            // TextUtils.isEmpty rejects only null and zero length, so input made only of spaces is
            // still sent.
            if (!TextUtils.isEmpty(customerKeyword)) {
                // This fragment is passed as the CustomerContract; startAppAction is the method of
                // that contract it implements to act on the outcome.
                mViewModel.startAppRequest(getActivity(), customerKeyword, 63, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        studentId = view.findViewById(R.id.tv_customer_service_student_id);
        startApp = view.findViewById(R.id.custom_service_start_button);

        // Inflated with no parent because the view becomes the popup's content, not part of the
        // fragment's layout.
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.customer_service_pop_window, null, false);
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWidowText = popView.findViewById(R.id.tv_popwindow_customer_serviece);

        startApp.setOnClickListener(this);

        studentId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's length rather than s; both give the current text. Any text
                // enables the button with an orange background, and empty text disables it with
                // grey.
                if (studentId.length() != 0) {
                    startApp.setEnabled(true);
                    startApp.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_600));
                } else {
                    startApp.setEnabled(false);
                    startApp.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_400));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showPopWindow() {
        popupWindow.setTouchable(true);
        popWidowText.setText("未检测到示例财经APP");
        // The anchor only supplies the window to attach to; Gravity.CENTER with zero offsets
        // centres the popup in that window.
        popupWindow.showAtLocation(startApp, Gravity.CENTER, 0, 0);
        VdsAgent.showAtLocation(popupWindow, startApp, Gravity.CENTER, 0, 0);

        // The message carries no data: its arrival alone makes the handler dismiss the popup 2000
        // ms later.
        Message message = mHandler.obtainMessage();
        mHandler.sendMessageDelayed(message, 2000);
    }

    @Override
    public void startAppAction(String packageName, String appUrl) {
        // Stops when the fragment is detached, since the activity is needed for the package
        // manager and for startActivity, or when no URL came back.
        if (getActivity() == null || appUrl == null) {
            return;
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which leads to the popup.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            showMessage( "即将打开app");
            // The whole URL travels as the data extra for the launched app to read.
            intent.putExtra("data", appUrl);
            getActivity().startActivity(intent);
        } else {
            showPopWindow();
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending dismiss message, so the handler does not touch the popup after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
