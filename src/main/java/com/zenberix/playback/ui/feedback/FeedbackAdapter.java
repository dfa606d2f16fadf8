/*
 * Lists the feedback choices as rows that can be toggled, and collects the ones the user has
 * ticked. The list is built once from resources in the constructor. Tapping a row flips that
 * item's flag, rebinds every row and then tells the optional listener. The listener can call
 * getSelectedFeedback to read the current choices in list order.
 */
package com.zenberix.playback.ui.feedback;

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

    private Context mContext;
    private List<FeedbackItem> mFeedbackItems;

    private ISelectChangedListener mListener;

    public FeedbackAdapter(Context context) {
        this.mContext = context;
        // FeedbackConfig builds every item unselected.
        mFeedbackItems = FeedbackConfig.getFeedbackSelectors(context);
    }

    public void setSelectChangedListener(ISelectChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewCache onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wzzb_playback_item_feedback, parent, false);
        return new ViewCache(view);
    }

    @Override
    public void onBindViewHolder(ViewCache holder, int position) {
        final FeedbackItem feedbackItem = mFeedbackItems.get(position);
        // For a null entry the recycled row keeps showing whatever was last bound to it.
        if (feedbackItem == null) {
            return;
        }
        // The box and the text both take the selected state, so their selectors switch together.
        holder.feedbackSelectorBox.setSelected(feedbackItem.isSelected);
        holder.feedbackDesc.setSelected(feedbackItem.isSelected);
        holder.feedbackDesc.setText(feedbackItem.desc);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackItem.isSelected = !feedbackItem.isSelected;
                // Refreshes all rows, not only the tapped one, so each shows its current state.
                FeedbackAdapter.this.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onSelectChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero rows instead of failing when there is no list.
        return mFeedbackItems == null ? 0 : mFeedbackItems.size();
    }

    /**
     * Returns a new list that holds the same item objects, so later toggles change their flags
     * here too.
     */
    public List<FeedbackItem> getSelectedFeedback() {
        List<FeedbackItem> selectedFeedback = new ArrayList<>();
        for (FeedbackItem practiceSelector :
                mFeedbackItems) {
            if (practiceSelector.isSelected) {
                selectedFeedback.add(practiceSelector);
            }
        }
        return selectedFeedback;
    }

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
