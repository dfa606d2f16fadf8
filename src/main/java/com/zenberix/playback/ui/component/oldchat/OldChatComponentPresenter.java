/*
 * Presenter that connects the old chat list view to a ChatVM: the constructor registers itself
 * with the view, load subscribes to the view model's message streams, and every emission becomes a
 * view refresh on the Android main thread. getCount and getMessage let the view read the messages
 * straight from the loaded ChatVM. disConnect drops both subscriptions and the view model but
 * keeps the view, so load can be called again. destroy also clears the view, after which no more
 * refreshes reach it.
 */
package com.zenberix.playback.ui.component.oldchat;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.utils.LPErrorPrintSubscriber;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

 public class OldChatComponentPresenter implements OldChatContract.Presenter {
     private OldChatContract.View view;
     private ChatVM chatVM;

     /**
      * Subscription to single-message notifications; disposed in destroy and disConnect.
      */
     private Disposable subscriptionOfMessageChange;
     /**
      * Subscription to whole-list notifications, such as after a seek; disposed together with the
      * one above.
      */
     private Disposable subscriptionOfSeekMessageChange;

     OldChatComponentPresenter(OldChatContract.View view) {
         this.view = view;
         if (view != null) {
             view.setPresenter(this);
         }
     }

     @Override
     public void destroy() {
         // The view is cleared, so any emission still queued on the main thread finds it null and
         // is dropped.
         view = null;
         LPRxUtils.unSubscribe(this.subscriptionOfMessageChange);
         LPRxUtils.unSubscribe(this.subscriptionOfSeekMessageChange);
         chatVM = null;
     }

     @Override
     public void disConnect() {
         LPRxUtils.unSubscribe(this.subscriptionOfMessageChange);
         LPRxUtils.unSubscribe(this.subscriptionOfSeekMessageChange);
         chatVM = null;
     }

     @Override
     public int getCount() {
         // Returns 0 while no view model is loaded, so the view shows an empty list instead of
         // reading a null ChatVM.
         return chatVM == null ? 0 : chatVM.getMessageCount();
     }

     @Override
     public IPBMsgModel getMessage(int position) {
         // Expects load to have been given a non-null ChatVM; valid positions run from 0 to
         // getCount() - 1.
         return chatVM.getMessage(position);
     }

     @Override
     public void load(ChatVM chatVM) {
         // A null argument stores null and makes no subscriptions, so getCount then reports 0.
         this.chatVM = chatVM;
         if (chatVM != null) {
             this.subscriptionOfMessageChange = chatVM
                 .getObservableOfNotifyDataChange()
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribeWith(new LPErrorPrintSubscriber<IPBMsgModel>() {
                     @Override
                     public void call(IPBMsgModel lpMessageModel) {
                         if (view != null) {
                             // Passes the index of the last message, so with 5 messages the view
                             // is told about position 4.
                             view.notifyDataChanged(getCount() - 1);
                         }
                     }
                 });

             this.subscriptionOfSeekMessageChange = chatVM
                 .getObservableOfNotifyListDataChange()
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribeWith(new LPErrorPrintSubscriber<List<IPBMsgModel>>() {
                     @Override
                     public void call(List<IPBMsgModel> modelList) {
                         if (view != null) {
                             // A list change can touch any position, so the whole view is
                             // refreshed instead of a single row.
                             view.notifyDataChanged();
                         }
                     }
                 });
         }
     }
 }
