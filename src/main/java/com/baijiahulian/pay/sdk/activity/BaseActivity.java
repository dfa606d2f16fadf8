/*
 * Base screen for the pay SDK that sets up a toolbar, a separate title view, a back action and a
 * right-side custom menu, and forwards lifecycle events to a statistics SDK. onCreate inflates the
 * subclass layout, finds the title views by fixed ids and hides the default up arrow until setBack
 * turns it on. setRight and setCustomMenu store menu items and a click callback, then invalidate
 * the options menu so onCreateOptionsMenu rebuilds it from that stored state. setRightState sets
 * the enabled flag of every item on the next rebuild.
 */
package com.baijiahulian.pay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.utils.ApiUtilsV2;
import com.baijiahulian.pay.sdk.listener.IGetTagListener;
import com.baijiahulian.pay.sdk.utils.InputMethodUtils;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements IGetTagListener {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Three-way state for the right menu items: UNSET leaves each item's enabled flag at its
	 * default, and the other two force it on or off whenever the menu is rebuilt.
	 */
	private static final int RIGHT_STATE_UNSET = -1;
	private static final int RIGHT_STATE_ENABLE = 0;
	private static final int RIGHT_STATE_DISABLE = 1;

	protected Toolbar mToolbar;
	protected View mTitle;
	protected ActionBar mActionBar;
	private TextView mTvTitle;
	/**
	 * Kept so onLeftButtonClick can run the same action as tapping the toolbar's navigation
	 * button; it stays null when no toolbar was found.
	 */
	private View.OnClickListener mLeftClickListener;

	private int mRightState = RIGHT_STATE_UNSET;

	public static void hideInputMethod(Activity activity) {
		InputMethodUtils.hideSoftInput(activity);
	}

	public static void showInputMethod(View view) {
		// A null view is ignored instead of being passed on.
		if (view == null) {
			return;
		}
		InputMethodUtils.showSoftInput(view);
	}

	/**
	 * Layout id for setContentView; a value of 0 or less skips inflation, so the subclass must
	 * then set its content itself.
	 */
	protected abstract int getLayoutResource();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resId = getLayoutResource();
		if (resId > 0) {
			setContentView(resId);
		}

		// These lookups need the layout to include the shared title views; a missing id gives
		// null, and the features that depend on it below do nothing.
		mTitle = findViewById(R.id.layout_pay_sdk_title);
		mToolbar = (Toolbar) findViewById(R.id.layout_pay_sdk_title_tb);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			// The up arrow stays hidden until setBack is called, and the bar title is blanked
			// because titles are shown in mTvTitle instead.
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle("");
			mActionBar.setHomeAsUpIndicator(R.drawable.ic_return);
		}

		mTvTitle = (TextView) findViewById(R.id.layout_pay_sdk_title_tv_title);

		// getSKU and isAutoSend are read here, so subclasses override them to change what is
		// reported.
		HubbleStatisticsSDK.onCreate(this, getSKU(), isAutoSend());
	}

	/**
	 * Hook for the statistics calls in onCreate and onNewIntent; it is null unless overridden.
	 */
	protected String getSKU() {
		return null;
	}

	protected boolean isAutoSend() {
		return true;
	}


	/**
	 * Shows the up arrow and makes the navigation button finish the activity. Without a toolbar no
	 * listener is stored, so onLeftButtonClick also does nothing.
	 */
	protected void setBack() {
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (mToolbar == null) {
			return;
		}
		mLeftClickListener = new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// The click is reported to the tracking agent before the activity finishes.
				VdsAgent.onClick(this, v);
				finish();
			}
		};
		mToolbar.setNavigationOnClickListener(mLeftClickListener);
	}

	protected void setBackIcon(int resId) {
		if (mActionBar == null) {
			return;
		}
		mActionBar.setHomeAsUpIndicator(resId);
	}

	/**
	 * Same as setBack() but runs the caller's listener instead of finishing.
	 */
	protected void setBack(View.OnClickListener listener) {
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (mToolbar == null) {
			return;
		}
		mLeftClickListener = listener;
		mToolbar.setNavigationOnClickListener(mLeftClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch on every invalidateOptionsMenu call; clearing it first
		// keeps items from piling up.
		menu.clear();
		if (mCustomMenuItems == null || mCustomMenuItems.length <= 0) {
			return true;
		}
		for (final CustomMenuItem cItem : mCustomMenuItems) {
			MenuItem item = menu.add(cItem.text);
			int resId = cItem.icon;
			if (resId > 0) {
				item.setIcon(resId);
			}
			// A showType left unset is 0, the same value as TYPE_NEVER, so only an explicit
			// TYPE_UNDEFINED leaves the platform default.
			if (Build.VERSION.SDK_INT >= 11
					&& cItem.showType != CustomMenuShowType.TYPE_UNDEFINED) {
				item.setShowAsAction(cItem.showType);
			}
			// One state applies to every item; for example, after setRightState(false) all items
			// are added disabled.
			if (mRightState != RIGHT_STATE_UNSET) {
				item.setEnabled(mRightState == RIGHT_STATE_ENABLE);
			}
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				@Instrumented
				public boolean onMenuItemClick(MenuItem item) {
					VdsAgent.onMenuItemClick(this, item);
					// The item's id and param are passed through unchanged, and the click is
					// reported as handled even when no callback is set.
					if (mOnMenuClick != null) {
						mOnMenuClick.onMenuClick(cItem.id, cItem.param);
					}
					VdsAgent.handleClickResult(new Boolean(true));
					return true;
				}
			});
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The request helper receives this activity before the framework teardown runs.
		ApiUtilsV2.cancel(this);
		super.onDestroy();
		HubbleStatisticsSDK.onDestroy(this);
	}

	public void onLeftButtonClick() {
		if (mLeftClickListener != null) {
			// Passes the toolbar as the clicked view even though the call did not come from a
			// touch.
			mLeftClickListener.onClick(mToolbar);
		}
	}

	/**
	 * Overrides Activity.setTitle so resource titles go to the custom title view rather than the
	 * action bar.
	 */
	@Override
	public void setTitle(int resId) {
		String title = getString(resId);
		setTitle(title);
	}

	/**
	 * An overload, not an override of setTitle(CharSequence); it has no effect when the layout has
	 * no title view.
	 */
	public void setTitle(String title) {
		if (mTvTitle != null) {
			mTvTitle.setText(title);
		}
	}

	//menu
	private CustomMenuItem[] mCustomMenuItems = null;

	/**
	 * Receives clicks from every custom menu item and is replaced together with the item array in
	 * setCustomMenu.
	 */
	private IOnMenuClick mOnMenuClick;

	public interface IOnMenuClick {
		public void onMenuClick(int id, Object param);
	}

	/**
	 * A non-static inner class, so each instance is tied to an activity; an icon of 0 means no
	 * icon is set.
	 */
	public class CustomMenuItem {
		public String text;
		public int icon;
		public int showType;
		public Object param;
		public int id;
	}

	/**
	 * Values for CustomMenuItem.showType; onCreateOptionsMenu skips TYPE_UNDEFINED.
	 */
	public class CustomMenuShowType {
		public static final int TYPE_UNDEFINED = -1;
		public static final int TYPE_NEVER = MenuItem.SHOW_AS_ACTION_NEVER;
		public static final int TYPE_IF_ROOM = MenuItem.SHOW_AS_ACTION_IF_ROOM;
		public static final int TYPE_ALWAYS = MenuItem.SHOW_AS_ACTION_ALWAYS;
		public static final int TYPE_WITH_TEXT = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	}

	/**
	 * Replaces the whole menu; the invalidate call makes the system run onCreateOptionsMenu again
	 * with the new array.
	 */
	public void setCustomMenu(CustomMenuItem[] menuItems,
			IOnMenuClick onMenuClick) {
		mCustomMenuItems = menuItems;
		mOnMenuClick = onMenuClick;
		invalidateOptionsMenu();
	}

	/**
	 * Replaces any existing menu with one always-shown text item whose id is 0 and whose param is
	 * null. A null listener leaves the item clickable but without effect.
	 */
	public void setRight(String text, final View.OnClickListener listener) {
		CustomMenuItem[] items = new CustomMenuItem[1];
		items[0] = new CustomMenuItem();
		items[0].text = text;
		items[0].showType = CustomMenuShowType.TYPE_ALWAYS;
		IOnMenuClick menuClick = null;
		if (listener != null) {
			menuClick = new IOnMenuClick() {
				@Override
				public void onMenuClick(int id, Object param) {
					listener.onClick(mToolbar);
				}
			};
		}
		setCustomMenu(items, menuClick);
	}

	/**
	 * Icon version of setRight, with empty text.
	 */
	public void setRight(int iconResId, final View.OnClickListener listener) {
		CustomMenuItem[] items = new CustomMenuItem[1];
		items[0] = new CustomMenuItem();
		items[0].text = "";
		items[0].icon = iconResId;
		items[0].showType = CustomMenuShowType.TYPE_ALWAYS;
		IOnMenuClick menuClick = null;
		if (listener != null) {
			menuClick = new IOnMenuClick() {
				@Override
				public void onMenuClick(int id, Object param) {
					listener.onClick(mToolbar);
				}
			};
		}
		setCustomMenu(items, menuClick);
	}

	/**
	 * The state is stored and then applied by rebuilding the menu, so it also covers items set
	 * later.
	 */
	public void setRightState(boolean enable) {
		mRightState = enable ? RIGHT_STATE_ENABLE : RIGHT_STATE_DISABLE;
		invalidateOptionsMenu();
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		// The tracking agent is notified first, then the statistics SDK after the framework call.
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		HubbleStatisticsSDK.onNewIntent(this, getSKU(), isAutoSend());
	}

	@Override
	protected void onPause() {
		super.onPause();
		HubbleStatisticsSDK.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HubbleStatisticsSDK.onResume(this);
	}
}
