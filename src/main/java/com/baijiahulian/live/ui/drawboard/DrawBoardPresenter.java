/*
 * Contract the draw board view uses to send click reports, and to pass on the shapes a user adds
 * or erases, to the room.
 */
package com.baijiahulian.live.ui.drawboard;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;

public interface DrawBoardPresenter extends BasePresenter {

    void reportClick(String idStr, String key, int type);

    void addShape(Shape shape, int width, int height);
    void deleteShapes(List<Shape> shapes);

}
