package com.ixtavan.ei.library.widget.recyclerview;

/** Which button of which row's menu was tapped; closes that menu. */
public class SwipeMenuBridge {
    private final SwipeMenuLayout layout;
    private final int position;

    SwipeMenuBridge(SwipeMenuLayout layout, int position) {
        this.layout = layout;
        this.position = position;
    }

    /** The index of the tapped button within its menu. */
    public int getPosition() {
        return position;
    }

    public void closeMenu() {
        layout.smoothClose();
    }
}
