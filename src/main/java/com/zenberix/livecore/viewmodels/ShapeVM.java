/*
 * Contract of the whiteboard shape view model. Callers start it, request a page's shapes, add a
 * shape or erase all of them. Results come back through LPShapeReceiverListener as single updates,
 * whole-page draws, deletions and the board's empty state.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;

public interface ShapeVM {

    /**
     * The board that shows the shapes the room server sends.
     */
    interface LPShapeReceiverListener {
        void updateShapeInfo(LPResRoomShapeSingleModel shapeResModel);

        void notifyPPTBoardStatus(boolean isEmpty);

        void deleteAllShape();

        /**
         * Removes a shape by its numeric id within the given document.
         */
        void deleteShape(int id, String docId);

        void drawAllShape(com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel allShapeModel);

        void updateShape(com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel allShapeModel);
    }


    void destroy();

    void eraseAllShape();

    void requestPageAllShape(String docId, int pageIndex);

    void requestShapeAdd(LPResRoomShapeSingleModel shape);

    void start();

    int getDoodlePointsEncodeType();
}
