/*
 * Runs a side feedback panel with a two-column grid of preset options, an extra "other" toggle
 * with a free-text box, a phone field and a submit button. Every change in selection or text
 * recomputes whether submit is enabled. A tap on submit joins the chosen options and extra text
 * into one string and hands it, with the phone, to the presenter. The presenter then drives the
 * FeedbackView callbacks: loading shown and hidden, then success, which closes the dialog, or
 * failure, which re-enables submit. Fields are not edited in place: a tap asks the presenter to
 * open an editor, and the edited text comes back through setInputText.
 */
package com.baijiahulian.live.ui.feedback;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StyleIds;
import com.baijiahulian.live.ui.utils.TextLengthFilter;
import com.baijiahulian.live.ui.viewsupport.OnSizeChangeScrollView;
import com.baijiahulian.live.ui.viewsupport.ScrollEditText;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.context.LPConstants;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedbackDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        FeedbackAdapter.SelectChangeListener, FeedbackView, OnSizeChangeScrollView.OnResizeListener {

    /**
     * Window width in pixels. If there are no arguments it stays 0, and setWindowParams then uses
     * a quarter of the screen width instead.
     */
    private int               width;

    private Button            submitButton;
    private RecyclerView      feedbackList;
    private View              customOption;
    private TextView          customOptionLabel;
    private ScrollEditText    moreInput;
    private TextView          phoneText;
    private OnSizeChangeScrollView scrollView;

    private FeedbackAdapter   adapter;

    private FeedbackPresenter2 presenter;

    /**
     * Writes text from the external input editor into the matching field. It does nothing until
     * init has found both views. Other input types are ignored. Setting the text fires
     * InputWatcher, so the submit state updates as well.
     */
    public void setInputText(String str, LPConstants.InputType inputType) {
        if (phoneText != null && moreInput != null) {
            if (inputType == LPConstants.InputType.FeedBack_Phone) {
                phoneText.setText(str);
            } else if (inputType == LPConstants.InputType.FeedBack_More) {
                moreInput.setText(str);
            }
        }
    }

    @Override
    public void setPresenter(FeedbackPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_feedback;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.feedback_background));

        Bundle args = getArguments();
        if (args != null) {
            // Example: rightMargin 100 on a density-2 screen gives 100 + 250dp × 2 = 600 pixels. A
            // missing key reads as 0, which gives 250dp alone.
            width = args.getInt("rightMargin");
            width += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getContext().getResources().getDisplayMetrics());
        }
        this.feedbackList = (RecyclerView) contentView.findViewById(IdRes.feedback_recycler);
        this.feedbackList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        this.adapter = new FeedbackAdapter(getContext());
        this.feedbackList.setAdapter(adapter);
        // Taps on preset rows reach this fragment through onSelectChanged.
        this.adapter.setSelectChangeListener(this);
        this.moreInput = (ScrollEditText) contentView.findViewById(IdRes.feedback_more_input);
        // The "other" row reuses the item layout ids, so its check and label views are looked up
        // inside that row and not through the adapter.
        View option = contentView.findViewById(IdRes.feedback_custom_option);
        this.customOption = option.findViewById(IdRes.feedback_item_check);
        this.customOptionLabel = (TextView) option.findViewById(IdRes.feedback_item_text);

        this.phoneText = (TextView) contentView.findViewById(IdRes.feedback_phone);
        this.scrollView = (OnSizeChangeScrollView) contentView.findViewById(IdRes.feedback_scroll_view);

        this.customOptionLabel.setText("其它");

        option.setOnClickListener(this);
        this.submitButton = (Button) contentView.findViewById(IdRes.feedback_submit);
        this.submitButton.setOnClickListener(this);

        // One watcher serves both fields. It holds the fragment only through a weak reference, so
        // it does not keep the fragment alive.
        InputWatcher watcher = new InputWatcher(this);
        this.phoneText.addTextChangedListener(watcher);
        this.moreInput.addTextChangedListener(watcher);

        TextLengthFilter filter = new TextLengthFilter(getContext(), 100);
        filter.setMessageFormat("不可超过%d字！");
        // setFilters replaces any filters set by the layout, so this length filter built with 100
        // is the only one.
        this.moreInput.setFilters(new InputFilter[] { filter });

        // The phone is prefilled only if the presenter was set before init; otherwise the field
        // starts empty.
        this.phoneText.setText(presenter == null ? "" : presenter.getPhoneNumber());
        scrollView.setResizeListener(this);

        // A tap opens the presenter's input editor with the current text. The edited result is
        // written back through setInputText.
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (presenter != null)
                    presenter.openInputEditor(LPConstants.InputType.FeedBack_Phone, phoneText.getText().toString());
            }
        });

        moreInput.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (presenter != null)
                    presenter.openInputEditor(LPConstants.InputType.FeedBack_More, moreInput.getText().toString());
            }
        });

    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point size = new Point();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(size);
            } else {
                windowManager.getDefaultDisplay().getSize(size);
            }
        }
        params.gravity = Gravity.RIGHT;
        // Example: with width 0 on a display 1920 pixels wide, the panel is 480 pixels wide.
        params.width = width == 0 ? size.x / 4 : width;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.windowAnimations = StyleIds.feedback_window_animation;
        // Nothing behind the panel is dimmed, so the rest of the screen stays fully visible beside
        // it.
        params.dimAmount = 0.0f;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == IdRes.feedback_custom_option) {
            clickSelectedCustomFeedback();
        } else if (view.getId() == IdRes.feedback_submit) {
            clickSubmit();
        }
    }

    @Override
    public void onDismissLoading() {
        // Loading callbacks come from the network result and may arrive after the fragment is
        // detached, so isAdded guards them.
        if (isAdded()) dismissLoading();
    }

    @Override
    public void onSelectChanged() {
        updateFeedbackContentChanged();
    }

    @Override
    public void onShowLoading() {
        if (isAdded()) showLoading();
    }

    @Override
    public void onSubmitFailed(long err, String msg) {
        // Turns the button back on, since clickSubmit turned it off when it sent the feedback.
        submitButton.setEnabled(true);
        UIToastUtil.getInstance().showToast(getActivity(), msg);
    }

    @Override
    public void onSubmitSuccess() {
        // dismissAllowingStateLoss lets the dialog close even when the result arrives after the
        // fragment's state has been saved.
        dismissAllowingStateLoss();
        UIToastUtil.getInstance().showToast(getActivity(),
                "反馈成功，请保持电话畅通，我们尽快与您联系");
    }

    @Override
    public void OnResize(int w,int h,int oldw,int oldh) {
    }

    /**
     * Flips the "other" option and its label. Selecting it shows the free-text box; deselecting it
     * hides the box but keeps its text. Then the submit state is recomputed.
     */
    private void clickSelectedCustomFeedback() {
        boolean isSelected = customOption.isSelected();
        customOption.setSelected(!isSelected);
        customOptionLabel.setSelected(!isSelected);
        int visibility = isSelected ? View.GONE : View.VISIBLE;
        moreInput.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(moreInput, visibility);

        updateFeedbackContentChanged();
    }

    /**
     * True when the phone is non-empty and at least one preset or the "other" option is chosen.
     * The extra text and the phone format are not checked here. invalidateInput checks them at
     * submit time, so an enabled button can still refuse.
     */
    private boolean isAllowSubmit() {
        String phone = String.valueOf(phoneText.getText());
        List<FeedbackItem> items = adapter.getSelectedFeedback();
        String moreContent = "";
        if (customOption.isSelected()) {
            moreContent = String.valueOf(moreInput.getText());
        }
        return !TextUtils.isEmpty(phone) && (customOption.isSelected() || items.size() > 0);
    }

    // checks the input before submitting and shows a toast when it is invalid
    private boolean invalidateInput() {
        if (customOption.isSelected() && TextUtils.isEmpty(moreInput.getText().toString())) {
            UIToastUtil.getInstance().showToast(getActivity(), "请输入反馈的问题");
            return false;
        }

        // The phone must be exactly 11 characters and start with "1"; a 10-character value, or one
        // starting with "2", fails. The checks run in order, so only the first failing toast is
        // shown.
        if (phoneText.getText().toString().length() != 11 || !phoneText.getText().toString().startsWith("1")) {
            UIToastUtil.getInstance().showToast(getActivity(), "请输入正确的手机号");
            return false;
        }

        return true;
    }

    private void clickSubmit() {
        // The click is reported on every tap, before the input is validated.
        if (presenter != null) presenter.reportInfoType("338");

        String phone = String.valueOf(phoneText.getText());
        // Example: with presets A and B selected and extra text "x", the content is "A;B;"
        // followed by the "other" prefix and "x". The extra text is added only while the option is
        // selected.
        final StringBuilder sb = new StringBuilder();
        List<FeedbackItem> items = adapter.getSelectedFeedback();
        for (FeedbackItem item : items) {
            sb.append(item.content);
            sb.append(";");
        }

        if (customOption.isSelected()) {
            String moreContent = String.valueOf(moreInput.getText());
            if (!TextUtils.isEmpty(moreContent)) {
                sb.append("其他:");
                sb.append(moreContent);
            }
        }

        // Feedback is sent only when a presenter is set and the input is valid. Turning the button
        // off blocks repeat sends until a failure turns it back on or success closes the dialog.
        if (presenter != null && invalidateInput()) {
            presenter.submitFeedback2(phone, sb.toString());
            submitButton.setEnabled(false);
        }
    }

    private static class InputWatcher implements TextWatcher {

        private WeakReference<FeedbackDialogFragment> fragmentRef;

        private InputWatcher(FeedbackDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            FeedbackDialogFragment f = fragmentRef.get();
            // The fragment may already have been collected; in that case the change is ignored.
            if (f == null) return;
            f.updateFeedbackContentChanged();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The one place that sets the submit button's enabled state. It is called on preset taps, on
     * the "other" toggle and on text changes.
     */
    private void updateFeedbackContentChanged() {
        boolean isAllowSubmit = isAllowSubmit();
        submitButton.setEnabled(isAllowSubmit);
    }
}
