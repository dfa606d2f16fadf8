/*
 * Connects a document list view model to a PPT fragment listener. start subscribes to document
 * list changes and page index changes on the Android main thread and forwards them to the
 * listener; stop disposes those subscriptions. Page changes are sent to the room server only for
 * the teacher or an online assistant. getMaxPage returns Integer.MAX_VALUE for teachers and
 * assistants; for other users it returns the page index last synced from the document view model.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.util.Log;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.PPTVM;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {

    /**
     * For users other than the teacher or an assistant, updated from the page stream and from
     * getCurrentPage.
     */
    private int mMaxPage = 0;
    /**
     * Last non-zero page seen on the page stream; a page of 0 leaves it unchanged.
     */
    private int PPTIndex = 0; //当前的PPTIndex

    private PPTVM.LPPPTFragmentInterface mListener;
    private DocListVM mDocListViewModel;

    private Disposable docListSubscription;
    private Disposable pptShowWaySubscription;
    private Disposable pageChangeSubscription;

    public LPPPTViewModel(PPTVM.LPPPTFragmentInterface listener,
                          LPSDKContext lpApplicationImpl, DocListVM docListViewModel) {
        super(lpApplicationImpl);
        mDocListViewModel = docListViewModel;
        mListener = listener;
    }

    @Override
    public void changePage(String docId, int page) {
        // Without a current user, no page change is sent.
        if (getLPSDKContext().getCurrentUser() == null) {
            return;
        }

        //只有老师或在线的助教可以翻页
        if (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher
                || (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant
                && getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online)) {
            Log.i("lpptViewpage_chage_trigger", "dockID:" + docId + "   page:" + String.valueOf(page));
            // Only sends the request; the listener updates when the new index comes back through
            // the page stream subscribed in start.
            getLPSDKContext().getRoomServer().requestPageChange(docId, page);
        }
    }

    @Override
    public void updatePageInfo(String pic) {
    }

    @Override
    public void start() {
        // Each call to start replaces the stored disposables, so a call to stop is needed before
        // start is called again.
        docListSubscription =
                mDocListViewModel.getObservableOfDocListChanged().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                        new Consumer<List<LPDocListViewModel.DocModel>>() {
                            @Override
                            public void accept(List<LPDocListViewModel.DocModel> docModels) {
                                if (mListener != null) {
                                    mListener.setDocList(docModels);
                                }
                            }
                        });

        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer page) {
                        if (mListener != null) {
                            mListener.updatePage(page, false);  //更新ppt
                            // Because && binds tighter than ||, this means no current user, or a
                            // user who is neither teacher nor assistant; for those the broadcast
                            // page also becomes the max, so page 5 gives setMaxPage(5).
                            if (getLPSDKContext().getCurrentUser() == null
                                    || getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher
                                    && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant) {
                                mMaxPage = page;
                                mListener.setMaxPage(page);
                            }
                        }

                        if (page != 0)  //更新ppt当前页码
                        {
                            PPTIndex = page;
                        }
                    }
                });
    }

    @Override
    public void stop() {

        // Disposes the subscriptions made in start; the listener and the fields keep their values.
        LPRxUtils.unSubscribe(docListSubscription);
        LPRxUtils.unSubscribe(pptShowWaySubscription);
        LPRxUtils.unSubscribe(pageChangeSubscription);
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getCurrentPage() {
        //非老师、助教时同步最大页码
        if ((getLPSDKContext().getCurrentUser() == null
                || (getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher)
                && (getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant))
                && mListener != null) {
            // Same role test as on the page stream, and it also requires a listener; reading the
            // current page re-syncs the max page for such users.
            mMaxPage = mDocListViewModel.getDocPageIndex();
            mListener.setMaxPage(mMaxPage);
        }
        return mDocListViewModel.getDocPageIndex();
    }

    @Override
    public int getMaxPage() {
        if (getLPSDKContext().getCurrentUser() != null
                && (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher
                || getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant)) {
            // Teachers and assistants are given no page limit.
            mMaxPage = Integer.MAX_VALUE;
        }
        return mMaxPage;
    }

    @Override
    public int getPPTIndex() {
        return PPTIndex;
    }
}
