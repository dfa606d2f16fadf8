package com.netease.nim.uikit.common.activity;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtavan.ei.library.base.BaseActivity;
import com.netease.nim.uikit.common.fragment.TFragment;

/**
 * Base of the chat screens: the fragments draw their own title, so the activity shows none.
 */
public abstract class BaseUIActivity extends BaseActivity {

    @Override
    public View getLeftView(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public View getMiddleView(Context context) {
        return null;
    }

    @Override
    public View getRightView(Context context) {
        return null;
    }

    /** Puts the fragment into its container view (replacing the one there). */
    public TFragment switchContent(TFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(fragment.getContainerId(), fragment);
        try {
            transaction.commitNow();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
