/*
 * Collects a student ID and hands it to the view model with the fixed code 5. When startAppAction
 * receives the package name and URL, it tries up to two ways to open the target app. First it
 * takes the app_token parameter from the URL and fires an ACTION_VIEW intent on a custom-scheme
 * fast_login URI that carries the token. If no activity resolves that intent, it falls back to the
 * package's launch intent, redirected to a named schema activity. If neither route is available,
 * or any step throws, a popup says the app was not found and a delayed handler message closes it
 * after two seconds.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.content.ComponentName;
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
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.CustomServiceViewModel;
import com.ixtavan.ei.workbench.utils.BJUrl;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class StartGaotuAppFragment extends BaseMvvmFragment<CustomServiceViewModel> implements CustomerContract, View.OnClickListener {

    private EditText studentId;
    private Button startApp;
    private View popView;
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
        return R.layout.fragment_start_gaotu_app;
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
        // Reports the click to VdsAgent before the fragment handles it.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.custom_service_start_button) {
            String customerKeyword = studentId.getText().toString();
            if (!TextUtils.isEmpty(customerKeyword)) {
                // Input made only of spaces still passes the isEmpty check. This fragment is the
                // CustomerContract whose startAppAction acts on the outcome.
                mViewModel.startAppRequest(getActivity(), customerKeyword, 5, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        studentId = view.findViewById(R.id.tv_customer_service_student_id);
        startApp = view.findViewById(R.id.custom_service_start_button);

        // No parent is given because the view becomes the popup's content; the popup is built once
        // per view and reused.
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
                // Keeps the button enabled and orange while the field has text, and disabled and
                // grey once it is empty.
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
        popWidowText.setText("未检测到示例APP");
        // This popup is anchored to the input field rather than the button; the anchor only
        // supplies the window, and Gravity.CENTER centres the popup in it.
        popupWindow.showAtLocation(studentId, Gravity.CENTER, 0, 0);
        VdsAgent.showAtLocation(popupWindow, studentId, Gravity.CENTER, 0, 0);

        // A data-free message whose arrival makes the handler dismiss the popup 2000 ms later.
        Message message = mHandler.obtainMessage();
        mHandler.sendMessageDelayed(message, 2000);
    }

    @Override
    public void startAppAction(String packageName, String appUrl) {
        // Needs an attached activity for the package manager and startActivity, and a URL to
        // parse.
        if (getActivity() == null || appUrl == null) {
            return;
        }
        String appToken;
        try {
            // Any parse failure, a non-String token or a failed launch ends in the catch block
            // below, which shows the popup.
            BJUrl bjUrl = BJUrl.parse(appUrl);
            appToken = (String) bjUrl.getParameters().get("app_token");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The token becomes the sid query value of the deep link.
            intent.setData(Uri.parse("bjhl://com.callaria.superclass/fast_login?sid=" + appToken));

            // Checked first, because startActivity on an intent that no activity resolves would
            // throw instead of reaching the fallback.
            if (isCallable(intent)) {
                showMessage( "即将打开app");
                // The original URL also travels as the data extra, alongside the deep link.
                intent.putExtra("data", appUrl);
                getActivity().startActivity(intent);
            } else {
                // Fall back to the app's schema activity
                Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                // A null launch intent means the package is not installed or has no launcher
                // activity.
                if (intent1 != null) {
                    showMessage( "即将打开app");
                    // Keeps the launch intent's other settings but replaces its target with the
                    // package's schema activity and a custom action, so the URL extra reaches that
                    // screen rather than the launcher.
                    intent1.setComponent(new ComponentName(packageName, "com.callaria.superclass.activity.schema.SchemaActivity"));
                    intent1.putExtra("data", appUrl);
                    intent1.setAction("gaotu_schema_schema_activity");
                    getActivity().startActivity(intent1);
                } else {
                    showPopWindow();
                }
            }
        } catch (Throwable throwable) {
            // Every failure looks the same to the user: the not-detected popup.
            showPopWindow();
        }
    }

    @Override
    public void onDestroy() {
        // Clears any pending dismiss message so the handler cannot act after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits results to activities in the default category, which are the
        // ones startActivity can reach with an implicit intent.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null or empty result means nothing can handle the intent.
        return list != null && list.size() > 0;
    }
}
