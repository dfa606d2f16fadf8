/*
 * Implements the room event interface on top of a mock websocket server: each getter turns one
 * incoming event name into a typed RxJava stream, built on the first call and kept in a field so
 * every later caller gets the same instance. Flowable streams buffer without bound when
 * subscribers fall behind, while the survey, quick stats and document attach, detach and library
 * list streams are plain Observables with no backpressure. Some chains move delivery to the
 * Android main thread, and media change and page change add timing operators. release() drops
 * three of the cached streams so the next getter call rebuilds them.
 */
package com.zenberix.pbvm.room;

import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.LPMockWSServer;
import com.zenberix.pbvm.models.LPMediaModel;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomDocAddModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.LPResRoomDocAttachModel;
import com.zenberix.pbvm.models.LPResRoomDocDelModel;
import com.zenberix.pbvm.models.LPResRoomDocDetachModel;
import com.zenberix.pbvm.models.LPResRoomDocLibraryListModel;
import com.zenberix.pbvm.models.LPResRoomPageChangeModel;
import com.zenberix.pbvm.models.LPResRoomShapeDelModel;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.PBJsonModel;
import com.zenberix.pbvm.models.PBMessageListModel;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.pbvm.utils.LPWSResponseBackPressureOnSubscribe;
import com.zenberix.pbvm.utils.LPWSResponseOnSubscribe;
import com.zenberix.sae.SAEngine;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class PBRoomServer extends LPMockWSServer implements IRoomServer {

    /**
     * Each cached stream stays null until its getter first runs; release() resets only the quick
     * stats and two message fields, so the rest last as long as this object.
     */
    private Observable<PBJsonModel> observableOfsurvey;
    private Flowable<LPMediaModel> observableOfMedia;
    private Flowable<LPMediaModel> observableOfMediaRepublish;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeAdd;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeLaser;
    private Flowable<LPResRoomShapeMultipleModel> observableOfShapeUpdate;

    private Flowable<LPResRoomShapeMultipleModel> observableOfShapeAll;
    private Flowable<LPResRoomShapeDelModel> observableOfShapeDel;

    private Flowable<LPResRoomPageChangeModel> observableOfPageChange;

    private Flowable<LPResRoomDocAllModel> observableOfDocAll;
    private Flowable<LPResRoomDocDelModel> observableOfDocDel;
    private Flowable<LPResRoomDocAddModel> observableOfDocAdd;

    private Flowable<PBMessageModel> observableOfReceiveMessage;
    private Flowable<PBMessageListModel> observableOfReceiveListMessage;
    private Observable<PBQuickStatsUpdateModel> observableOfQuickStatsUpdate;


    private Flowable<LPMockClearCacheModel> observableOfMockClearCache;


    /**
     * These three have no counterpart in the interface, so callers must hold a PBRoomServer rather
     * than an IRoomServer to reach them.
     */
    private Observable<LPResRoomDocAttachModel> observableOfDocAttach;
    private Observable<LPResRoomDocDetachModel> observableOfDocDetach;
    private Observable<LPResRoomDocLibraryListModel> observableOfDocLibraryList;

    /**
     * Event keys handed to the response subscribers; each getter listens on exactly one of them,
     * together with the model class the payload is read into.
     */
    private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";
    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";

    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";

    /**
     * The receive streams are keyed on these send-named events, so renaming them would silently
     * stop chat delivery.
     */
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_send";

    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE_LIST = "message_send_list";

    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
    private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";


    /**
     * Used only by the three Observable-only document getters near the end of the class.
     */
    private static final String LP_ROOM_SERVER_DOC_ATTACH_RES = "doc_attach_res";
    private static final String LP_ROOM_SERVER_DOC_DETACH_RES = "doc_detach_res";
    private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES = "doc_library_list_res";

    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update";

    /**
     * The survey stream is keyed on this general broadcast name rather than a survey-specific one.
     */
    private static final String LP_ROOM_SERVER_BROAD_CAST_RECEIVE = "broadcast_receive";

    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST = "media_publish";
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST = "media_republish";

    // Mock
    private static final String LP_ROOM_SERVER_MOCK_CLEAR_CACHE = "mock_clear_cache";


    /**
     * The engine is only passed to the base class; this class keeps no reference of its own.
     */
    public PBRoomServer(SAEngine engine) {
        super(engine);
    }


    @Override
    public Flowable<LPMediaModel> getObservableOfMedia() {
        // Lazy creation: the first call builds the stream and stores it, and later calls return
        // that same object.
        if (observableOfMedia == null) {
            // BUFFER keeps every undelivered item in an unbounded queue, so a slow subscriber
            // costs memory rather than dropping media events.
            observableOfMedia = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfMedia;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMediaChange() {
        // Not cached: each call builds a new chain over the two cached media streams. Only
        // teacher-type users pass the filter, then debounce waits for 200 ms of quiet and emits
        // just the latest item, e.g. a publish at 0 ms and a republish at 150 ms yield only the
        // republish, at about 350 ms, delivered on the main thread.
        return getObservableOfMedia()
                .mergeWith(getObservableOfMediaRepublish())
                .filter(model -> model.getUser().getType() == LPConstants.LPUserType.Teacher)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublish() {
        // Same lazy pattern as the publish stream; both feed the merged media change stream.
        if (observableOfMediaRepublish == null) {
            observableOfMediaRepublish = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST), BackpressureStrategy.BUFFER);
        }
        return observableOfMediaRepublish;
    }


    @Override
    public Observable<PBJsonModel> getObservableOfSurvey() {
        if (observableOfsurvey == null) {
            // Observable.create has no backpressure strategy, so every survey payload is pushed on
            // as it arrives and then handed to the main thread.
            observableOfsurvey = Observable.create(new LPWSResponseOnSubscribe<>(this, PBJsonModel.class, LP_ROOM_SERVER_BROAD_CAST_RECEIVE))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfsurvey;
    }


    /**
     * Doc all, shape all, page change, both message streams and mock clear cache append
     * G(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()). Doc add, doc del, shape add, update, del, laser, media and republish do
     * not, so code written for one group should not assume it matches the other.
     */
    @Override
    public Flowable<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES), BackpressureStrategy.BUFFER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfDocAll;
    }

    @Override
    public Flowable<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            // With no observeOn, deletions reach subscribers on whatever thread the response
            // subscriber emits from.
            observableOfDocDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES), BackpressureStrategy.BUFFER);
        }
        return observableOfDocDel;
    }


    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            // Full shape lists are delivered on the main thread, unlike the incremental add,
            // update, delete and laser streams.
            observableOfShapeAll = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES), BackpressureStrategy.BUFFER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfShapeAll;
    }

    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            // Updates share LPResRoomShapeMultipleModel with shape-all, so one handler type can
            // consume both, though only shape-all switches threads.
            observableOfShapeUpdate = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeUpdate;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            // Single-shape adds and laser events share one model type but come from different
            // event keys.
            observableOfShapeAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeAdd;
    }

    @Override
    public Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeDel;
    }


    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER), BackpressureStrategy.BUFFER);
        }
        return observableOfShapeLaser;
    }


    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        // throttleLast emits only the newest page change in each 300 ms window: pages 2, 3 and 4
        // arriving within one window deliver just page 4, on the main thread.
        if (observableOfPageChange == null) {
            // h(300, ms) comes before G(...) here; swapping the two changes the chain that every
            // page-change subscriber shares.
            observableOfPageChange = Flowable.create(new LPWSResponseBackPressureOnSubscribe<LPResRoomPageChangeModel>(this, LPResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES), BackpressureStrategy.BUFFER).throttleLast(300, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfPageChange;
    }


    @Override
    public Observable<PBQuickStatsUpdateModel> getObservableQuickStatsUpdate() {
        if (observableOfQuickStatsUpdate == null) {
            // Plain Observable with main-thread delivery; release() nulls this field, so the next
            // call after it builds a new stream.
            observableOfQuickStatsUpdate = Observable.create(new LPWSResponseOnSubscribe<>(this, PBQuickStatsUpdateModel.class, LP_QUICK_STATS_UPDATE)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfQuickStatsUpdate;
    }

    @Override
    public Flowable<PBMessageListModel> getObservableOfReceiveListMessage() {
        if (observableOfReceiveListMessage == null) {
            // Reset by release() like the single-message stream, so both chat streams are rebuilt
            // together after a release.
            observableOfReceiveListMessage = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, PBMessageListModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE_LIST), BackpressureStrategy.BUFFER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfReceiveListMessage;
    }

    @Override
    public Flowable<PBMessageModel> getObservableOfReceiveMessage() {
        if (observableOfReceiveMessage == null) {
            // Single messages and message lists come from separate event keys, so a subscriber
            // wanting all chat must listen to both.
            observableOfReceiveMessage = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, PBMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE), BackpressureStrategy.BUFFER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfReceiveMessage;
    }

    @Override
    public Flowable<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            // Like doc delete, this stream has no observeOn and emits on the response subscriber's
            // thread.
            observableOfDocAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES), BackpressureStrategy.BUFFER);
        }
        return observableOfDocAdd;
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        if (observableOfMockClearCache == null) {
            // Listens for the mock server's clear-cache event and delivers it on the main thread.
            observableOfMockClearCache = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_CACHE), BackpressureStrategy.BUFFER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfMockClearCache;
    }

    @Override
    public void requestShapeAll(String doc_id, int page) {

    }

    /**
     * Observable-only and not part of IRoomServer; items are handed to the main thread.
     */
    public Observable<LPResRoomDocAttachModel> getObservableOfDocAttach() {
        if (observableOfDocAttach == null) {
            observableOfDocAttach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocAttachModel.class, LP_ROOM_SERVER_DOC_ATTACH_RES))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfDocAttach;
    }

    /**
     * Same pattern as the attach stream, keyed on the detach response.
     */
    public Observable<LPResRoomDocDetachModel> getObservableOfDocDetach() {
        if (observableOfDocDetach == null) {
            observableOfDocDetach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocDetachModel.class, LP_ROOM_SERVER_DOC_DETACH_RES))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfDocDetach;
    }

    /**
     * Same pattern again, keyed on the library list response.
     */
    public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (observableOfDocLibraryList == null) {
            observableOfDocLibraryList = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocLibraryListModel.class, LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return observableOfDocLibraryList;
    }

    @Override
    public void release() {
        // Only these three caches are dropped; existing subscribers keep their old chains, and
        // every other cached stream survives release unchanged.
        observableOfQuickStatsUpdate = null;
        observableOfReceiveMessage = null;
        observableOfReceiveListMessage = null;
    }
}
