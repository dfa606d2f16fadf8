/*
 * Sends a student ID to the view model with the code in GAOTU_K9_APP and offers a single launch
 * route in startAppAction. It reads app_token from the returned URL, builds an ACTION_VIEW intent
 * on a custom-scheme fast_login URI, and starts it only if some activity resolves it. When none
 * does, or parsing or launching throws, it logs through Blog and shows a not-detected popup, which
 * a delayed handler message closes two seconds later. The views, popup, handler and isCallable are
 * protected so subclasses can reuse them. onViewCreated must run before any click or popup,
 * because it binds every view the other methods use.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.CustomServiceViewModel;
import com.ixtavan.ei.workbench.utils.BJUrl;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class StartGaotuK9AppFragment extends BaseMvvmFragment<CustomServiceViewModel> implements CustomerContract, View.OnClickListener {
    /**
     * Public and static, so its value is shared by every instance and is what onClick sends as the
     * request code.
     */
    public static int GAOTU_K9_APP = 64;
    /**
     * Log tag for the Blog calls in startAppAction.
     */
    private static final  String  TAG = "StartGaotuK9AppFragment";
    protected EditText studentId;
    protected Button startApp;
    protected View popView;
    protected PopupWindow popupWindow;
    protected TextView popWidowText;
    // Dismisses the popup once the delayed message arrives
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            popupWindow.dismiss();
        }
    };

    @Override
    public int getLayout() {
        return R.layout.fragment_start_gaotu_app;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return InjectorUtils.INSTANCE.getCustomServiceFactory();
    }

    protected void showMessage(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before the fragment handles it.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.custom_service_start_button) {
            String customerKeyword = studentId.getText().toString();
            // Only zero-length text is skipped; spaces alone still trigger a request.
            if (!TextUtils.isEmpty(customerKeyword)) {
                // This fragment is passed as the CustomerContract, so the outcome comes back
                // through its startAppAction.
                mViewModel.startAppRequest(getActivity(), customerKeyword, GAOTU_K9_APP, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        studentId = view.findViewById(R.id.tv_customer_service_student_id);
        startApp = view.findViewById(R.id.custom_service_start_button);

        // Inflated without a parent because the view is the popup's content; the popup is built
        // once per view and reused, and the last argument makes it focusable.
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
                // Any text enables the button with orange; an empty field disables it with grey.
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
        popWidowText.setText("未检测到示例课堂APP");
        // Anchored to the button only to obtain its window; Gravity.CENTER with zero offsets
        // centres the popup there.
        popupWindow.showAtLocation(startApp, Gravity.CENTER, 0, 0);
        VdsAgent.showAtLocation(popupWindow, startApp, Gravity.CENTER, 0, 0);

        // When this data-free message arrives 2000 ms later, the handler dismisses the popup.
        Message message = mHandler.obtainMessage();
        mHandler.sendMessageDelayed(message, 2000);
    }

    @Override
    public void startAppAction(String packageName, String appUrl) {
        // Needs an attached activity for the package manager and for startActivity, and a URL to
        // parse.
        if (getActivity() == null || appUrl == null) {
            return;
        }
        try {
            // A bad URL, a non-String token or a failed launch all fall to the catch block, which
            // shows the popup.
            BJUrl bjUrl = BJUrl.parse(appUrl);
            String appToken = (String) bjUrl.getParameters().get("app_token");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The token is passed as the sid query value of the deep link.
            String url = "bjhl://com.callaria.tutu/fast_login?sid=" + appToken;
            intent.setData(Uri.parse(url));
            Blog.i(TAG,"startAppAction");
            // Resolving first avoids an exception from startActivity when no activity handles the
            // link; unlike the two-route fragment, there is no launch-intent fallback.
            if (isCallable(intent)) {
                intent.putExtra("data", appUrl);
                getActivity().startActivity(intent);
                // The toast comes after startActivity, so a launch that throws shows the popup
                // without the toast.
                showMessage("即将打开app");
                Blog.i(TAG,"startAppAction success");
            } else {
                showPopWindow();
            }
        } catch (Throwable throwable) {
            // Logs the failure before showing the same popup used for an unresolved link.
            throwable.printStackTrace();
            Blog.i(TAG,"startAppAction exception" + throwable.getMessage());
            showPopWindow();
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending dismiss message so the handler cannot act after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
        // implicit startActivity can reach; a null or empty list means no handler.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }
}
