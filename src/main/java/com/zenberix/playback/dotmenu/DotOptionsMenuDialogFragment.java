/*
 * A right-aligned dialog offering three marking choices; each choice hands a type code and a label
 * to the presenter given through setPresenter, then closes the dialog. init reads the height and
 * width from the argument bundle and finds the option views in the inflated content.
 * setWindowParams then copies those stored values onto the window attributes it is handed. The
 * fragment owns the presenter's lifetime and destroys it in onDestroy.
 */
package com.zenberix.playback.dotmenu;

import com.zenberix.playback.ui.dotmenu.DotMenuContract;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.ui.R;

/**
 * <p>
 * Description:圈点选项菜单
 * </p>
 */
public class DotOptionsMenuDialogFragment extends BaseDialogFragment implements DotMenuContract.View {
    private RelativeLayout optionImportant;
    private RelativeLayout optionUnUnderstand;
    private RelativeLayout optionCustom;
    private DotMenuContract.Presenter presenter;

    /**
     * Window geometry is cached in init so setWindowParams can apply it; any field not yet set
     * when that runs is still 0.
     */
    private int windowParamsHeight;
    private int windowParamsWidth;
    private int windowParamsAnimations;
    private int windowParamsGravity;
    /**
     * These two are never assigned here, so x and y stay 0 and the END gravity alone positions the
     * window.
     */
    private int windowParamsX;
    private int windowParamsY;

    public static DotOptionsMenuDialogFragment newInstance() {
        return new DotOptionsMenuDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dialog_dot_options_menu;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle bundle) {
        super
                .hideBackground()
                .contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));

        windowParamsAnimations = R.style.PlaybackDialogAnim;
        // Sizes arrive as floats, height under "float_arg1" and width under "float_arg2", and the
        // cast truncates them, e.g. 540.7f becomes 540.
        windowParamsHeight = (int) bundle.getFloat("float_arg1");
        windowParamsWidth = (int) bundle.getFloat("float_arg2");
        windowParamsGravity = Gravity.END;

        optionImportant = contentView.findViewById(R.id.liveback_mark_option_important_rv);
        optionUnUnderstand = contentView.findViewById(R.id.liveback_mark_option_un_understand_rv);
        optionCustom = contentView.findViewById(R.id.liveback_mark_option_custom_rv);

        initListener();
    }

    /**
     * The type codes sent are 1 and 2 for the two preset labels, and 0 with an empty label for the
     * custom choice. A click made before a presenter is set does nothing and leaves the dialog
     * open.
     */
    private void initListener() {
        optionImportant.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.markPoint(1, "很重要");
                // dismissAllowingStateLoss closes the dialog even after the fragment's state has
                // been saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        optionUnUnderstand.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.markPoint(2, "没听懂");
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
    protected void onDialogDismiss() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter goes with the fragment, so a new instance needs setPresenter again.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 keeps the content behind the dialog undimmed. The window exists by
        // onStart, and the step is skipped when no dialog was created.
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // The base values are applied first so the fields below override size, gravity, animation
        // and offset.
        super.setWindowParams(params);
        params.height = windowParamsHeight;
        params.width = windowParamsWidth;
        params.gravity = windowParamsGravity;
        params.windowAnimations = windowParamsAnimations;
        params.x = windowParamsX;
        params.y = windowParamsY;
    }

    @Override
    public void setPresenter(DotMenuContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
