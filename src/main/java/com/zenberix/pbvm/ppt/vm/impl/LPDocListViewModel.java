/*
 * Keeps the raw documents in a list and, after each change to them, rebuilds the flat page list
 * and recomputes the shown index, publishing both through LPSubscribeObject holders whose
 * observables views subscribe to. Five room-server streams drive it, all subscribed in the
 * constructor. A full list replaces the documents, an add appends one unless its id is known, a
 * delete removes one, a page change moves only the shown index, and a cache clear empties
 * everything. The shown page is stored as a document id plus a page within it, so its flat index
 * is derived again when pages are inserted or removed before it. destroy disposes all five
 * subscriptions.
 */
package com.zenberix.pbvm.ppt.vm.impl;

import android.text.TextUtils;

import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.LPDocumentModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.pbvm.utils.LPSubscribeObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * The room's documents as one list of pages (DocModel, one per page of each document, in the
 * order the documents came), and the index of the page shown, from the replayed doc_all_res,
 * doc_add, doc_del and page_change messages.
 */
public class LPDocListViewModel extends PBBaseViewModel implements DocListVM {
    private final LPSubscribeObject<List<DocModel>> docList = new LPSubscribeObject<>(new ArrayList<>());
    private final LPSubscribeObject<Integer> docPageIndex = new LPSubscribeObject<>(0);
    private final List<LPDocumentModel> documents = new ArrayList<>();
    /**
     * The shown page as a document id and a 0-based page within that document; indexOf turns these
     * into the flat index.
     */
    private String currentDocId;
    private int currentPage;
    private Disposable docAllSubscription;
    private Disposable docAddSubscription;
    private Disposable docDelSubscription;
    private Disposable pageChangeSubscription;
    private Disposable clearSubscription;

    public LPDocListViewModel(PBSDKContext pbsdkContext) {
        super(pbsdkContext);
        docAllSubscription = getPBSDKContext().getRoomServer().getObservableOfDocAll()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomDocAllModel>() {
                    @Override
                    public void call(LPResRoomDocAllModel model) {
                        // The full list replaces the documents; the shown page is kept when the
                        // message names no document.
                        documents.clear();
                        if (model.docList != null) {
                            documents.addAll(model.docList);
                        }
                        if (!TextUtils.isEmpty(model.docId)) {
                            currentDocId = model.docId;
                            currentPage = model.page;
                        }
                        publish();
                    }
                });
        docAddSubscription = getPBSDKContext().getRoomServer().getObservableOfDocAdd()
                .subscribeWith(new LPBackPressureBufferedSubscriber<com.zenberix.pbvm.models.LPResRoomDocAddModel>() {
                    @Override
                    public void call(com.zenberix.pbvm.models.LPResRoomDocAddModel model) {
                        if (model.doc == null) {
                            return;
                        }
                        // A document whose id is already present is ignored, so a repeated doc_add
                        // does not add its pages twice.
                        for (LPDocumentModel doc : documents) {
                            if (doc.id != null && doc.id.equals(model.doc.id)) {
                                return;
                            }
                        }
                        documents.add(model.doc);
                        publish();
                    }
                });
        docDelSubscription = getPBSDKContext().getRoomServer().getObservableOfDocDel()
                .subscribeWith(new LPBackPressureBufferedSubscriber<com.zenberix.pbvm.models.LPResRoomDocDelModel>() {
                    @Override
                    public void call(com.zenberix.pbvm.models.LPResRoomDocDelModel model) {
                        // Only the first document with that id is removed. The list is republished
                        // even when none matched, which also recomputes the index.
                        for (int i = 0; i < documents.size(); i++) {
                            if (documents.get(i).id != null && documents.get(i).id.equals(model.docId)) {
                                documents.remove(i);
                                break;
                            }
                        }
                        publish();
                    }
                });
        pageChangeSubscription = getPBSDKContext().getRoomServer().getObservableOfPageChange()
                .subscribeWith(new LPBackPressureBufferedSubscriber<com.zenberix.pbvm.models.LPResRoomPageChangeModel>() {
                    @Override
                    public void call(com.zenberix.pbvm.models.LPResRoomPageChangeModel model) {
                        currentDocId = model.docId;
                        currentPage = model.page;
                        // Only the index is published and the page list stays as it is. A page of
                        // a document not in the list maps to index 0.
                        docPageIndex.setParameter(indexOf(currentDocId, currentPage));
                    }
                });
        clearSubscription = getPBSDKContext().getRoomServer().getObservableOfMockClearCache()
                .subscribeWith(new LPBackPressureBufferedSubscriber<com.zenberix.pbvm.models.LPMockClearCacheModel>() {
                    @Override
                    public void call(com.zenberix.pbvm.models.LPMockClearCacheModel model) {
                        // Resets to the empty state, so an empty list and index 0 are published.
                        documents.clear();
                        currentDocId = null;
                        currentPage = 0;
                        publish();
                    }
                });
    }

    /**
     * Rebuilds the list from scratch, so the DocModel objects are new on every publish. The list
     * must be set before indexOf runs, because indexOf searches the published list.
     */
    private void publish() {
        List<DocModel> pages = new ArrayList<>();
        for (LPDocumentModel doc : documents) {
            // Page count is the length of pageList when it has entries, else
            // pageInfoModel.totalPages but at least 1, else 1. E.g. a document with 3 pageList
            // entries followed by one with totalPages 0 gives indexes 0, 1, 2 and 3.
            int count = doc.pageList != null && doc.pageList.length > 0 ? doc.pageList.length
                    : doc.pageInfoModel != null ? Math.max(1, doc.pageInfoModel.totalPages) : 1;
            for (int page = 0; page < count; page++) {
                DocModel model = new DocModel();
                model.docId = doc.id;
                model.number = doc.number;
                model.name = doc.name;
                model.page = page;
                // index is the page's position in the flat list, so docList.get(index) returns
                // this model.
                model.index = pages.size();
                if (doc.pageList != null && page < doc.pageList.length) {
                    model.url = doc.pageList[page].url;
                    model.width = doc.pageList[page].width;
                    model.height = doc.pageList[page].height;
                } else if (doc.pageInfoModel != null) {
                    model.url = doc.pageInfoModel.url;
                    model.width = doc.pageInfoModel.width;
                    model.height = doc.pageInfoModel.height;
                }
                pages.add(model);
            }
        }
        docList.setParameter(pages);
        docPageIndex.setParameter(indexOf(currentDocId, currentPage));
    }

    /**
     * Returns 0 when no page matches or docId is null, so an unknown page shows the first page.
     */
    private int indexOf(String docId, int page) {
        List<DocModel> pages = docList.getParameter();
        for (DocModel model : pages) {
            if (model.docId != null && model.docId.equals(docId) && model.page == page) {
                return model.index;
            }
        }
        return 0;
    }

    @Override
    public List<DocModel> getDocList() {
        return docList.getParameter();
    }

    @Override
    public int getDocPageIndex() {
        return Math.max(0, docPageIndex.getParameter());
    }

    @Override
    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return docList.newObservableOfParameterChanged();
    }

    @Override
    public Observable<Integer> getObservableOfDocPageIndex() {
        return docPageIndex.newObservableOfParameterChanged();
    }

    @Override
    public void destroy() {
        LPRxUtils.unSubscribe(docAllSubscription);
        LPRxUtils.unSubscribe(docAddSubscription);
        LPRxUtils.unSubscribe(docDelSubscription);
        LPRxUtils.unSubscribe(pageChangeSubscription);
        LPRxUtils.unSubscribe(clearSubscription);
    }

    /**
     * One page of a document.
     */
    public static class DocModel {
        public String docId;
        public int index;
        public int page;
        public String number;
        public String name;
        public String url;
        public int width;
        public int height;
    }
}
