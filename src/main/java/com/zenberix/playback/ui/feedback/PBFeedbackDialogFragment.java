/*
 * Shows a right-anchored feedback dialog where the user ticks predefined problem items in a
 * two-column grid, may tick a free-text "other" entry, enters a phone number, and submits. Tapping
 * either text field does not edit in place; it asks the presenter to open a separate keyboard
 * input for that field, and the edited text comes back through saveInput. Every change to the
 * phone text, the custom text, the ticked items or the "other" toggle recomputes whether the
 * submit button is enabled. On submit the input is validated, local logs are uploaded, and the
 * phone number, joined content and app version go to the presenter, which answers through
 * onSubmitSuccess or onSubmitFailed. setPresenter has to run before init for the phone field to be
 * prefilled.
 */
package com.zenberix.playback.ui.feedback;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.EditTextMaxLimitFilter;
import com.zenberix.playback.util.OnSizeChangeScrollView;
import com.zenberix.playback.util.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Describe:错误反馈
 */
public class PBFeedbackDialogFragment extends BaseDialogFragment implements View.OnClickListener, FeedbackAdapter
        .ISelectChangedListener, FeedbackContract.View, OnSizeChangeScrollView.OnResizeListener {

    /**
     * Supplied at construction and handed back unchanged through getStatusGetter.
     */
    private PlayerStatusGetter statusGetter;
    private RecyclerView mFeedbackSelectors;

    private TextView mCustomFeedbackInput;

    private View mCustomFeedbackSelectorBox;
    private TextView mCustomFeedbackDesc;
    private TextView mFeedbackPhoneInput;

    private FeedbackAdapter mAdapter;
    private Button mSubmitButton;
    private OnSizeChangeScrollView convertView;

    private FeedbackContract.Presenter mPresenter;
    /**
     * Width in pixels taken from the arguments; 0, also the value when no arguments are set, makes
     * setWindowParams use a quarter of the screen width.
     */
    private int windowWidth;

    public PBFeedbackDialogFragment(PlayerStatusGetter statusGetter) {
        this.statusGetter = statusGetter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dialog_feedback;
    }

    /**
     * Shared by both text fields. It holds the dialog weakly and skips the update once the
     * fragment has been collected, so a registered watcher does not keep a dismissed dialog
     * reachable.
     */
    private static class InputListener implements TextWatcher {

        private WeakReference<PBFeedbackDialogFragment> mDialog;

        private InputListener(PBFeedbackDialogFragment dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PBFeedbackDialogFragment dialog = mDialog.get();
            if (dialog == null) {
                return;
            }
            dialog.updateFeedbackContentChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle persistentState) {
        super.hideBackground().contentBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        Bundle arguments = getArguments();
        if(arguments != null) {
            // A missing key yields 0, which falls back to the quarter-screen width.
            windowWidth = arguments.getInt("profiled_screen_dialog_width");
        }
        mFeedbackSelectors = (RecyclerView) contentView.findViewById(R.id.feedback_selectors);
        // Two columns of predefined items; the adapter reports tick changes back through
        // onSelectChanged.
        mFeedbackSelectors.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new FeedbackAdapter(getContext());
        mFeedbackSelectors.setAdapter(mAdapter);
        mAdapter.setSelectChangedListener(this);

        mCustomFeedbackInput = (TextView) contentView.findViewById(R.id.feedback_custom_input);

        View layout = contentView.findViewById(R.id.feedback_custom_layout);
        mCustomFeedbackSelectorBox = layout.findViewById(R.id.feedback_selector_box);
        mCustomFeedbackDesc = (TextView) layout.findViewById(R.id.feedback_desc);
        mFeedbackPhoneInput = (TextView) contentView.findViewById(R.id.feedback_phone_input);

        convertView = contentView.findViewById(R.id.liveback_feedback_convert_view);

        // The "other" row reuses the selector layout, so its label is set here and its click is
        // routed through onClick by the layout id.
        mCustomFeedbackDesc.setText("其它");
        layout.setOnClickListener(this);

        mSubmitButton = (Button) contentView.findViewById(R.id.feedback_submit);
        mSubmitButton.setOnClickListener(this);

        // One watcher instance serves both fields, since any change only needs the submit state
        // recomputed.
        InputListener inputListener = new InputListener(this);
        mFeedbackPhoneInput.addTextChangedListener(inputListener);
        mCustomFeedbackInput.addTextChangedListener(inputListener);
        //限制100字
        EditTextMaxLimitFilter editTextMaxLimitFilter = new EditTextMaxLimitFilter(getContext(), 100);
        editTextMaxLimitFilter.setHintText("不可超过%d字！");
        mCustomFeedbackInput.setFilters(new InputFilter[]{editTextMaxLimitFilter});
        // 获取手机号
        mFeedbackPhoneInput.setText(mPresenter != null ? mPresenter.getPhoneNumber() : "");
        // Height changes of the scroll view arrive in OnResize, which toggles
        // cancel-on-outside-touch.
        convertView.setResizeListener(this);

        // The field opens the separate keyboard input, seeded with its current text; the edited
        // value returns later through saveInput with the matching input type.
        mCustomFeedbackInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.showKeyboardInput(LPConstants.InputType.FeedBack_More, mCustomFeedbackInput.getText().toString());
                }
            }
        });

        mFeedbackPhoneInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.showKeyboardInput(LPConstants.InputType.FeedBack_Phone, mFeedbackPhoneInput.getText().toString());
                }
            }
        });
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point point = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealSize exists from API 17 and includes system decoration areas; older devices
            // use getSize. If the window service is missing, point stays 0,0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
        }
        params.gravity = Gravity.RIGHT;
        // Example: on a 1920-pixel-wide display with no width argument the dialog is 480 pixels
        // wide; height -1 is MATCH_PARENT.
        params.width = windowWidth== 0 ? point.x /4 : windowWidth;
        params.height = -1;
        params.windowAnimations = R.style.LiveBackBaseDialogAnim;

        // No dimming, so the content behind the dialog stays fully visible.
        params.dimAmount = 0f;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_custom_layout) {
            clickSelectedCustomFeedback();
        } else if (v.getId() == R.id.feedback_submit) {
            clickSubmit();
        }
    }

    /**
     * Toggles the "other" entry: the box and its label share one selected state, and the text
     * field is shown only while it is selected. Hiding the field keeps its text, but clickSubmit
     * ignores that text unless the box is selected.
     */
    private void clickSelectedCustomFeedback() {
        boolean selected = mCustomFeedbackSelectorBox.isSelected();
        mCustomFeedbackSelectorBox.setSelected(!selected);
        mCustomFeedbackDesc.setSelected(!selected);
        mCustomFeedbackInput.setVisibility(selected ? View.GONE : View.VISIBLE);
        updateFeedbackContentChanged();
    }

    /**
     * Builds the content as each ticked item's desc followed by ";", then "其他:" plus the custom
     * text when "other" is ticked and its text is non-empty; e.g. items A and B with custom text x
     * give "A;B;其他:x". The click is reported to the presenter before validation, so it is counted
     * even when validation fails.
     */
    private void clickSubmit() {
        if (mPresenter != null) {
            mPresenter.commonClick("338");
        }
        String phone = String.valueOf(mFeedbackPhoneInput.getText());
        StringBuilder content = new StringBuilder();
        List<FeedbackItem> feedbacks = mAdapter.getSelectedFeedback();
        for (FeedbackItem itemData : feedbacks) {
            content.append(itemData.desc).append(";");
        }

        if (mCustomFeedbackSelectorBox.isSelected()) {
            String customFeedbackContent = String.valueOf(mCustomFeedbackInput.getText());
            if (!TextUtils.isEmpty(customFeedbackContent)) {
                content.append("其他:").append(customFeedbackContent);
            }
        }
        // The button stays disabled until onSubmitFailed re-enables it, which keeps repeated taps
        // from sending the request again while it is pending; success dismisses the dialog
        // instead.
        if (mPresenter != null && invalidateInput()) {
            //上传本地日志
            ZenbeRixFileLogger.getInstance().uploadLogs(null, null);
            mPresenter.submitFeedback(phone, content.toString(), PackageUtils.getVersionName(getActivity()));
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * 验证输入
     *
     * @return true 验证通过；false 验证未通过
     */
    private boolean invalidateInput() {
        // Custom text is required only while "other" is ticked. The phone check then wants exactly
        // 11 characters beginning with "1"; the other characters are not checked to be digits.
        // Only the first failing check shows its toast.
        if (mCustomFeedbackSelectorBox.isSelected() && TextUtils.isEmpty(mCustomFeedbackInput.getText().toString())) {
            UIToastUtil.getInstance().showToast(getActivity(), "请输入反馈的问题");
            return false;
        }
        if (mFeedbackPhoneInput.getText().toString().length() != 11 ||
                !mFeedbackPhoneInput.getText().toString().startsWith("1")) {
            UIToastUtil.getInstance().showToast(getActivity(), "请输入正确的手机号");
            return false;
        }
        return true;
    }

    @Override
    public void onSubmitSuccess() {
        // Dismissing with state loss allowed lets a late callback close the dialog even after its
        // state has been saved.
        dismissAllowingStateLoss();
        showToast("反馈成功，请保持电话畅通，我们尽快与您联系");
    }

    @Override
    public void onSubmitFailed(long errorCode, String msg) {
        mSubmitButton.setEnabled(true);
        UIToastUtil.getInstance().showToast(getActivity(), msg, (int) errorCode, Gravity.CENTER);
    }

    @Override
    protected void onDialogDismiss() {
    }

    @Override
    public void onShowLoading() {
        // Loading callbacks can arrive after the fragment is detached, so they act only while it
        // is added.
        if (isAdded())
            showLoading();
    }

    @Override
    public void onDismissLoading() {
        if (isAdded())
            dismissLoading();
    }

    @Override
    public PlayerStatusGetter getStatusGetter() {
        return statusGetter;
    }

    @Override
    public void setPresenter(FeedbackContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // Example: a drop of 400 pixels (oldh 1000, h 600) or of 50 pixels disables outside-touch
        // cancelling; a drop between 100 and 300, any growth, or no change enables it again.
        if (getDialog() == null) {
            return;
        }
        int change = oldh - h;
        if (change > 300 || (change < 100 && change > 0)) {
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Writes text returned from the keyboard input into the field that matches inputType and
     * ignores any other type. setText fires InputListener, so the submit state is updated as well.
     */
    public void saveInput(String inputText, LPConstants.InputType inputType) {
        if (isAdded() && mFeedbackPhoneInput == null || mCustomFeedbackInput == null) {
            return;
        }
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            mFeedbackPhoneInput.setText(inputText);
        } else if(inputType == LPConstants.InputType.FeedBack_More){
            mCustomFeedbackInput.setText(inputText);
        }

    }

    @Override
    public void onSelectChanged() {
        updateFeedbackContentChanged();
    }

    /**
     * Runs after every text, tick or "other" change, keeping the button state in step with the
     * current input.
     */
    private void updateFeedbackContentChanged() {
        mSubmitButton.setEnabled(isAllowSubmit());
    }

    /**
     * Enabled when the phone text is non-empty and at least one item or "other" is ticked; the
     * stricter phone-format and custom-text checks run only in invalidateInput on submit.
     */
    private boolean isAllowSubmit() {
        String phone = String.valueOf(mFeedbackPhoneInput.getText());
        List<FeedbackItem> feedbacks = mAdapter.getSelectedFeedback();
        if (mCustomFeedbackSelectorBox.isSelected()) {

            String customFeedbackContent = String.valueOf(mCustomFeedbackInput.getText());
        }
        return !TextUtils.isEmpty(phone) && (mCustomFeedbackSelectorBox.isSelected() || feedbacks.size() > 0);
    }
}
