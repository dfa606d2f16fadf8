/*
 * Shows a caller-supplied view inside a fixed dialog layout, configured through a Builder. build()
 * always makes a fresh dialog, while getInstance hands out one shared static instance that
 * onDestroy clears. show saves the FragmentManager and tag, ignores repeat calls while a tag is
 * held, and commits an add only when nothing is registered under that tag. dismiss and onCancel
 * clear the tag, empty the container and remove the fragment through the saved manager, catching
 * and ignoring exceptions.
 */
package com.baijiahulian.pay.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baijiahulian.pay.sdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 公用支付对话框
 */
public class CommonDialog extends DialogFragment {
    private static final String TAG = CommonDialog.class.getSimpleName();
    /**
     * Shared instance for getInstance. It is reset only when that same instance is destroyed.
     */
    private static CommonDialog mDialog = null;
    private Builder mBuilder;
    private ViewGroup mViewGroup;

    public static class Builder {
        private Activity mContext = null;
        private boolean mCancelable = false;
        private View mCustomView = null;
        private OnDismiss mDismissListener;

        public Builder(Activity activity) {
            mContext = activity;
        }

        public CommonDialog build() {
            return getNewInstance(this);
        }

        public Builder setDismissListener(OnDismiss dismissListener) {
            this.mDismissListener = dismissListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.mCustomView = customView;
            return this;
        }
    }

    /**
     * Creates the dialog only when none is shared. A later call with another builder still gets
     * the existing dialog and its first builder.
     */
    public static CommonDialog getInstance(Builder builder) {
        if (mDialog == null) {
            mDialog = new CommonDialog();
            mDialog.setCancelable(false);
            mDialog.setBuilder(builder);
        }
        return mDialog;
    }

    /**
     * onCreate later calls setCancelable(true), so back-press cancelling ends up enabled. The
     * builder's mCancelable only decides touch-outside cancelling.
     */
    public static CommonDialog getNewInstance(Builder builder) {
        CommonDialog dialog = new CommonDialog();
        dialog.setCancelable(false);
        dialog.setBuilder(builder);
        return dialog;
    }

    private void setBuilder(Builder builder) {
        this.mBuilder = builder;
    }

    public interface OnDismiss {
        public void onDismiss();
    }

    /**
     * Set by show and cleared on dismiss or cancel, so a non-null tag blocks a second show.
     */
    private String mCurrentTag;
    /**
     * Saved by show. dismiss and onCancel use it to remove the fragment, so show must run first.
     */
    private FragmentManager mManager;

    @Override
    public void dismiss() {
        mCurrentTag = null;
        try {
            // Detaches the custom view so it can be added to a fresh container later, because
            // addView rejects a view that still has a parent.
            if (mViewGroup != null) mViewGroup.removeAllViews();
            super.dismissAllowingStateLoss();
            mManager.beginTransaction().remove(this).commit();
        } catch (Exception e) {
        }
    }

    public View getCurrentView() {
        if (mBuilder == null) return null;
        return mBuilder.mCustomView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mCurrentTag = null;
        // The listener fires only on cancel (back press or touch outside), not on dismiss(), and
        // it runs before the view is removed.
        if (mBuilder.mDismissListener != null)
            mBuilder.mDismissListener.onDismiss();
        try {
            mViewGroup.removeAllViews();
            mManager.beginTransaction().remove(this).commit();
        } catch (Exception e) {
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With no builder there is no view to host, so the dialog closes at once.
        if (mBuilder == null) {
            dismissAllowingStateLoss();
            return dialog;
        }
        if (mBuilder.mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        setCancelable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog == this) mDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_pay_sdk_transparent_corner);
        View view = inflater.inflate(R.layout.dialog_pay_sdk_common, null);
        mViewGroup = (ViewGroup) (view.findViewById(R.id.dialog_pay_sdk_common_vg));
        // Throws if the custom view still has a parent, which is why dismiss and onCancel empty
        // the container.
        if (mBuilder != null) mViewGroup.addView(mBuilder.mCustomView);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mManager = manager;
        // A repeat call while shown still updates mManager but adds nothing.
        if (mCurrentTag != null) return;
        mCurrentTag = tag;
        if (manager.findFragmentByTag(tag) == null && !isAdded() && !isVisible()) {
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                // transaction.add runs as an argument here, so the add takes place before the
                // agent is notified.
                VdsAgent.onFragmentTransactionAdd(transaction, this, tag, transaction.add(this, tag));
                transaction.commit();
            } catch (Exception e) {
                // Clears the tag so a later show can try again.
                mCurrentTag = null;
            }
        }
    }
}
