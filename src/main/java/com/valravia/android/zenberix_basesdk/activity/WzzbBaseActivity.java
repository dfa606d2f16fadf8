/*
 * Abstract AppCompatActivity base for full-screen pages that also tracks network connectivity and
 * runtime permissions. onCreate drops saved fragment state and sets window flags and the no-title
 * feature before super.onCreate, then inflates getLayoutId and calls initViews and then init.
 * onStart subscribes to ReactiveNetwork connectivity, keeping at most one live subscription, and
 * each emission updates netType and netState on the main thread before onNetStateChanged is
 * called; onDestroy hands the subscription to LPRxUtils.unSubscribe. requestSystemPermission asks
 * for a permission, and the platform result is forwarded to onPermissionsResult.
 */
package com.valravia.android.zenberix_basesdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class WzzbBaseActivity extends AppCompatActivity {

	public static final int DOWN_STORAGE_REQ_CODE = 1001;

	/**
	 * netType and netState hold the latest Connectivity values; they stay 0 and null until the
	 * first emission after onStart.
	 */
	protected int netType;
	protected NetworkInfo.State netState;
	private boolean isRenderOver = false;
	/**
	 * Created in onStart and kept through onStop, so it lives until onDestroy.
	 */
	private Disposable disposableOfNetStatusChange;

	protected abstract void init(Bundle savedInstanceState);

	protected abstract void initViews();

	@LayoutRes
	protected abstract int getLayoutId();

	protected abstract void onActivityRenderOver();

	protected <T extends View> T fvbId(@IdRes int resId) {
		return findViewById(resId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LPRxUtils.unSubscribe(disposableOfNetStatusChange);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// 不让页面恢复fragment状态
			savedInstanceState.remove("android:support:fragments");
		}

		// On Lollipop and above the window is hardware accelerated; FLAG_LAYOUT_NO_LIMITS lets the
		// window extend past the screen edges under the system bars.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		initViews();
		// init receives the bundle with fragment state already removed.
		init(savedInstanceState);
	}

	// 获得焦点时隐藏系统栏，首次获得焦点时通知渲染完成
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On KitKat and above each focus gain hides the status and navigation bars in sticky
		// immersive mode.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		if (!isRenderOver) {
			onActivityRenderOver();
			isRenderOver = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true only when the keyboard was actually hidden; a missing InputMethodManager
		// gives false, and super is not called while a view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager != null && mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Subclasses get every permission result here after the superclass has handled it.
		onPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called on every onStart; requestNetType keeps repeated starts from stacking
		// subscriptions.
		requestNetType();
	}

	private void requestNetType(){
		// A new subscription is made only when none exists or the previous one is disposed;
		// otherwise the live one keeps running.
		if (disposableOfNetStatusChange==null || disposableOfNetStatusChange.isDisposed()){
			// Connectivity is observed on the io scheduler and delivered on the main thread, so
			// onNetStateChanged can touch views.
			disposableOfNetStatusChange = ReactiveNetwork
					.observeNetworkConnectivity(this)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Connectivity>() {
						@Override
						public void accept(Connectivity info) throws Exception {
							if (info!=null){
								netType = info.type();
								netState = info.state();
								onNetStateChanged();
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable e) throws Exception {
							// Errors are only printed; nothing here resubscribes.
							e.printStackTrace();
						}
					});
		}
	}

	protected abstract void onPermissionsResult(int requestCode,
												@NonNull String[] permissions,
												@NonNull int[] grantResults);

	/**
	 * Returns true when the permission is already granted; otherwise it requests it and returns
	 * false, and the answer arrives later through onPermissionsResult with the same requestCode.
	 */
	protected boolean requestSystemPermission(@NonNull String permission,
											  int requestCode){
		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED){
			// Both branches request the permission; when a rationale should be shown, a toast is
			// shown first.
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(this, permission)){
				//之前拒绝过权限，先提示再请求
				UIToastUtil.getInstance().showToast(this,"\u9700\u8981\u60a8\u5f00\u542f\u6743\u9650\u54e6~");
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}else{
				//不需要提示直接请求开启权限
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
			return false;
		}
		return true;
	}

	protected abstract void onNetStateChanged();

	protected void showDialogFragment(BaseDialogFragment fragment) {
		// Same tag scheme as BaseActivity: simple class name plus hashCode, skipped when already
		// added or the tag is found.
		if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			String name = fragment.getClass().getSimpleName() + fragment.hashCode();
			VdsAgent.onFragmentTransactionAdd(beginTransaction, fragment, name, beginTransaction.add(fragment, name));
			beginTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
