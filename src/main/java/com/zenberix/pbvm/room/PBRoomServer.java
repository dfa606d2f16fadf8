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

import g.c.a_2;
import g.c.d_2;
import g.c.i_2;

import java.util.concurrent.TimeUnit;

/**
 * Each getter builds its stream on the first call and keeps it in a field. Later calls return that
 * same instance until something sets the field back to null. The string constant handed to each
 * response helper is the event key that stream listens for, so renaming a constant changes which
 * events reach it.
 */
public class PBRoomServer extends LPMockWSServer implements IRoomServer {

    private i_2<PBJsonModel> observableOfsurvey;
    private d_2<LPMediaModel> observableOfMedia;
    private d_2<LPMediaModel> observableOfMediaRepublish;
    private d_2<LPResRoomShapeSingleModel> observableOfShapeAdd;
    private d_2<LPResRoomShapeSingleModel> observableOfShapeLaser;
    private d_2<LPResRoomShapeMultipleModel> observableOfShapeUpdate;

    private d_2<LPResRoomShapeMultipleModel> observableOfShapeAll;
    private d_2<LPResRoomShapeDelModel> observableOfShapeDel;

    private d_2<LPResRoomPageChangeModel> observableOfPageChange;

    private d_2<LPResRoomDocAllModel> observableOfDocAll;
    private d_2<LPResRoomDocDelModel> observableOfDocDel;
    private d_2<LPResRoomDocAddModel> observableOfDocAdd;

    private d_2<PBMessageModel> observableOfReceiveMessage;
    private d_2<PBMessageListModel> observableOfReceiveListMessage;
    private i_2<PBQuickStatsUpdateModel> observableOfQuickStatsUpdate;


    private d_2<LPMockClearCacheModel> observableOfMockClearCache;


    private i_2<LPResRoomDocAttachModel> observableOfDocAttach;
    private i_2<LPResRoomDocDetachModel> observableOfDocDetach;
    private i_2<LPResRoomDocLibraryListModel> observableOfDocLibraryList;

    private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";
    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";

    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";

    /**
     * Incoming chat messages arrive under the key message_send, not a receive name. The list
     * variant below follows the same pattern.
     */
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_send";

    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE_LIST = "message_send_list";

    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
    private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";


    private static final String LP_ROOM_SERVER_DOC_ATTACH_RES = "doc_attach_res";
    private static final String LP_ROOM_SERVER_DOC_DETACH_RES = "doc_detach_res";
    private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES = "doc_library_list_res";

    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update";

    /**
     * This broadcast key feeds getObservableOfSurvey, not a stream named for broadcasts.
     */
    private static final String LP_ROOM_SERVER_BROAD_CAST_RECEIVE = "broadcast_receive";

    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST = "media_publish";
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST = "media_republish";

    // Mock
    private static final String LP_ROOM_SERVER_MOCK_CLEAR_CACHE = "mock_clear_cache";


    public PBRoomServer(SAEngine engine) {
        super(engine);
    }


    @Override
    public d_2<LPMediaModel> getObservableOfMedia() {
        // The helper is bound to this server. Only the first call creates it; every later call
        // shares it.
        if (observableOfMedia == null) {
            observableOfMedia = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST), a_2.BUFFER);
        }
        return observableOfMedia;
    }

    /**
     * This result is not cached. Each call builds a new chain on top of the two cached streams.
     * Every media model passing through must return a non-null getUser(), or the lambda throws a
     * NullPointerException inside the chain.
     */
    @Override
    public d_2<LPMediaModel> getObservableOfMediaChange() {
        return getObservableOfMedia()
                .F(getObservableOfMediaRepublish())
                .t(model -> model.getUser().getType() == LPConstants.LPUserType.Teacher)
                .X(200, TimeUnit.MILLISECONDS)
                .G(g.c.u.b.a_2.a());
    }

    @Override
    public d_2<LPMediaModel> getObservableOfMediaRepublish() {
        if (observableOfMediaRepublish == null) {
            observableOfMediaRepublish = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST), a_2.BUFFER);
        }
        return observableOfMediaRepublish;
    }


    @Override
    public i_2<PBJsonModel> getObservableOfSurvey() {
        if (observableOfsurvey == null) {
            observableOfsurvey = i_2.p(new LPWSResponseOnSubscribe<>(this, PBJsonModel.class, LP_ROOM_SERVER_BROAD_CAST_RECEIVE))
                    .a0(g.c.u.b.a_2.a());
        }
        return observableOfsurvey;
    }


    /**
     * Doc all, shape all, page change, both message streams and mock clear cache append
     * G(g.c.u.b.a_2.a()). Doc add, doc del, shape add, update, del, laser, media and republish do
     * not, so code written for one group should not assume it matches the other.
     */
    @Override
    public d_2<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES), a_2.BUFFER).G(g.c.u.b.a_2.a());
        }
        return observableOfDocAll;
    }

    @Override
    public d_2<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES), a_2.BUFFER);
        }
        return observableOfDocDel;
    }


    @Override
    public d_2<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES), a_2.BUFFER).G(g.c.u.b.a_2.a());
        }
        return observableOfShapeAll;
    }

    @Override
    public d_2<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE), a_2.BUFFER);
        }
        return observableOfShapeUpdate;
    }

    @Override
    public d_2<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD), a_2.BUFFER);
        }
        return observableOfShapeAdd;
    }

    @Override
    public d_2<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL), a_2.BUFFER);
        }
        return observableOfShapeDel;
    }


    @Override
    public d_2<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER), a_2.BUFFER);
        }
        return observableOfShapeLaser;
    }


    @Override
    public d_2<LPResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            // G(...) comes before h(300, ms) here; swapping the two changes the chain that every
            // page-change subscriber shares.
            observableOfPageChange = d_2.g(new LPWSResponseBackPressureOnSubscribe<LPResRoomPageChangeModel>(this, LPResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES), a_2.BUFFER).G(g.c.u.b.a_2.a()).h(300, TimeUnit.MILLISECONDS);
        }
        return observableOfPageChange;
    }


    @Override
    public i_2<PBQuickStatsUpdateModel> getObservableQuickStatsUpdate() {
        if (observableOfQuickStatsUpdate == null) {
            observableOfQuickStatsUpdate = i_2.p(new LPWSResponseOnSubscribe<>(this, PBQuickStatsUpdateModel.class, LP_QUICK_STATS_UPDATE)).a0(g.c.u.b.a_2.a());
        }
        return observableOfQuickStatsUpdate;
    }

    @Override
    public d_2<PBMessageListModel> getObservableOfReceiveListMessage() {
        if (observableOfReceiveListMessage == null) {
            observableOfReceiveListMessage = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, PBMessageListModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE_LIST), a_2.BUFFER).G(g.c.u.b.a_2.a());
        }
        return observableOfReceiveListMessage;
    }

    @Override
    public d_2<PBMessageModel> getObservableOfReceiveMessage() {
        if (observableOfReceiveMessage == null) {
            observableOfReceiveMessage = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, PBMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE), a_2.BUFFER).G(g.c.u.b.a_2.a());
        }
        return observableOfReceiveMessage;
    }

    @Override
    public d_2<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            observableOfDocAdd = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES), a_2.BUFFER);
        }
        return observableOfDocAdd;
    }

    @Override
    public d_2<LPMockClearCacheModel> getObservableOfMockClearCache() {
        if (observableOfMockClearCache == null) {
            observableOfMockClearCache = d_2.g(new LPWSResponseBackPressureOnSubscribe<>(this, LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_CACHE), a_2.BUFFER).G(g.c.u.b.a_2.a());
        }
        return observableOfMockClearCache;
    }

    @Override
    public void requestShapeAll(String doc_id, int page) {

    }

    /**
     * This getter and the two below are not part of IRoomServer. Only code holding a PBRoomServer
     * reference can reach them.
     */
    public i_2<LPResRoomDocAttachModel> getObservableOfDocAttach() {
        if (observableOfDocAttach == null) {
            observableOfDocAttach = i_2.p(new LPWSResponseOnSubscribe<>(this, LPResRoomDocAttachModel.class, LP_ROOM_SERVER_DOC_ATTACH_RES))
                    .a0(g.c.u.b.a_2.a());
        }
        return observableOfDocAttach;
    }

    public i_2<LPResRoomDocDetachModel> getObservableOfDocDetach() {
        if (observableOfDocDetach == null) {
            observableOfDocDetach = i_2.p(new LPWSResponseOnSubscribe<>(this, LPResRoomDocDetachModel.class, LP_ROOM_SERVER_DOC_DETACH_RES))
                    .a0(g.c.u.b.a_2.a());
        }
        return observableOfDocDetach;
    }

    public i_2<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (observableOfDocLibraryList == null) {
            observableOfDocLibraryList = i_2.p(new LPWSResponseOnSubscribe<>(this, LPResRoomDocLibraryListModel.class, LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES))
                    .a0(g.c.u.b.a_2.a());
        }
        return observableOfDocLibraryList;
    }

    /**
     * Only these three caches are cleared. The next call to their getters builds a fresh helper
     * and stream. Every other field keeps its instance, so those getters still return the streams
     * built before release.
     */
    @Override
    public void release() {
        observableOfQuickStatsUpdate = null;
        observableOfReceiveMessage = null;
        observableOfReceiveListMessage = null;
    }
}
