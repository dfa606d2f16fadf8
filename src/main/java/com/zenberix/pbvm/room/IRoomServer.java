/*
 * Declares the room's push-event streams for chat messages, media publishing, whiteboard shapes,
 * page changes, documents, quick stats, surveys and mock cache clearing, plus one request for a
 * page's shapes. Extending BaseServer means every implementation also carries that base contract.
 */
package com.zenberix.pbvm.room;

import com.zenberix.pbvm.BaseServer;
import com.zenberix.pbvm.models.LPMediaModel;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomDocAddModel;
import com.zenberix.pbvm.models.LPResRoomDocAllModel;
import com.zenberix.pbvm.models.LPResRoomDocDelModel;
import com.zenberix.pbvm.models.LPResRoomPageChangeModel;
import com.zenberix.pbvm.models.LPResRoomShapeDelModel;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.PBJsonModel;
import com.zenberix.pbvm.models.PBMessageListModel;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * Room event streams. Most getters return Flowable, but quick stats and survey return Observable, so callers
 * of those two chain a different set of operators.
 */
public interface IRoomServer extends BaseServer {

    Flowable<PBMessageModel> getObservableOfReceiveMessage();

    Flowable<PBMessageListModel> getObservableOfReceiveListMessage();

    /**
     * Unlike its neighbours this is a derived stream; the shown implementation builds it from the
     * media and republish streams below.
     */
    Flowable<LPMediaModel> getObservableOfMediaChange();


    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();


    Flowable<LPResRoomPageChangeModel> getObservableOfPageChange();


    Flowable<LPResRoomDocAddModel> getObservableOfDocAdd();

    Flowable<LPResRoomDocDelModel> getObservableOfDocDel();


    Observable<PBQuickStatsUpdateModel> getObservableQuickStatsUpdate();

    Observable<PBJsonModel> getObservableOfSurvey();

    Flowable<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * Both carry LPMediaModel, so a listener can merge them into one stream without mapping either
     * side.
     */
    Flowable<LPMediaModel> getObservableOfMedia();
    Flowable<LPMediaModel> getObservableOfMediaRepublish();

    Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    // Mock Server被动监听事件
    Flowable<LPMockClearCacheModel> getObservableOfMockClearCache();

    void requestShapeAll(String doc_id, int page);

}
