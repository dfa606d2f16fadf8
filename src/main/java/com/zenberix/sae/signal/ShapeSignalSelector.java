/*
 * Caches shape_add, shape_del and shape_update messages in one ShapeSignal list in arrival order,
 * each tagged with doc id and page, and add events also with the shape id. slice copies the
 * entries between the searched indices for from and to into a new LinkedList. getAllShapes then
 * drops entries of other documents or pages from that copy. shape_laser has no case, so it falls
 * through to false.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 画图信号
 */
public class ShapeSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";
    // 缓存 shape_add、shape_del、shape_update 信号
    private List<ShapeSignal> shapeAddSignals = new ArrayList<>();

    // 清理掉当前的 Selector 缓存的数据
    @Override
    public void clear() {
        shapeAddSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {
        switch (event) {
            case LP_ROOM_SERVER_SHAPE_ADD:
                // A shape_add without a shape object is not cached; one with it must also carry
                // doc_id, page and shape.id.
                if (!message.has("shape")) {
                    return false;
                }
                ShapeSignal shapeAddSignal = new ShapeSignal(message.toString(), timestamp, event);

                shapeAddSignal.setDocId(message.get("doc_id").getAsString());
                shapeAddSignal.setPage(message.get("page").getAsInt());
                JsonObject shapeId = message.get("shape").getAsJsonObject();
                shapeAddSignal.setShapeId(shapeId.get("id").getAsString());
                shapeAddSignals.add(shapeAddSignal);
                return true;
            case LP_ROOM_SERVER_SHAPE_DEL:
                // Delete and update signals get doc id and page but no shape id.
                ShapeSignal shapeDelSignal = new ShapeSignal(message.toString(), timestamp, event);
                shapeDelSignal.setDocId(message.get("doc_id").getAsString());
                shapeDelSignal.setPage(message.get("page").getAsInt());
                shapeAddSignals.add(shapeDelSignal);
                return true;
            case LP_ROOM_SERVER_SHAPE_UPDATE:
                ShapeSignal shapeUpdateSignal = new ShapeSignal(message.toString(), timestamp, event);
                shapeUpdateSignal.setDocId(message.get("doc_id").getAsString());
                shapeUpdateSignal.setPage(message.get("page").getAsInt());
                shapeAddSignals.add(shapeUpdateSignal);
                return true;
        }
        return false;
    }

    // 取某一时间段内指定文档、指定页的画图信号
    public List<? extends Signal> getAllShapes(String docId, int page, int from, int to) {
        // slice returns a fresh LinkedList, so removing through the iterator below leaves
        // shapeAddSignals unchanged.
        List<? extends Signal> shapeList = slice(from, to);
        Iterator<? extends Signal> shapeSignalIterator = shapeList.iterator();
        while (shapeSignalIterator.hasNext()) {
            // The cast holds because doSelector only ever appends ShapeSignal objects.
            ShapeSignal shapeBean = (ShapeSignal) shapeSignalIterator.next();
            // Example: docId "5" and page 2 keep only entries whose doc id is "5" and whose page
            // is 2.
            if (!shapeBean.getDocId().equals(docId) || shapeBean.getPage() != page) {
                shapeSignalIterator.remove();
            }
        }
        return shapeList;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        List<Signal> reslutList = new LinkedList<>();
        int fromIndex = SignalUtil.searchSignal(shapeAddSignals, from, false);
        // The end index is searched with true where the start uses false; what that flag changes
        // is up to SignalUtil.searchSignal.
        int toIndex = SignalUtil.searchSignal(shapeAddSignals, to, true);
        reslutList.addAll(SignalUtil.subList(shapeAddSignals, fromIndex, toIndex));
        return reslutList;
    }

}
