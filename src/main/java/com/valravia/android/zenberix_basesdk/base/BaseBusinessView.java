/*
 * Wraps an inflated layout for use inside an Activity, separate from the activity's own view. The
 * constructor requires an Activity and inflates getLayoutId at once, so subclass fields are not
 * yet initialized when getLayoutId runs; layout() then calls init and initListener, and onDestroy
 * delegates to destroy.
 */
package com.valravia.android.zenberix_basesdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseBusinessView {
    private Activity context;
    private View contentView;
    private String viewTag;

    public BaseBusinessView(Context content) {
        if (content instanceof Activity) {
            this.context = (Activity) content;
        } else {
            throw new RuntimeException("content must be activity");
        }
        // Inflated with no parent, so the root's XML layout params are ignored until the caller
        // attaches getContentView.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
    }

    public void layout() {
        init();
        initListener();
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected abstract void initListener();

    protected abstract void destroy();

    protected View fvId(int resId) {
        if (contentView != null) {
            return contentView.findViewById(resId);
        }
        return null;
    }

    public void onDestroy() {
        destroy();
    }

    public void setViewTag(String tag) {
        this.viewTag = tag;
    }

    public View getContentView() {
        return contentView;
    }

    public String getViewTag() {
        return viewTag;
    }

    protected Activity getBVContext() {
        return context;
    }
}
