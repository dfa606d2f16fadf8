/*
 * Doc signals are posted from any thread through the sendMessage methods and handled in order on
 * the main looper, so documents, currentDocId and currentPage change only there. Each add, delete,
 * full list or clear rebuilds the flattened pages, publishes them through docList, then publishes
 * the shown page's flat index through docPageIndex; a page change republishes only the index.
 * destroy drops pending messages.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.utils.LPSubscribeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the room's documents as one list of pages (a DocModel per page, in document order) and the
 * index of the page shown, on the main thread. Doc signals from the room server arrive here as
 * messages.
 */
class LPDocHandler extends Handler {

    /**
     * Message codes for handleMessage; each sendMessage method pairs one of them with its payload
     * in msg.obj.
     */
    private static final int MSG_DOC_ADD = 1;
    private static final int MSG_DOC_DEL = 2;
    private static final int MSG_DOC_ALL = 3;
    private static final int MSG_DOC_CLEAR = 4;
    private static final int MSG_PAGE_CHANGED = 5;

    private final LPSDKContext sdkContext;
    private final LPSubscribeObject<List<LPDocListViewModel.DocModel>> docList;
    private final LPSubscribeObject<Integer> docPageIndex;
    private final List<LPDocumentModel> documents = new ArrayList<>();
    /**
     * The shown page, as a document id and a page within that document; indexOf turns this pair
     * into a flat index.
     */
    private String currentDocId;
    private int currentPage;

    LPDocHandler(LPSDKContext sdkContext, LPSubscribeObject<List<LPDocListViewModel.DocModel>> docList,
                 LPSubscribeObject<Integer> docPageIndex) {
        // Binding to the main looper makes handleMessage run on the main thread whichever thread
        // posts.
        super(Looper.getMainLooper());
        this.sdkContext = sdkContext;
        this.docList = docList;
        this.docPageIndex = docPageIndex;
    }

    void sendMessageDocAdd(List<LPResRoomDocAddModel> models) {
        obtainMessage(MSG_DOC_ADD, models).sendToTarget();
    }

    void sendMessageDocDel(List<LPResRoomDocDelModel> models) {
        obtainMessage(MSG_DOC_DEL, models).sendToTarget();
    }

    void sendMessageDocAll(LPResRoomDocAllModel model) {
        obtainMessage(MSG_DOC_ALL, model).sendToTarget();
    }

    void sendMessageDocClear() {
        obtainMessage(MSG_DOC_CLEAR).sendToTarget();
    }

    void sendMessagePageChanged(LPResRoomPageChangeModel model) {
        obtainMessage(MSG_PAGE_CHANGED, model).sendToTarget();
    }

    void destroy() {
        // A null token removes every pending message of this handler, so doc signals queued before
        // destroy are never handled.
        removeCallbacksAndMessages(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DOC_ADD:
                for (LPResRoomDocAddModel model : (List<LPResRoomDocAddModel>) msg.obj) {
                    // contains uses LPDocumentModel's equals. Null docs and docs already listed
                    // are skipped, so a repeated add keeps one entry.
                    if (model.doc != null && !documents.contains(model.doc)) {
                        documents.add(model.doc);
                    }
                }
                break;
            case MSG_DOC_DEL:
                for (LPResRoomDocDelModel model : (List<LPResRoomDocDelModel>) msg.obj) {
                    // Only the first document with a matching id is removed, then the inner loop
                    // stops; an unknown id changes nothing.
                    for (int i = 0; i < documents.size(); i++) {
                        if (documents.get(i).id != null && documents.get(i).id.equals(model.docId)) {
                            documents.remove(i);
                            break;
                        }
                    }
                }
                break;
            case MSG_DOC_ALL:
                LPResRoomDocAllModel all = (LPResRoomDocAllModel) msg.obj;
                // A full list replaces everything and also sets the shown document and page.
                documents.clear();
                if (all.docList != null) {
                    documents.addAll(all.docList);
                }
                currentDocId = all.docId;
                currentPage = all.page;
                break;
            case MSG_DOC_CLEAR:
                documents.clear();
                currentDocId = null;
                currentPage = 0;
                break;
            case MSG_PAGE_CHANGED:
                LPResRoomPageChangeModel change = (LPResRoomPageChangeModel) msg.obj;
                currentDocId = change.docId;
                currentPage = change.page;
                // Only the index changes here, so the pages are rebuilt just to look it up and are
                // not republished. return skips the shared publish below.
                docPageIndex.setParameter(indexOf(buildPages(), currentDocId, currentPage));
                return;
            default:
                return;
        }
        // Shared tail for add, delete, full list and clear: publish the new pages, then the shown
        // page's flat index within them.
        List<LPDocListViewModel.DocModel> pages = buildPages();
        docList.setParameter(pages);
        docPageIndex.setParameter(indexOf(pages, currentDocId, currentPage));
    }

    /**
     * Linear search for the entry of docId and page. With doc A (3 pages) followed by B, B's page
     * 1 gives index 4. A missing document or page, or a null docId, falls back to 0.
     */
    private static int indexOf(List<LPDocListViewModel.DocModel> pages, String docId, int page) {
        for (LPDocListViewModel.DocModel model : pages) {
            if (model.docId != null && model.docId.equals(docId) && model.page == page) {
                return model.index;
            }
        }
        return 0;
    }

    /**
     * One entry per page: a document's page list when it has one, else its first page url and the
     * url prefix with the page number for the rest.
     */
    private List<LPDocListViewModel.DocModel> buildPages() {
        List<LPDocListViewModel.DocModel> pages = new ArrayList<>();
        for (LPDocumentModel doc : documents) {
            LPDocumentModel.LPDocPageInfoModel info = doc.pageInfoModel;
            // Page count is the page list's length if there is one, else the info's total pages
            // but at least 1, else 1 with no url. For example, totalPages 0 still gives one page.
            int total = doc.pageList != null ? doc.pageList.length : info == null ? 1 : Math.max(1, info.totalPages);
            for (int page = 0; page < total; page++) {
                LPDocListViewModel.DocModel model = new LPDocListViewModel.DocModel();
                model.docId = doc.id;
                model.number = doc.number;
                model.name = doc.name;
                model.page = page;
                model.index = pages.size();
                if (doc.pageList != null) {
                    model.url = doc.pageList[page].url;
                    model.width = doc.pageList[page].width;
                    model.height = doc.pageList[page].height;
                } else if (info != null) {
                    // Page 0 uses info.url; later pages use the prefix plus "_", the page and
                    // ".png". Prefix "p" at page 2 gives "p_2.png".
                    model.url = page == 0 ? info.url : info.urlPrefix + "_" + page + ".png";
                    model.width = info.width;
                    model.height = info.height;
                }
                pages.add(model);
            }
        }
        return pages;
    }
}
