/*
 * Keeps the room's document list in step with the room server and exposes it to callers. Add,
 * delete and full-list events from the room server arrive on io threads and are applied to a
 * synchronized list of document models. They are then passed to an LPDocHandler that holds the
 * same doc list and page index holders read by the getters, and republished through subjects that
 * the public getters flatten into single items. Add and delete requests go straight to the room
 * server, and their outcome returns through those same event streams. destroy stops the handler,
 * disposes every subscription and completes the subjects.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.ProgressListener2;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.models.LPWareHouseFileTransferModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.viewmodels.DocListVM;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.BackpressureStrategy;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every stream is wired in the constructor, so an instance is live from construction until
 * destroy.
 */
public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    /**
     * Holder of the doc list shown to callers; the same object is handed to LPDocHandler, and
     * getDocList and getObservableOfDocListChanged read it.
     */
    private LPSubscribeObject<List<DocModel>> mDocList;
    /**
     * Current page index holder, also shared with LPDocHandler; getDocPageIndex clamps it to zero
     * or above.
     */
    private LPSubscribeObject<Integer> docPageIndex;

    /**
     * Receives every add, delete, full-list, clear and page-change event after the local list has
     * been updated.
     */
    private LPDocHandler mDocHandler;
    private Disposable docAddSubscription;
    private Disposable docDelSubscription;
    private Disposable docAllSubscription;
    private Disposable docClearSubscription;
    private Disposable pageChangeSubscription;

    /**
     * These subjects relay server batches to the public getters only after documentModelList has
     * been updated, so a subscriber that reads getDocumentList sees the change.
     */
    private PublishSubject<List<LPResRoomDocAddModel>> publishSubjectOfDocAdd;
    private PublishSubject<List<LPResRoomDocDelModel>> publishSubjectOfDocDel;
    private PublishSubject<LPResRoomDocAllModel> publishSubjectOfDocAll;

    /**
     * Raw document models as sent by the server; replaced by a synchronized list in
     * initDocObservables.
     */
    private List<LPDocumentModel> documentModelList;

    public LPDocListViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);

        mDocList = new LPSubscribeObject<>(new ArrayList<DocModel>());
        docPageIndex = new LPSubscribeObject<>(0);
        documentModelList = new ArrayList<>();

        // Built before initDocObservables because every subscriber callback there calls
        // mDocHandler.
        mDocHandler = new LPDocHandler(LPSDKContext, mDocList, docPageIndex);

        initDocObservables();

        pageChangeSubscription = createPageChangeObservable();

        // Issued last, so the doc-all subscription already exists when the server answers with the
        // full list.
        getLPSDKContext().getRoomServer().requestDocAll();
    }

    private void initDocObservables() {
        publishSubjectOfDocAdd = PublishSubject.create();
        publishSubjectOfDocDel = PublishSubject.create();
        publishSubjectOfDocAll = PublishSubject.create();
        // Single calls such as add, clear and addAll lock on the list itself; iteration must still
        // be wrapped in synchronized on the list, as the delete handler does.
        documentModelList = Collections.synchronizedList(new ArrayList<LPDocumentModel>());

        Flowable docAddFlowable = getLPSDKContext().getRoomServer().getObservableOfDocAdd().subscribeOn(Schedulers.io());
        // buffer emits a list every 300 ms even when nothing arrived, so five adds within one
        // window become one list of five, and an idle window yields an empty list that the filter
        // drops.
        docAddSubscription = (Disposable) docAddFlowable.buffer(300L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<List<LPResRoomDocAddModel>>() {
                    @Override
                    public boolean test(List<LPResRoomDocAddModel> lpResRoomDocAddModels) throws Exception {
                        return lpResRoomDocAddModels != null && lpResRoomDocAddModels.size() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<LPResRoomDocAddModel>>() {
                    @Override
                    public void call(List<LPResRoomDocAddModel> lpResRoomDocAddModels) {
                        // The local list is updated before the handler and subject are notified,
                        // so downstream readers see the new documents.
                        for (LPResRoomDocAddModel lpResRoomDocAddModel : lpResRoomDocAddModels) {
                            documentModelList.add(lpResRoomDocAddModel.doc);
                        }
                        mDocHandler.sendMessageDocAdd(lpResRoomDocAddModels);
                        publishSubjectOfDocAdd.onNext(lpResRoomDocAddModels);
                    }
                });

        Flowable docDelFlowable = getLPSDKContext().getRoomServer().getObservableOfDocDel().subscribeOn(Schedulers.io());
        // Deletes are batched the same way as adds, 300 ms windows with empty windows filtered
        // out.
        docDelSubscription = (Disposable) docDelFlowable.buffer(300L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<List<LPResRoomDocDelModel>>() {
                    @Override
                    public boolean test(List<LPResRoomDocDelModel> lpResRoomDocDelModels) throws Exception {
                        return lpResRoomDocDelModels != null && lpResRoomDocDelModels.size() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<LPResRoomDocDelModel>>() {
                    @Override
                    public void call(List<LPResRoomDocDelModel> lpResRoomDocDelModels) {
                        for (LPResRoomDocDelModel lpResRoomDocDelModel : lpResRoomDocDelModels) {
                            // The lock is held while iterating, as a synchronized list requires,
                            // so a concurrent add or clear cannot change the list mid-scan.
                            synchronized (documentModelList) {
                                for (LPDocumentModel lpDocumentModel : documentModelList) {
                                    if (lpDocumentModel.id.equals(lpResRoomDocDelModel.docId)) {
                                        documentModelList.remove(lpDocumentModel);
                                        // Only the first model with a matching id is removed;
                                        // leaving the loop right after remove also keeps the
                                        // for-each iterator from being advanced over a modified
                                        // list, which would throw ConcurrentModificationException.
                                        break;
                                    }
                                }
                            }
                        }
                        mDocHandler.sendMessageDocDel(lpResRoomDocDelModels);
                        publishSubjectOfDocDel.onNext(lpResRoomDocDelModels);
                    }
                });

        // Full-list events are neither buffered nor moved to another scheduler; each one replaces
        // the whole local list.
        docAllSubscription = getLPSDKContext().getRoomServer().getObservableOfDocAll().subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomDocAllModel>() {
            @Override
            public void call(LPResRoomDocAllModel lpResRoomDocAllModel) {
                // clear and addAll are two separate locked calls, so a reader in between can
                // briefly see an empty list.
                documentModelList.clear();
                documentModelList.addAll(lpResRoomDocAllModel.docList);
                mDocHandler.sendMessageDocAll(lpResRoomDocAllModel);
                publishSubjectOfDocAll.onNext(lpResRoomDocAllModel);
            }
        });

        // A mock clear-cache event from the global view model only notifies the handler;
        // documentModelList is left as it is.
        docClearSubscription = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache().subscribe(new Consumer<LPMockClearCacheModel>() {
            @Override
            public void accept(LPMockClearCacheModel lpMockClearCacheModel) throws Exception {
                mDocHandler.sendMessageDocClear();
            }
        });
    }

    @Override
    public void addDocument(String docId, String ext, String docName, int docWidth, int docHeight, String docUrl, int totalPages, boolean isDynamicPPT) {
        LPDocumentModel lPDocumentModel = new LPDocumentModel();
        // String.valueOf on a String returns it unchanged, or the text "null" when docId is null.
        lPDocumentModel.number = String.valueOf(docId);
        lPDocumentModel.ext = ext;
        lPDocumentModel.name = docName;
        lPDocumentModel.pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        lPDocumentModel.pageInfoModel.width = docWidth;
        lPDocumentModel.pageInfoModel.height = docHeight;
        lPDocumentModel.pageInfoModel.totalPages = totalPages;
        // Both urlPrefix and url are set to the same docUrl.
        lPDocumentModel.pageInfoModel.urlPrefix = docUrl;
        lPDocumentModel.pageInfoModel.isDoc = isDynamicPPT;
        lPDocumentModel.pageInfoModel.url = docUrl;
        getLPSDKContext().getRoomServer().requestDocAdd(lPDocumentModel);
    }

    @Override
    public void addPictureDocument(String docId, String ext, String docName, int docWidth, int docHeight, String docUrl) {
        LPDocumentModel lPDocumentModel = new LPDocumentModel();
        lPDocumentModel.number = String.valueOf(docId);
        lPDocumentModel.ext = ext;
        lPDocumentModel.name = docName;
        lPDocumentModel.pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        lPDocumentModel.pageInfoModel.width = docWidth;
        lPDocumentModel.pageInfoModel.height = docHeight;
        lPDocumentModel.pageInfoModel.totalPages = 1;
        lPDocumentModel.pageInfoModel.urlPrefix = docUrl;
        lPDocumentModel.pageInfoModel.isDoc = false;
        lPDocumentModel.pageInfoModel.url = docUrl;
        getLPSDKContext().getRoomServer().requestDocAdd(lPDocumentModel);
    }

    @Override
    public Disposable createPageChangeObservable() {
        return getLPSDKContext().getRoomServer().getObservableOfPageChange()
                .observeOn(Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomPageChangeModel>() {
                    @Override
                    public void call(LPResRoomPageChangeModel lpResRoomPageChangeModel) {
                        mDocHandler.sendMessagePageChanged(lpResRoomPageChangeModel);
                        LPLogger.d("pageChange doc_id" + lpResRoomPageChangeModel.docId + " page:" + lpResRoomPageChangeModel.page);
                    }
                });
    }

    @Override
    public void deleteDocument(String docId) {
        getLPSDKContext().getRoomServer().requestDocDel(docId);
    }

    @Override
    public void destroy() {
        mDocHandler.destroy();

        LPRxUtils.unSubscribe(docAddSubscription);
        LPRxUtils.unSubscribe(docDelSubscription);
        LPRxUtils.unSubscribe(docAllSubscription);
        LPRxUtils.unSubscribe(docClearSubscription);
        LPRxUtils.unSubscribe(pageChangeSubscription);

        publishSubjectOfDocAdd.onComplete();
        publishSubjectOfDocDel.onComplete();
        publishSubjectOfDocAll.onComplete();
    }

    @Override
    public List<DocModel> getDocList() {
        return mDocList.getParameter();
    }

    @Override
    public int getDocPageIndex() {
        // A negative stored index such as -1 is reported as 0.
        return Math.max(0, docPageIndex.getParameter());
    }

    @Override
    public List<LPDocumentModel> getDocumentList() {
        // Returns the live synchronized list itself, so callers that iterate it should synchronize
        // on it.
        return documentModelList;
    }

    @Override
    public Flowable<LPDocumentModel> getObservableOfDocAdd() {
        // PublishSubject delivers only batches that arrive after subscribing; BUFFER queues items
        // for slow subscribers instead of dropping them.
        return publishSubjectOfDocAdd
                .toFlowable(BackpressureStrategy.BUFFER)
                .flatMap(new Function<List<LPResRoomDocAddModel>, Publisher<LPResRoomDocAddModel>>() {
                    @Override
                    public Publisher<LPResRoomDocAddModel> apply(List<LPResRoomDocAddModel> lpResRoomDocAddModels) throws Exception {
                        return Flowable.fromIterable(lpResRoomDocAddModels);
                    }
                })
                .map(new Function<LPResRoomDocAddModel, LPDocumentModel>() {
                    @Override
                    public LPDocumentModel apply(LPResRoomDocAddModel lpResRoomDocAddModel) throws Exception {
                        return lpResRoomDocAddModel.doc;
                    }
                });
    }

    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        return null;
    }

    @Override
    public Observable<String> getObservableOfDocDelete() {
        // Like the add stream, each delete batch is flattened, and only the deleted document ids
        // are emitted.
        return publishSubjectOfDocDel
                .flatMap(new Function<List<LPResRoomDocDelModel>, ObservableSource<LPResRoomDocDelModel>>() {
                    @Override
                    public ObservableSource<LPResRoomDocDelModel> apply(List<LPResRoomDocDelModel> lpResRoomDocDelModels) throws Exception {
                        return Observable.fromIterable(lpResRoomDocDelModels);
                    }
                })
                .map(new Function<LPResRoomDocDelModel, String>() {
                    @Override
                    public String apply(LPResRoomDocDelModel lpResRoomDocDelModel) throws Exception {
                        return lpResRoomDocDelModel.docId;
                    }
                });
    }

    @Override
    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return mDocList.newObservableOfParameterChanged();
    }

    @Override
    public Observable<Integer> getObservableOfDocPageIndex() {
        return docPageIndex.newObservableOfParameterChanged();
    }

    public LPDocumentModel transferFileToDocument(LPWareHouseFileTransferModel lpWareHouseFileModel) {
        // Copies a warehouse file record into a document model; nothing is sent to the server
        // here.
        LPDocumentModel lpDocumentModel = new LPDocumentModel();
        lpDocumentModel.name = lpWareHouseFileModel.name;
        lpDocumentModel.number = lpWareHouseFileModel.fid;
        lpDocumentModel.ext = lpWareHouseFileModel.filetype;
        lpDocumentModel.pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
        lpDocumentModel.pageInfoModel.url = lpWareHouseFileModel.url;
        lpDocumentModel.pageInfoModel.urlPrefix = lpWareHouseFileModel.url_prefix;
        lpDocumentModel.pageInfoModel.isDoc = lpWareHouseFileModel.is_doc;
        // The three numbers are parsed in order, so if width is "800" but height is "abc", width
        // is set while height and totalPages keep their default values.
        try {
            lpDocumentModel.pageInfoModel.width = Integer.parseInt(lpWareHouseFileModel.width);
            lpDocumentModel.pageInfoModel.height = Integer.parseInt(lpWareHouseFileModel.height);
            lpDocumentModel.pageInfoModel.totalPages = Integer.parseInt(lpWareHouseFileModel.total_pages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lpDocumentModel;
    }

    @Override
    public Observable<Boolean> uploadImageToPPT(String imagePath) {
        return uploadImage(imagePath).map(new Function<LPUploadDocModel, Boolean>() {
            @Override
            public Boolean apply(LPUploadDocModel lpUploadDocModel) throws Exception {
                // A missing result, a fileId of -1 or an empty url counts as a failed upload and
                // yields false without adding anything.
                if (lpUploadDocModel == null || lpUploadDocModel.fileId == -1 || TextUtils.isEmpty(lpUploadDocModel.url)) {
                    return false;
                }
                addPictureDocument(String.valueOf(lpUploadDocModel.fileId),
                        lpUploadDocModel.fext,
                        lpUploadDocModel.name,
                        lpUploadDocModel.width,
                        lpUploadDocModel.height,
                        lpUploadDocModel.url);
                // true means the add request was sent, not that the room has confirmed it;
                // confirmation arrives through the doc-add stream.
                return true;
            }
        });
    }

    @Override
    public Observable<LPUploadDocModel> uploadImage(String imagePath) {
        // The room token from the context authorizes the upload on the web server.
        return getLPSDKContext().getWebServer().requestUploadImage(getLPSDKContext().getRoomToken(), imagePath);
    }

    @Override
    public void uploadImageWithProgress(String imagePath, Object tag, ProgressListener2 listener) {
        getLPSDKContext().getWebServer().requestUploadImageWithProgress(getLPSDKContext().getRoomToken(), imagePath, tag, listener);
    }

    @Override
    public void uploadImageWithProgress(String imagePath, long systemTime, Object tag, ProgressListener2 listener) {
        getLPSDKContext().getWebServer().requestUploadImageWithProgress(getLPSDKContext().getRoomToken(), imagePath, systemTime, tag, listener);
    }

    /**
     * Plain holder with public fields, the element type of the list kept in mDocList.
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
