/*
 * An ExpandableListView that can smooth-scroll to a child row given its group index and its child
 * index. It turns that pair into a flat list position, counting one row for each earlier group
 * header plus all children of each earlier group that is expanded.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class WzzbExpandableListView extends ExpandableListView {
    public WzzbExpandableListView(Context context) {
        this(context, null);
    }

    public WzzbExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void scroll(int parentPosition, int subPosition){
        int position = 0;
        for(int i = 0; i<parentPosition; i++){
            position += 1;
            if(isGroupExpanded(i)){
                position += getExpandableListAdapter().getChildrenCount(i);
            }

        }
        position += 1;
        // For example, if group 0 is expanded with 3 children and group 1 is collapsed, scroll(2,
        // 0) counts 1+3+1 = 5 rows before group 2, adds 1 for its header, and scrolls to position
        // 6, its first child.
        smoothScrollToPosition(position + subPosition);
    }
}
