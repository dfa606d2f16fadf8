package com.baijiahulian.live.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.util.Query;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

/**
 * A fragment of the room screen: inflates getLayoutId, gives init a Query over its view, and runs
 * the presenter set with setBasePresenter (subscribed with the view, stopped and destroyed with
 * the fragment).
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected Query query;
    protected View rootView;
    /** The same inflated view, under the name the microphone panel reads. */
    protected View contentView;
    private BasePresenter basePresenter;

    public abstract int getLayoutId();

    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        contentView = rootView;
        query = Query.with(rootView);
        init(savedInstanceState);
        if (basePresenter != null) {
            basePresenter.subscribe();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (basePresenter != null) {
            basePresenter.unSubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.destroy();
            basePresenter = null;
        }
    }

    public void setBasePresenter(BasePresenter presenter) {
        this.basePresenter = presenter;
    }

    protected void showToast(String message) {
        if (context != null) {
            UIToastUtil.getInstance().showToast(context, message);
        }
    }
}
