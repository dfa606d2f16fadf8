/*
 * Forwards draw board events from the view to the live room, reached through the router. Click
 * reports go to the room's report manager. Added or deleted shapes become brush requests on the
 * room server, tagged with the room id and the current user id. Each call does nothing before
 * setRouter or after destroy has cleared the router.
 */
package com.baijiahulian.live.ui.drawboard;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.ppt.util.LPShapeConverter;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;

public class DrawBoardPresenterImpl implements DrawBoardPresenter {

    DrawBoardView view;

    private LiveActivity router;

    public DrawBoardPresenterImpl(DrawBoardView view) {
        this.view = view;
    }


    @Override
    public void setRouter(BaseRouter router) {
        this.router = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void destroy() {
        // Clearing both references lets later view callbacks fall through their router null
        // checks.
        view = null;
        router = null;
    }

    @Override
    public void reportClick(String id, String key, int type) {
        if (router != null) {
            router.getLiveRoom().getHubbleManager().onDrawBoardClickReport(id, key, type);
        }
    }

    @Override
    public void addShape(Shape shape, int width, int height) {
        if (router != null && router.getLiveRoom() != null) {
            // The shape is converted using the graffiti view size the view passes in, then stamped
            // with the current user's name and number before it is sent.
            LPGraffitiShapeModel shapeModel = LPShapeConverter.getModelFromShape(shape, width, height);
            shapeModel.userName = router.getLiveRoom().getCurrentUser().name;
            shapeModel.userNumber = router.getLiveRoom().getCurrentUser().number;
            router.getLiveRoom().getRoomServer().requestBrushAuthAdd(
                    String.valueOf(router.getLiveRoom().getRoomId()),
                    router.getLiveRoom().getCurrentUser().getUserId(),
                    shapeModel);
        }
    }

    @Override
    public void deleteShapes(List<Shape> shapes) {
        if(router != null) {
            // Ids are the shapes' numbers in list order; an empty list sends an empty array.
            String[] ids = new String[shapes.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = shapes.get(i).getNumber();
            }
            router.getLiveRoom().getRoomServer().requestBrushAuthDelete(
                    String.valueOf(router.getLiveRoom().getRoomId()),
                    router.getLiveRoom().getCurrentUser().getUserId(),
                    ids);
        }
    }


}
