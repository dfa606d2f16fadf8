/*
 * Collects log messages into an on-screen text log that a switch shows or hides. Player events
 * carrying the report-log code and calls to showError both append a line to one shared buffer. The
 * whole text is then redrawn on the UI thread and the view scrolls to the bottom. The scroll area
 * starts hidden in onInitView, and only the switch reveals it.
 */
package com.zenberix.playback.ui.component.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 以本地日志的形式显示Error、Warning等信息
 */
public class LogComponent extends BaseComponent {

    /**
     * Whole log text. It only grows, each message is prefixed by a newline, and it is handed to
     * outputLog in full on every update.
     */
    private StringBuilder mLog;
    private Switch mSwitch;
    private ScrollView scrollView;
    private TextView outputLog;

    public LogComponent(Context context) {
        super(context);
        mLog = new StringBuilder("");
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.LOG_COMPONENT;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_log, null, false);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // Checked shows the scroll area and unchecked removes it from layout; the text keeps
        // accumulating either way.
        mSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                scrollView.setVisibility(View.VISIBLE);

            } else {
                scrollView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onInitView() {
        mSwitch = findViewById(R.id.log_switch);
        outputLog = findViewById(R.id.log_content);
        scrollView = findViewById(R.id.scroll_content);
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        if (eventCode == UIEventKey.CUSTOM_CODE_DISPATCH_REPORT_LOG) {
            String message = bundle.getString("string_data");
            // The bundle must be non-null. Empty or null messages are dropped. The update runs on
            // the UI thread, which needs getContext to be an Activity or the cast throws.
            if (!TextUtils.isEmpty(message)) {

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLog.append("\n");
                        mLog.append(message);
                        outputLog.setText(mLog);
                        // Posted so the scroll happens after the new text has been laid out,
                        // letting it reach the last line.
                        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
                    }
                });

            }
        }
    }

    /**
     * Same append-and-scroll path as report-log events; code is not read, and only message is
     * written.
     */
    public void showError(int code, String message) {
        ((Activity) getContext()).runOnUiThread(() -> {
            mLog.append("\n");
            mLog.append(message);
            outputLog.setText(mLog);
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        });

    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone; for example, 0
     * gives 1970-01-01 00:00:00 when that zone is UTC.
     */
    public String stampToDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date(millis));
        return time;
    }

}
