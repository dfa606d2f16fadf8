/*
 * Shows a feedback form that slides in on the right side of the screen. It has a two-column grid
 * of preset problems from FeedbackAdapter, an "other" toggle with a free-text field, and a phone
 * field. Selection changes and text edits all go through updateFeedbackContentChanged, which
 * enables Submit once the phone is non-empty and at least one problem or "other" is chosen.
 * Tapping either text field asks the presenter to open a keyboard input, and the text comes back
 * through saveInput. On submit, the input is validated and the presenter gets the phone, the
 * joined problem text and the app version name. The presenter then answers through onShowLoading,
 * onDismissLoading, onSubmitFailed or onSubmitSuccess. setPresenter must be called before init, or
 * the phone field starts empty and the keyboard-input taps do nothing.
 */
package com.zenberix.playback.feedback;

import com.zenberix.playback.ui.feedback.FeedbackContract;
import com.zenberix.playback.ui.feedback.FeedbackItem;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.EditTextMaxLimitFilter;
import com.zenberix.playback.util.OnSizeChangeScrollView;
import com.zenberix.playback.util.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PBFeedbackDialogFragment extends BaseDialogFragment implements View.OnClickListener, FeedbackAdapter.ISelectChangedListener, FeedbackContract.View, OnSizeChangeScrollView.OnResizeListener{

    private RecyclerView mFeedbackSelectors;
    private View mCustomFeedbackSelectorBox;
    private TextView mCustomFeedbackInput;
    private TextView mCustomFeedbackDesc;
    private TextView mFeedbackPhoneInput;
    private Button mSubmitButton;
    private FeedbackContract.Presenter mPresenter;
    private FeedbackAdapter mAdapter;
    /**
     * Passed in at construction and only handed back through getStatusGetter for the contract.
     */
    private final PlayerStatusGetter statusGetter;
    private int windowWidth;//弹出框宽度
    private OnSizeChangeScrollView convertView;

    public PBFeedbackDialogFragment(PlayerStatusGetter statusGetter) {
        this.statusGetter = statusGetter;
    }

    /**
     * Flips the selected state of the "other" box and its label together. The free-text field is
     * shown only while "other" is selected. Submit is then re-evaluated, because "other" alone is
     * enough to allow it.
     */
    private void clickSelectedCustomFeedback(){
        boolean selected = mCustomFeedbackSelectorBox.isSelected();
        mCustomFeedbackSelectorBox.setSelected(!selected);
        mCustomFeedbackDesc.setSelected(!selected);
        int visibility = selected ? View.GONE : View.VISIBLE;
        mCustomFeedbackInput.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mCustomFeedbackInput, visibility);
        updateFeedbackContentChanged();
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // The outcome depends on how much the height dropped (oldh - h). A drop of 400 or of 50
        // disables cancel-on-outside-touch. A drop of 0, 100, 300 or any growth (negative) enables
        // it again.
        if (((oldh - h) > 300) || (((oldh - h) < 100) && ((oldh - h) > 0))){
            if (getDialog()!=null){
                getDialog().setCanceledOnTouchOutside(false);
            }
        }else{
            if (getDialog()!=null){
                getDialog().setCanceledOnTouchOutside(true);
            }
        }
    }
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The custom "other" row and the submit button share this listener. Any other view id is
        // ignored.
        if (view.getId() == R.id.feedback_custom_layout) {
            clickSelectedCustomFeedback();
        }else if (view.getId() == R.id.feedback_submit){
            clickSubmit();
        }
    }

    /**
     * The content is each selected item's desc followed by ";", then "其他:" plus the custom text if
     * "other" is on and non-empty. For example, items A and B plus custom "x" give "A;B;其他:x".
     */
    private void clickSubmit(){
        if (mPresenter != null){
            mPresenter.commonClick("338");
        }
        String phone = String.valueOf(mFeedbackPhoneInput.getText());
        StringBuilder multiContent = new StringBuilder();
        List<FeedbackItem> desc = mAdapter.getSelectedFeedback();
        for (FeedbackItem item : desc){
            multiContent.append(item.desc).append(";");
        }
        if (mCustomFeedbackSelectorBox.isSelected()){
            String customDesc = String.valueOf(mCustomFeedbackInput.getText());
            if (!TextUtils.isEmpty(customDesc)) {
                multiContent.append("其他:").append(customDesc);
            }
        }
        // Logs are uploaded and the form sent only if a presenter exists and validation passes.
        // Submit is then disabled until onSubmitFailed re-enables it, so repeat taps cannot send
        // twice.
        if (mPresenter != null && invalidateInput()){
            ZenbeRixFileLogger.getInstance().uploadLogs(null, null);
            mPresenter.submitFeedback(phone, multiContent.toString(), PackageUtils.getVersionName(getActivity()));
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * Returns true when input is acceptable, showing a toast for the first failing rule. An empty
     * custom text while "other" is selected is checked before the phone.
     */
    private boolean invalidateInput(){
        if (mCustomFeedbackSelectorBox.isSelected() && TextUtils.isEmpty(mCustomFeedbackInput.getText().toString())){
            UIToastUtil.getInstance().showToast(getActivity(), "请输入反馈的问题");
            return false;
        } else if (mFeedbackPhoneInput.getText().toString().length() != 11 || !mFeedbackPhoneInput.getText().toString().startsWith("1")){
            UIToastUtil.getInstance().showToast(getActivity(), "请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * Looser than invalidateInput. It only needs a non-empty phone and either "other" selected or
     * at least one adapter item selected, so the phone format is checked at submit time.
     */
    private boolean isAllowSubmit(){
        String phone = String.valueOf(mFeedbackPhoneInput.getText());
        List<FeedbackItem> desc = mAdapter.getSelectedFeedback();
        boolean customSelect = mCustomFeedbackSelectorBox.isSelected();
        String customDesc = "";
        if (customSelect){
                customDesc = String.valueOf(mCustomFeedbackInput.getText());
        }
        return !TextUtils.isEmpty(phone) && (customSelect || desc.size() > 0);
    }

    private void updateFeedbackContentChanged(){
        mSubmitButton.setEnabled(isAllowSubmit());
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        if (getArguments()!=null) {
            // A width of 0, or missing arguments, makes setWindowParams fall back to a quarter of
            // the screen width.
            windowWidth = getArguments().getInt("profiled_screen_dialog_width");
        }
        mFeedbackSelectors = contentView.findViewById(R.id.feedback_selectors);
        // Preset feedback options are laid out two per row. The adapter reports toggles through
        // onSelectChanged.
        mFeedbackSelectors.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new FeedbackAdapter(getContext());
        mFeedbackSelectors.setAdapter(mAdapter);
        mAdapter.setSelectChangedListener(this);
        mCustomFeedbackInput = contentView.findViewById(R.id.feedback_custom_input);
        View customFeedbackBox = contentView.findViewById(R.id.feedback_custom_layout);
        mCustomFeedbackSelectorBox = customFeedbackBox.findViewById(R.id.feedback_selector_box);
        mCustomFeedbackDesc = customFeedbackBox.findViewById(R.id.feedback_desc);
        mFeedbackPhoneInput = contentView.findViewById(R.id.feedback_phone_input);
        convertView =  contentView.findViewById(R.id.liveback_feedback_convert_view);
        mCustomFeedbackDesc.setText("其它");
        customFeedbackBox.setOnClickListener(this);
        mSubmitButton = contentView.findViewById(R.id.feedback_submit);
        mSubmitButton.setOnClickListener(this);
        // One watcher serves both text fields, so typing in either recomputes whether Submit is
        // enabled.
        InputListener inputListener = new InputListener(this);
        mFeedbackPhoneInput.addTextChangedListener(inputListener);
        mCustomFeedbackInput.addTextChangedListener(inputListener);
        // Caps the custom text at 100 characters. The hint is a format string whose %d receives
        // the limit.
        EditTextMaxLimitFilter inputFilter = new EditTextMaxLimitFilter(getContext(), 100);
        inputFilter.setHintText("不可超过%d字！");
        mCustomFeedbackInput.setFilters(new InputFilter[]{inputFilter});
        // 预置手机号码
        mFeedbackPhoneInput.setText(mPresenter != null ? mPresenter.getPhoneNumber() : "");
        convertView.setResizeListener(this);
        // Tapping a field asks the presenter for a separate keyboard input with the field's
        // current text. The InputType value decides which field saveInput fills afterwards.
        mCustomFeedbackInput.setOnClickListener(
                v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (mPresenter != null) {
                        mPresenter.showKeyboardInput(LPConstants.InputType.FeedBack_More,
                                mCustomFeedbackInput.getText().toString());
                    }
                }
        );
        mFeedbackPhoneInput.setOnClickListener(
                v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (mPresenter != null) {
                        mPresenter.showKeyboardInput(LPConstants.InputType.FeedBack_Phone,
                                mFeedbackPhoneInput.getText().toString());
                    }
                }
        );
    }

    /**
     * Static, and it holds the fragment only through a WeakReference, so the text fields do not
     * keep the fragment strongly reachable. Only onTextChanged does any work.
     */
    private static class InputListener implements TextWatcher {
        private WeakReference<PBFeedbackDialogFragment> mDialog;
        private InputListener(PBFeedbackDialogFragment dialog){
            mDialog = new WeakReference<>(dialog);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PBFeedbackDialogFragment dialog = mDialog.get();
            if (dialog == null){
                return;
            }
            dialog.updateFeedbackContentChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dialog_feedback;
    }

    @Override
    public PlayerStatusGetter getStatusGetter() {
        return statusGetter;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point point = new Point();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // getRealSize includes system decorations and exists from API 17. Older devices use
            // getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                windowManager.getDefaultDisplay().getRealSize(point);
            }else {
                windowManager.getDefaultDisplay().getSize(point);
            }
        }
        params.gravity = Gravity.RIGHT;
        // For example, on a 1920-pixel-wide display with no width argument, the dialog is 480
        // pixels wide and fills the full height on the right edge.
        params.width = windowWidth == 0 ? point.x / 4 : windowWidth;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.LiveBackBaseDialogAnim;
        // A dim amount of 0 keeps the content behind the dialog undimmed.
        params.dimAmount = 0;
    }

    @Override
    public void setPresenter(FeedbackContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDismissLoading() {
        if (isAdded()) {
            dismissLoading();
        }
    }

    @Override
    public void onSelectChanged() {
        updateFeedbackContentChanged();
    }

    @Override
    public void onShowLoading() {
        if (isAdded()) {
            showLoading();
        }
    }

    @Override
    public void onSubmitFailed(long errorCode, String msg) {
        // Re-enables Submit, which clickSubmit disabled, so the user can retry. The error code is
        // passed to the toast utility together with the message.
        mSubmitButton.setEnabled(true);
        UIToastUtil.getInstance().showToast(getActivity(), msg , (int)errorCode, Gravity.CENTER);
    }

    @Override
    public void onSubmitSuccess() {
        // Uses the state-loss variant so that dismissal still works if the result arrives after
        // the activity has saved its state.
        dismissAllowingStateLoss();
        showToast("反馈成功，请保持电话畅通，我们尽快与您联系");
    }

    public void saveInput(String input, LPConstants.InputType type) {
        // Returns without touching the fields when a needed text field is not bound yet.
        if ((isAdded() && mFeedbackPhoneInput == null) || mCustomFeedbackInput == null) {
            return;
        }
        // Each type fills only its own field. Any other type is ignored, and setText fires
        // InputListener so Submit is re-evaluated.
        if (type == LPConstants.InputType.FeedBack_Phone) {
            mFeedbackPhoneInput.setText(input);
        } else if (type == LPConstants.InputType.FeedBack_More) {
            mCustomFeedbackInput.setText(input);
        }
    }
}
