/*
 * Generic base adapter that stores the context, meeting list, view model and listener for its
 * subclasses. Its own create, bind and count methods are placeholders that subclasses override, as
 * GoMeetingAdapter and NotStartedMeetingAdapter do. clear empties the shared list and refreshes
 * the view.
 */
package com.ixtavan.ei.workbench.meeting.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.workbench.meeting.view.AdapterListener;
import com.ixtavan.ei.workbench.meeting.viewmodel.VideoMeetingViewModel;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageModel;

import java.util.List;

public class MeetingAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    protected Context context;
    /**
     * Holds the caller's list by reference, so changes through either side, including clear, are
     * seen by both.
     */
    protected List<MeetingMessageModel> mMeetingList;
    protected VideoMeetingViewModel viewModel;
    protected AdapterListener adapterListener;


    public MeetingAdapter(Context context, List<MeetingMessageModel> meetingList, VideoMeetingViewModel viewModel, AdapterListener adapterListener) {
        this.context = context;
        this.mMeetingList = meetingList;
        this.viewModel = viewModel;
        this.adapterListener = adapterListener;
    }


    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * The list must be mutable, since clear on an unmodifiable list throws. notifyDataSetChanged
     * then makes the RecyclerView drop all rows.
     */
    public void clear() {
        mMeetingList.clear();
        notifyDataSetChanged();
    }
}
