/*
 * Shows the three dot-marking options in a transparent, undimmed dialog placed at the end edge and
 * sized from numbers passed in at creation. Each option click hands a fixed index and text to the
 * presenter and then closes the dialog. init stores the size, gravity and animation, and
 * setWindowParams copies them onto the window; until init runs, these fields hold zero. The
 * presenter comes from setPresenter and is destroyed together with the fragment.
 */
package com.zenberix.playback.ui.dotmenu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.ui.R;

public class DotOptionsMenuDialogFragment extends BaseDialogFragment implements DotMenuContract.View {

    private RelativeLayout optionImportant;
    private RelativeLayout optionUnUnderstand;
    private RelativeLayout optionCustom;

    private DotMenuContract.Presenter presenter;

    private int windowParamsAnimations;
    private int windowParamsHeight;
    private int windowParamsWidth;
    private int windowParamsGravity;
    private int windowParamsX;
    private int windowParamsY;

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dialog_dot_options_menu;
    }

    public static DotOptionsMenuDialogFragment newInstance() {
        return new DotOptionsMenuDialogFragment();
    }

    @Override
    protected void init(Bundle accessData, Bundle initData) {
        super.hideBackground()
                .contentBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.liveback_transparent));

        windowParamsAnimations = R.style.PlaybackDialogAnim;
        // initData must not be null. The float sizes are truncated to int, so 320.7 becomes a
        // height of 320.
        windowParamsHeight = (int) initData.getFloat("float_arg1");
        windowParamsWidth = (int) initData.getFloat("float_arg2");
        windowParamsGravity = Gravity.END;

        optionImportant = contentView.findViewById(R.id.liveback_mark_option_important_rv);
        optionUnUnderstand = contentView.findViewById(R.id.liveback_mark_option_un_understand_rv);
        optionCustom = contentView.findViewById(R.id.liveback_mark_option_custom_rv);
        initListener();
    }

    private void initListener() {
        optionImportant.setOnClickListener(v -> {
            if (presenter != null) {
                // While no presenter is set, a click does nothing and the dialog stays open.
                presenter.markPoint(1, "\u5f88\u91cd\u8981");
                // Unlike dismiss, this still closes the dialog after the host has saved its state,
                // instead of throwing.
                dismissAllowingStateLoss();
            }
        });
        optionUnUnderstand.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.markPoint(2, "\u6ca1\u542c\u61c2");
                dismissAllowingStateLoss();
            }
        });
        optionCustom.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.markPoint(0, "");
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributesParams = window.getAttributes();
        // A dim amount of zero leaves the content behind the dialog at full brightness.
        attributesParams.dimAmount = 0.0f;
        window.setAttributes(attributesParams);
    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        super.setWindowParams(windowParams);
        windowParams.height = windowParamsHeight;
        windowParams.width = windowParamsWidth;
        windowParams.gravity = windowParamsGravity;
        windowParams.windowAnimations = windowParamsAnimations;
        // Nothing in this class assigns windowParamsX or windowParamsY, so both offsets stay at
        // their default of zero.
        windowParams.x = windowParamsX;
        windowParams.y = windowParamsY;
    }

    @Override
    public void setPresenter(DotMenuContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop its view and router when the fragment goes away.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
