/*
 * Abstract AppCompatActivity base that builds a screen in a fixed order and wraps fragment
 * transactions for subclasses. onCreate drops any saved fragment state, then sets the layout from
 * getLayoutId and calls initViews, initClickListeners and initData in that order, so views exist
 * before listeners are attached and data is loaded. Each fragment helper begins a fresh
 * transaction on the support FragmentManager and passes the real add, replace or show call through
 * VdsAgent before committing. The isRenderOver flag makes onActivityRenderOver fire once, on the
 * first window focus change, and touches that reach the activity while a view has focus hide the
 * soft keyboard.
 */
package com.valravia.android.zenberix_basesdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    // 控件布局尺寸适配
    protected int profiledBottomMargin;
    protected int profiledTopMargin;
    protected int profiledLeftMargin;
    protected int profiledRightMargin;
    // PPT区域宽度
    protected int profiledPPTWidth;
    // 视频容器宽度
    protected int profiledVideoWidth;

    protected int profiledScreenDialogWidth;
    /**
     * Set on the first onWindowFocusChanged so onActivityRenderOver runs once per instance; it is
     * not written to the saved state, so a recreated activity fires the callback again.
     */
    private boolean isRenderOver = false;

    /**
     * Adds fragment into containerId, tagged with tagName when it is not null, and commits with
     * state loss allowed, so it may run after state is saved at the cost of the change not
     * surviving restoration.
     */
    protected void addFragment(int containerId, Fragment fragment,
                               boolean addToBackStack, String tagName) {

        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        // With no tag the untagged add is used, so findFragmentByTag cannot find this fragment
        // later and only findFragment by container id can.
        if (tagName == null) {
            VdsAgent.onFragmentTransactionAdd(beginTransaction, containerId, fragment, beginTransaction.add(containerId, fragment));
        } else {
            VdsAgent.onFragmentTransactionAdd(beginTransaction, containerId, fragment, tagName, beginTransaction.add(containerId, fragment, tagName));
        }
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment currently in the given container id, or null when none has been added
     * there.
     */
    protected Fragment findFragment(int resId) {
        return getSupportFragmentManager().findFragmentById(resId);

    }

    protected View fvbId(int resId) {
        return findViewById(resId);
    }

    protected void hideFragment(Fragment fragment) {
        // A fragment that is not added yet is left alone, so only attached fragments get a hide
        // transaction; fragment itself must not be null.
        if (!fragment.isAdded()) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        beginTransaction.hide(fragment).commitAllowingStateLoss();
    }

    protected abstract void initClickListeners();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract int getLayoutId();

    protected abstract void onActivityRenderOver();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The key is removed before super.onCreate because that call is where the fragment manager
        // reads the bundle, so no fragments come back and subclasses recreate them in initData.
        if (savedInstanceState != null) {
            // 不让页面恢复fragment状态
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);
        // initViews runs only after the layout is set, so fvbId lookups inside it find the
        // inflated views.
        setContentView(getLayoutId());
        initViews();
        initClickListeners();
        initData(savedInstanceState);
    }

    // 获得焦点时隐藏系统栏，首次获得焦点时通知渲染完成
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // On API 19 and above every focus gain reapplies the system UI visibility value set
            // below to the decor view.
            if (currentapiVersion >= 19) {
                if (currentapiVersion < 16) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    int new_uiOptions;
                    new_uiOptions = currentapiVersion >= 19 ? 0x1006 : 0x0;
                    getWindow().getDecorView().setSystemUiVisibility(new_uiOptions);
                }
            }
        }
        // Runs after the focus handling on the first call only, whether focus was gained or lost.
        if (!isRenderOver) {
            onActivityRenderOver();
            isRenderOver = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity onTouchEvent only sees touches no view consumed; with a focused view the result
        // is whether the keyboard was actually hidden, and super is skipped.
        if (getCurrentFocus() == null) {
            return super.onTouchEvent(event);
        } else {
            InputMethodManager mInputMethodmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodmanager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * A null fragment is ignored, so callers can pass a reference that may never have been
     * created.
     */
    protected void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.remove(fragment).commitAllowingStateLoss();
    }

    protected void replaceFragment(int containerId, Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        VdsAgent.onFragmentTransactionReplace(beginTransaction, containerId, fragment, beginTransaction.replace(containerId, fragment));
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * The tag is the class simple name plus hashCode, e.g. "ShareDialog" with hash 12345 gives
     * "ShareDialog12345"; the add is skipped when the instance is already added or that tag is
     * found.
     */
    protected void showDialogFragment(BaseDialogFragment fragment) {
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            String name = fragment.getClass().getSimpleName() + fragment.hashCode();
            VdsAgent.onFragmentTransactionAdd(beginTransaction, fragment, name, beginTransaction.add(fragment, name));
            beginTransaction.commitAllowingStateLoss();
        }
    }

    protected void showFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        VdsAgent.onFragmentShow(beginTransaction, fragment, beginTransaction.show(fragment));
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides from and adds or shows to in one transaction, using commit, which throws
     * IllegalStateException if called after the activity has saved its state.
     */
    protected void switchFragment(Fragment from, Fragment to,
                                  int containerId) {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        // The first switch to a fragment adds it to the container; later switches show the
        // existing instance, which keeps its view and state.
        if (!to.isAdded()) { // 先判断是否被add过
            VdsAgent.onFragmentTransactionAdd(beginTransaction.hide(from), containerId, to, beginTransaction.add(containerId, to));
        } else {
            VdsAgent.onFragmentShow(beginTransaction.hide(from), to, beginTransaction.show(to));
        }
        beginTransaction.commit();
    }

    /**
     * These overloads all route to the four-argument addFragment, defaulting the tag to null and
     * the back-stack flag to false.
     */
    protected void addFragment(int containerId, Fragment fragment,
                               boolean addToBackStack) {
        addFragment(containerId, fragment, addToBackStack, null);
    }

    protected void addFragment(int containerId, Fragment fragment, String name) {
        addFragment(containerId, fragment, false, name);
    }

    protected void addFragment(int containerId, Fragment fragment) {
        addFragment(containerId, fragment, false);
    }
}
