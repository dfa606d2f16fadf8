/*
 * Lists feedback choices loaded once from FeedbackConfig. Each row is a selector image plus text
 * that mirror the item's isSelected flag. Tapping a row flips that flag on the item itself,
 * rebinds every row and tells the optional listener. getSelectedFeedback therefore reads the
 * current choice straight from the items.
 */
package com.zenberix.playback.feedback;

import com.zenberix.playback.ui.feedback.FeedbackConfig;
import com.zenberix.playback.ui.feedback.FeedbackItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewCache> {

    /**
     * Selection state lives on these items, not on the row views, so it survives view recycling.
     */
    private List<FeedbackItem> mFeedbackItems;

    private Context mContext;

    private ISelectChangedListener mListener;

    public FeedbackAdapter(Context context) {
        this.mContext = context;
        mFeedbackItems = FeedbackConfig.getFeedbackSelectors(context);
    }

    @Override
    public int getItemCount() {
        // A null list from the config counts as empty.
        if(mFeedbackItems == null){
            return 0;
        }
        return mFeedbackItems.size();
    }

    /**
     * Returns a new list in display order; for example, flags false, true, true give the second
     * and third items. The list is empty when nothing is chosen.
     */
    public List<FeedbackItem> getSelectedFeedback(){
        List<FeedbackItem> selected = new ArrayList<>();
        for (FeedbackItem item : mFeedbackItems) {
            if(item.isSelected){
                selected.add(item);
            }
        }
        return selected;
    }

    public void setSelectChangedListener(ISelectChangedListener listener){
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewCache cache, int position) {
        final FeedbackItem item = mFeedbackItems.get(position);
        if(item == null){
            return;
        }

        // Both views take the selected state so their drawables and colors can style the on and
        // off cases.
        cache.feedbackSelectorBox.setSelected(item.isSelected);
        cache.feedbackDesc.setSelected(item.isSelected);
        cache.feedbackDesc.setText(item.desc);

        cache.itemView.setOnClickListener(view -> {
            item.isSelected = !item.isSelected;
            // This rebinds every row rather than one position. The listener runs after the flag
            // flips, so getSelectedFeedback called from it already sees the new state.
            notifyDataSetChanged();

            if(mListener != null){
                mListener.onSelectChanged();
            }
        });
    }

    @Override
    public ViewCache onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.wzzb_playback_item_feedback, parent, false);
        return new ViewCache(view);
    }

    /**
     * Holds the two looked-up views of a row so binding does no repeated findViewById.
     */
    public static class ViewCache extends RecyclerView.ViewHolder {
        private ImageView feedbackSelectorBox;
        private TextView feedbackDesc;

        public ViewCache(View itemView) {
            super(itemView);
            feedbackSelectorBox = itemView.findViewById(R.id.feedback_selector_box);
            feedbackDesc = itemView.findViewById(R.id.feedback_desc);
        }
    }

    public interface ISelectChangedListener {
        void onSelectChanged();
    }
}
