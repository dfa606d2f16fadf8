/*
 * Base for the UI components that a component container stacks over the player. The constructor
 * builds the view and then runs initPresenter, onInitView and onInitListeners in that order. These
 * run before subclass field initializers and before any event listener is set, so requests made in
 * them are dropped. Outgoing requests all funnel through notifyComponentEvent to one
 * ComponentEventListener, onPlayerEvent routes incoming player events to initData,
 * onViewMeasuredOver or disposePermission, and helpers show or close dialog fragments in the
 * hosting FragmentActivity.
 */
package com.zenberix.playback.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.listener.ComponentEventListener;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.List;

public abstract class BaseComponent implements IComponent {
    private View view;
    private Context context;
    /**
     * Single listener: setting a new one replaces the old, and in ComponentContainer it is the
     * container's internal listener.
     */
    private ComponentEventListener componentEventListener;

    /**
     * Supplied by bindStateGetter; null until a container mounts the component.
     */
    protected PlayerStatusGetter statusGetter;

    /**
     * Filled from the render-over event's "float_arg1" and "float_arg2" just before
     * onViewMeasuredOver runs; 0 until then.
     */
    protected float mWidth, mHeight;

    /**
     * Taken from "float_arg3" and "float_arg4" of the same render-over event.
     */
    protected float mProfiledWidth;
    protected float mProfiledHeight;

    protected float profiledScreenDialogWidth;

    /**
     * The hooks are overridable calls made from the constructor, so inside them a subclass sees
     * its own fields at default values. The view must exist before onInitView, since findViewById
     * searches it.
     */
    public BaseComponent(Context context) {
        this.context = context;
        this.view = onCreateComponentView(context);
        initPresenter();
        onInitView();
        onInitListeners();
    }

    @Override
    public void bindStateGetter(PlayerStatusGetter getter) {
        statusGetter = getter;
    }

    /**
     * Wires MVP both ways: the presenter's router becomes this component, and the view gets the
     * presenter.
     */
    protected <V extends BaseView, P extends BasePresenter> void bindVP(V view, P presenter) {
        presenter.setRouter(this);
        view.setPresenter(presenter);
    }

    /**
     * Searches only inside this component's own view, so ids outside it give null.
     */
    protected final <T extends View> T findViewById(int resId) {
        return view.findViewById(resId);
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * With no listener set, the event is silently dropped.
     */
    protected final void notifyComponentEvent(int eventKey, Bundle bundle) {
        if (null != componentEventListener) {
            componentEventListener.onComponentEvent(eventKey, bundle);
        }
    }

    /**
     * 接收组件的的错误事件
     *
     * @param eventKey
     * @param bundle
     */
    @Override
    public void onErrorEvent(int eventKey, Bundle bundle) {

    }

    /**
     * 在View测量完成之后调用
     */
    protected void onViewMeasuredOver() {

    }

    /**
     * 接收播放器的或者是其他Component的状态事件
     *
     * @param eventKey
     * @param bundle
     */
    @Override
    public void onPlayerEvent(int eventKey, Bundle bundle) {
        // Missing keys make getFloat return 0.0f, and a null bundle throws in the render-over
        // case.
        switch (eventKey) {
            // This key triggers initData, so data loading waits for the event rather than
            // happening in the constructor.
            case -99055:
                initData();
                break;
            case UIEventKey.CUSTOM_CODE_ACTIVITY_RENDER_OVER:
                mWidth = bundle.getFloat("float_arg1");
                mHeight = bundle.getFloat("float_arg2");
                mProfiledWidth = bundle.getFloat("float_arg3");
                mProfiledHeight = bundle.getFloat("float_arg4");
                onViewMeasuredOver();
                break;
            // Permission results arrive here as the event that
            // PlaybackActivity.onPermissionsResult sends, with the permissions, request code and
            // grant results in the bundle.
            case UIEventKey.CUSTOM_CODE_RESULT_PERMISSION:
                // 当前为接收权限响应事件的回调，预处理权限内容
                disposePermission(bundle);
        }
    }

    /**
     * 释放自己
     */
    protected final void releaseComponent() {
        // The container's internal listener reads this key, removes the view, calls destroy and
        // drops the component from its manager.
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", getKey());
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_RELEASE_COMPONENT, bundle);
    }

    /**
     * 向播放器和其他组件发出自定义请求事件
     *
     * @param bundle
     */
    protected final void requestCustomEvent(int eventKey, Bundle bundle) {
        notifyComponentEvent(eventKey, bundle);
    }

    /**
     * 像播放器和其他组件表示经过用户点击或操作导致进行暂停的回调
     *
     * @param bundle
     */
    protected final void requestPause(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PAUSE, bundle);
    }

    /**
     * 请求继续播放
     *
     * @param bundle
     */
    protected final void requestPlay(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_PLAY, bundle);
    }

    /**
     * 请求切换速率
     *
     * @param bundle
     */
    protected void requestRate(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SET_RATE, bundle);
    }

    /**
     * 请求重播
     */
    protected final void requestReplay() {
        // Sent with a null bundle, so listeners must not read from it for this key.
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_REPLAY, null);
    }

    /**
     * 请求跳转
     */
    protected final void requestSeek(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SEEK, bundle);
    }

    /**
     * 请求停止
     *
     * @param bundle
     */
    protected final void requestStop(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_STOP, bundle);
    }

    /**
     * 检查权限,由业务侧来保证权限
     *
     * @param permission
     * @param requestCode
     * @return
     */
    protected boolean requestSystemPermission(String permission, int requestCode) {
        // Returns true only when the permission is already granted. Otherwise both branches issue
        // the same request and return false; the user's answer arrives later through the
        // activity's permission callback as the CUSTOM_CODE_RESULT_PERMISSION event. The context
        // must be an Activity or the cast throws.
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            // 本权限未授予，开始一系列动作
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), permission)) {
                // 提供一个友好界面用户提示引导用户授权，这里没有实现这个友好提示
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{permission},
                        requestCode);
            } else {
                // 可以使用系统对话框去提示用户，这里没有实现
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{permission},
                        requestCode);
            }
            // 不代表成功，权限请求是异步的，没法立即同步处理结果
            return false;
        } else {
            // 权限已经授予，可以进行下一步动作
            return true;
        }
    }

    @Override
    public final void setComponentEventListener(ComponentEventListener listener) {
        componentEventListener = listener;
    }

    /**
     * 避免重复添加当前的弹窗
     *
     * @param fragment
     */
    protected void showDialogFragment(Context context, BaseDialogFragment fragment) {
        // Null fragments are ignored. The tag joins the simple class name and the instance
        // hashCode, so the same instance is never added twice, yet two instances of one class can
        // both be shown.
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded()) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
                FragmentTransaction added = transaction.add(fragment, tag);
                VdsAgent.onFragmentTransactionAdd(transaction, fragment, tag, added);
                added.commit();
                // Runs the commit at once, so isAdded and the tag lookup already see the fragment
                // on an immediate second call.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * 避免重复添加当前的弹窗
     *
     * @param fragment
     */
    protected void showDialogFragment(Context context, DialogFragment fragment) {
        // Same rules as the BaseDialogFragment overload. Context must be castable to FragmentActivity or this
        // throws ClassCastException.
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded()) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
                FragmentTransaction added = transaction.add(fragment, tag);
                VdsAgent.onFragmentTransactionAdd(transaction, fragment, tag, added);
                added.commit();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * 关闭所有弹窗
     */
    protected void closeAllDialogFragments() {
        // Only BaseDialogFragment instances are dismissed; dismissAllowingStateLoss also works
        // after the activity state has been saved.
        List<Fragment> juniorDialogFragments = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
        for (Fragment juniorDialogFragment : juniorDialogFragments) {
            if (juniorDialogFragment instanceof BaseDialogFragment) {
                ((BaseDialogFragment) juniorDialogFragment).dismissAllowingStateLoss();
            }
        }
    }

    protected BaseDialogFragment findFragmentByTag(String tag) {
        // Returns null when no fragment has the tag, and throws ClassCastException if the tagged
        // fragment is not a BaseDialogFragment.
        return (BaseDialogFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * View 层级的销毁交给容器统一处理，在这里只需要处理自定义的销毁工作
     */
    @Override
    public void destroy() {

    }

    /**
     * 处理权限
     *
     * @param bundle
     */
    protected void disposePermission(Bundle bundle) {

    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    /**
     * 初始化各类Pressenter
     */
    protected void initPresenter() {

    }

    /**
     * 构建组件View
     *
     * @param context
     * @return
     */
    protected abstract View onCreateComponentView(Context context);

    /**
     * 提供重写在其中绑定监听事件
     */
    protected void onInitListeners() {

    }


    /**
     * 提供重写在其中初始化控件
     */
    protected abstract void onInitView();
}
