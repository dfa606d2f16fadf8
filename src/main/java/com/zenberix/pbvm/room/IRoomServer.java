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

import g.c.d_2;
import g.c.i_2;

/**
 * Room event streams. Most getters return d_2, but quick stats and survey return i_2, so callers
 * of those two chain a different set of operators.
 */
public interface IRoomServer extends BaseServer {

    d_2<PBMessageModel> getObservableOfReceiveMessage();

    d_2<PBMessageListModel> getObservableOfReceiveListMessage();

    d_2<LPMediaModel> getObservableOfMediaChange();


    /**
     * Shape add and laser both carry LPResRoomShapeSingleModel, and all and update both carry
     * LPResRoomShapeMultipleModel. The payload type alone cannot tell these events apart, so the
     * getter chosen decides which event a subscriber sees.
     */
    d_2<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    d_2<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    d_2<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    d_2<LPResRoomShapeSingleModel> getObservableOfShapeLaser();


    d_2<LPResRoomPageChangeModel> getObservableOfPageChange();


    d_2<LPResRoomDocAddModel> getObservableOfDocAdd();

    d_2<LPResRoomDocDelModel> getObservableOfDocDel();


    i_2<PBQuickStatsUpdateModel> getObservableQuickStatsUpdate();

    i_2<PBJsonModel> getObservableOfSurvey();

    d_2<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * Publish and republish share LPMediaModel, which lets the two streams be combined into one
     * chain.
     */
    d_2<LPMediaModel> getObservableOfMedia();
    d_2<LPMediaModel> getObservableOfMediaRepublish();

    d_2<LPResRoomShapeDelModel> getObservableOfShapeDel();

    // Mock Server被动监听事件
    d_2<LPMockClearCacheModel> getObservableOfMockClearCache();

    void requestShapeAll(String doc_id, int page);

}
