/*
 * Shows the feedback options as checkable grid rows, each bound to a FeedbackItem whose selected
 * flag is the only selection state. Tapping a row flips that flag, redraws every row and then
 * tells the listener, which can read the current choice through getSelectedFeedback.
 */
package com.baijiahulian.live.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    private Context      context;
    private List<FeedbackItem>          items;
    private SelectChangeListener        listener;

    public FeedbackAdapter(Context context) {
        this.context = context;
        // Items come from the options string array, all unselected at first. This adapter owns the
        // list and changes the items in place.
        this.items = FeedbackLoader.loadFeedbackItems(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.item_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FeedbackItem item = items.get(position);
        if (item == null) return;
        // Icon and title get the same selected state, so a state-based style can show both as
        // checked.
        holder.iconView.setSelected(item.selected);
        holder.titleView.setSelected(item.selected);
        holder.titleView.setText(item.content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The flag is toggled on the shared item object. notifyDataSetChanged rebinds all
                // rows before the listener runs, so any listener that reads the selection sees the
                // new state.
                item.selected = !item.selected;
                notifyDataSetChanged();
                if (listener != null) listener.onSelectChanged();
            }
        });
    }

    public void setSelectChangeListener(SelectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list rather than failing; the loader always hands over a list,
        // possibly empty.
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Builds a new list on each call, in resource order. For example, with options A, B and C,
     * tapping C and then B returns [B, C]. If nothing is selected, the list is empty.
     */
    public List<FeedbackItem> getSelectedFeedback() {
        List<FeedbackItem> result = new ArrayList<>();
        for (FeedbackItem item : items) {
            if (item.selected) result.add(item);
        }
        return result;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView   iconView;
        private TextView    titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(IdRes.feedback_item_check);
            titleView = (TextView) itemView.findViewById(IdRes.feedback_item_text);
        }
    }

    public interface SelectChangeListener {
        public void onSelectChanged();
    }
}
