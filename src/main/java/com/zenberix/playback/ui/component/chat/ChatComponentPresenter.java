/*
 * Connects a ChatVM to the chat view. load stores the model and opens three main-thread
 * subscriptions, whose callbacks push insertions, full refreshes and quick-stats updates to the
 * view. getCount and getMessage let the view's adapter read the model directly. Every callback
 * checks the view for null, so an event that arrives after destroy has cleared the view is
 * dropped.
 */
package com.zenberix.playback.ui.component.chat;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.pbvm.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.pbvm.utils.LPErrorPrintSubscriber;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ChatComponentPresenter implements ChatComponentContract.Presenter {
	private boolean isSeeTeacher = false;
	private ChatComponentContract.View view;
	private Disposable subscriptionOfMessageChange;
	private Disposable subscriptionOfSeekMessageChange;
	private Disposable subscriptionOfQuickStats;
	private ChatVM chatVM;

	ChatComponentPresenter(ChatComponentContract.View view) {
		this.view = view;
		// Registers itself with the view, so constructing the presenter is enough to connect the
		// two.
		if (view != null) {
			view.setPresenter(this);
		}
	}

	@Override
	public void destroy() {
		// The view is cleared before the reference is dropped. disConnect does the same cleanup
		// but keeps the view, so a later load can reuse it.
		if (view != null) {
			view.clearChat();
		}
		view = null;
		LPRxUtils.unSubscribe(subscriptionOfMessageChange);
		LPRxUtils.unSubscribe(subscriptionOfQuickStats);
		LPRxUtils.unSubscribe(subscriptionOfSeekMessageChange);
		chatVM = null;
	}

	@Override
	public void disConnect() {
		LPRxUtils.unSubscribe(subscriptionOfMessageChange);
		LPRxUtils.unSubscribe(subscriptionOfQuickStats);
		LPRxUtils.unSubscribe(subscriptionOfSeekMessageChange);
		chatVM = null;
	}

	@Override
	public int getCount() {
		// With no model loaded the count is 0, so the adapter shows no items.
		return chatVM == null ? 0 : chatVM.getMessageCount();
	}

	@Override
	public boolean getIsSeeTeacher() {
		return isSeeTeacher;
	}

	@Override
	public IPBMsgModel getMessage(int position) {
		if (chatVM == null) {
			return null;
		}
		return chatVM.getMessage(position);
	}

	@Override
	public void load(ChatVM chatVM) {
		this.chatVM = chatVM;
		if (chatVM != null) {
			subscriptionOfMessageChange = chatVM.getObservableOfNotifyDataChange()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(
							new LPErrorPrintSubscriber<IPBMsgModel>() {
								@Override
								public void call(IPBMsgModel msg) {
									if (view != null) {
										// Each new message is reported as an insertion at the last
										// index; Math.max keeps an empty count at 0.
										view
												.notifyItemInserted(Math.max(getCount() - 1, 0));
									}
								}
							});

			subscriptionOfSeekMessageChange = chatVM.getObservableOfNotifyListDataChange()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(
							new LPErrorPrintSubscriber<List<IPBMsgModel>>() {
								@Override
								public void call(List<IPBMsgModel> msgList) {
									if (view != null) {
										// A whole-list change redraws everything and clears the
										// quick stats.
										view.notifyDataChanged();
										view.setQuickStats(null);
									}
								}
							});

			subscriptionOfQuickStats = chatVM.getObservableOfQuickStatsUpdate()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(
							new LPBackPressureBufferedSubscriber<PBQuickStatsUpdateModel>() {
								@Override
								public void call(PBQuickStatsUpdateModel model) {
									if (view != null) {
										view.setQuickStats(model);
									}
								}
							});
		}
	}

	@Override
	public void setScrolling(boolean scrolling) {
		if (chatVM != null) {
			chatVM.setScrolling(scrolling);
		}
	}

	@Override
	public void showOnlyTeacherMsg(boolean teacher) {
		isSeeTeacher = teacher;
	}
}
