package com.zenberix.livecore.listener;

import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;

/**
 * The graffiti view tells its host about drawn and erased shapes and when its pop-up should close.
 */
public interface OnShapeChangeCallBack {
    void shapeAdd(Shape shape);

    void dismissPopUpWindow();

    void shapeDelete(List<Shape> shapes);
}
