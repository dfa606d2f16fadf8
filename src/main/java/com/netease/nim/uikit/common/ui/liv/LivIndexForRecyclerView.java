/*
 * Listens to a LetterIndexView from its constructor and turns each hit letter into a scroll of the
 * RecyclerView. The letter is looked up in the indexes map and checked against the current size of
 * the data list, and then the list scrolls there. The hint label and the back image, either of
 * which may be null, show the letter while the finger is down and are hidden on cancel.
 */
package com.netease.nim.uikit.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * Joins a LetterIndexView to a list: a hit letter scrolls the list to the row where its group
 * starts (indexes: letter -> first position) and shows the letter in the optional hint views.
 */
public class LivIndexForRecyclerView {

    private final RecyclerView recyclerView;
    private final LetterIndexView letterIndexView;
    private final TextView lblLetterHit;
    private final ImageView imgBackLetter;
    /**
     * The map and list references are stored and read at each hit, so later changes to them take
     * effect without rebuilding this object.
     */
    private final Map<String, Integer> indexes;
    private final List<?> dataSource;

    public LivIndexForRecyclerView(RecyclerView recyclerView, LetterIndexView letterIndexView, TextView lblLetterHit,
                                   ImageView imgBackLetter, Map<String, Integer> indexes, List<?> dataSource) {
        this.recyclerView = recyclerView;
        this.letterIndexView = letterIndexView;
        this.lblLetterHit = lblLetterHit;
        this.imgBackLetter = imgBackLetter;
        this.indexes = indexes;
        this.dataSource = dataSource;
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                // The hint is shown before the lookup, so it appears even for a letter that has no
                // group.
                setHintVisible(View.VISIBLE, letter);
                Integer position = LivIndexForRecyclerView.this.indexes.get(letter);
                // Ignores letters missing from the map, negative positions, and positions at or
                // past the end of the list, such as 30 in a 30-item list.
                if (position == null || position < 0 || position >= LivIndexForRecyclerView.this.dataSource.size()) {
                    return;
                }
                RecyclerView.LayoutManager lm = LivIndexForRecyclerView.this.recyclerView.getLayoutManager();
                // With a linear layout, the group's first row lands at the top edge (offset 0);
                // other layout managers only scroll until the row is visible.
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                } else {
                    LivIndexForRecyclerView.this.recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void onCancel() {
                setHintVisible(View.INVISIBLE, null);
            }
        });
    }

    private void setHintVisible(int visibility, String letter) {
        if (lblLetterHit != null) {
            lblLetterHit.setVisibility(visibility);
            lblLetterHit.setText(letter);
        }
        if (imgBackLetter != null) {
            imgBackLetter.setVisibility(visibility);
        }
    }

    public void show() {
        letterIndexView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        letterIndexView.setVisibility(View.GONE);
    }
}
