/*
 * Passes courseware-list and page-change events from a document-list view model to a PPT fragment
 * listener, and works out the page limit for the current user. start() subscribes to the
 * document-list stream and the page-index stream, with both delivered on the Android main thread,
 * and stop() disposes them. For any user who is not a teacher or an assistant, including when no
 * current user is set, the maximum page follows the current page and is pushed to the listener.
 * For teachers and assistants, getMaxPage() reports Integer.MAX_VALUE. PPTIndex keeps the last
 * non-zero page seen on the page stream.
 */
package com.zenberix.pbvm.ppt.vm.impl;

import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * ppt的逻辑（课件列表、课件翻页）
 */
public class LPPPTViewModel extends PBBaseViewModel implements PPTVM {

    // 文档相关逻辑中介者
    private DocListVM mDocListViewModel;
    // ppt fragment
    private LPPPTFragmentInterface mListener;

    // 文件最大页数
    private int mMaxPage = 0;
    // 最近一次非零的课件页码
    private int PPTIndex = 0;

    private Disposable pptShowWaySubscription;
    /**
     * Kept so that stop() can dispose the streams that start() subscribes to.
     */
    private Disposable docListSubscription;
    private Disposable pageChangeSubscription;

    /**
     * The listener may be null, and every use of mListener below checks for null first.
     */
    public LPPPTViewModel(LPPPTFragmentInterface listener, PBSDKContext pbsdkContext, DocListVM docListViewModel) {
        super(pbsdkContext);
        this.mDocListViewModel = docListViewModel;
        mListener = listener;
    }

    @Override
    public void updatePageInfo(String containerInfo) {
    }

    /**
     * This getter has a side effect: for non-teacher and non-assistant users with a listener set,
     * it also moves mMaxPage to the current page and pushes it. For example, a page index of 5
     * sets mMaxPage to 5, calls setMaxPage(5) and returns 5.
     */
    @Override
    public int getCurrentPage() {
        // 非老师、助教时，最大页数跟随当前页
        if ((getPBSDKContext().getCurrentUser() == null ||
                (getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher
                        && getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant)) && mListener != null) {
            mMaxPage = mDocListViewModel.getDocPageIndex();
            mListener.setMaxPage(mMaxPage);
        }
        return mDocListViewModel.getDocPageIndex();
    }

    /**
     * For teachers and assistants, mMaxPage is overwritten with Integer.MAX_VALUE. For other
     * users, it returns the value last set by getCurrentPage() or the page stream, which starts at
     * 0.
     */
    @Override
    public int getMaxPage() {
        // 老师、助教不限制最大页数
        if (getPBSDKContext().getCurrentUser() != null &&
                (getPBSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher
                        || getPBSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant)){
            mMaxPage = Integer.MAX_VALUE;
        }
        return mMaxPage;
    }

    @Override
    public int getPPTIndex() {
        return PPTIndex;
    }

    @Override
    public void start() {
        // Each new document list is handed to the fragment on the main thread. It is dropped if no
        // listener is set.
        docListSubscription = mDocListViewModel.getObservableOfDocListChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<LPDocListViewModel.DocModel>>() {
            @Override
            public void accept(List<LPDocListViewModel.DocModel> docModels) {
                if (mListener != null){
                    mListener.setDocList(docModels);
                }
            }
        });
        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer s) {
                if (mListener != null){
                    // The fragment always gets the new page. Students also get a new maximum page
                    // equal to it.
                    mListener.updatePage(s, false);
                    if (getPBSDKContext().getCurrentUser() == null
                            || (getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher
                            && getPBSDKContext().getCurrentUser().type != LPConstants.LPUserType.Assistant)) {
                        mMaxPage = s;
                        mListener.setMaxPage(mMaxPage);
                    }
                }
                // A page of 0 leaves PPTIndex unchanged. For example, pages 3 then 0 leave
                // PPTIndex at 3.
                if (s != 0) {
                    PPTIndex = s;
                }
            }
        });
    }

    @Override
    public void stop() {
        LPRxUtils.unSubscribe(docListSubscription);
        LPRxUtils.unSubscribe(pptShowWaySubscription);
        LPRxUtils.unSubscribe(pageChangeSubscription);
    }

    @Override
    public void destroy() {

    }
}
