/*
 * Holds the display name and integer id of one entry in the popup's item grid.
 */
package com.ixtavan.ei.message.widget.viewpager.popwindow;

public class GridViewItem {
    public String name;
    public int id;

    public GridViewItem(String name, int id) {
        this.id = id;
        this.name = name;
    }
}
