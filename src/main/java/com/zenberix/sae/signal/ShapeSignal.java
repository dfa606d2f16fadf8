/*
 * A replayed signal tagged with a document id, a page and a shape id. SAEngine.sendShapes keys
 * each page's shapes by getShapeId, so this id decides which later deletes and updates reach a
 * shape.
 */
package com.zenberix.sae.signal;

public class ShapeSignal extends Signal {
    private String docId;
    private int page;
    private String shapeId;

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocId() {
        return docId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getShapeId() {
        return shapeId;
    }

    public ShapeSignal(String content, int time, String type) {
        super(content, time, type);
    }
}
