package com.zenberix.pbvm.ppt.vm;

import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;

/**
 * The drawings on the page shown.
 */
public interface ShapeVM {

    /**
     * Where the shapes go (the PPT view).
     */
    interface LPShapeReceiverListener {
        void drawAllShape(LPResRoomShapeMultipleModel model);

        void updateShape(LPResRoomShapeMultipleModel model);

        void updateShapeInfo(LPResRoomShapeSingleModel model);

        void deleteShape(int pageIndex, String shapeId);

        void deleteAllShape();

        /**
         * true: the board is empty (a whiteboard with nothing drawn).
         */
        void notifyPPTBoardStatus(boolean isEmpty);
    }

    void requestPageAllShape(String fileId, int currentPage);

    int getDoodlePointsEncodeType();

    void start();

    void destroy();
}
