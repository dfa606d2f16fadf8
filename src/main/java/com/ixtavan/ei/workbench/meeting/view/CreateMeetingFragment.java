/*
 * Shows a dialog with two choices. A tap closes the dialog, then calls the matching method of the
 * listener set by setCreateClickableListener. The listener is a plain field, so after the fragment
 * is recreated it must be set again, or taps will only close the dialog.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ixtavan.ei.workbench.R;

/**
 * 创建会议: the choice of an instant or a common (scheduled) meeting, told to the listener.
 */
public class CreateMeetingFragment extends DialogFragment {
    private CreateClickableListener createClickableListener;

    public void setCreateClickableListener(CreateClickableListener listener) {
        this.createClickableListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workbench_fragment_create_meeting, container, false);
        view.findViewById(R.id.create_meeting_immediate_tv).setOnClickListener(v -> {
            // Dismissed first; with no listener set, the tap does nothing more.
            dismiss();
            if (createClickableListener != null) createClickableListener.createImmediateMeeting();
        });
        view.findViewById(R.id.create_meeting_common_tv).setOnClickListener(v -> {
            dismiss();
            if (createClickableListener != null) createClickableListener.createCommonMeeting();
        });
        return view;
    }

    /**
     * The first option calls createImmediateMeeting and the second calls createCommonMeeting, once
     * per tap.
     */
    public interface CreateClickableListener {
        void createImmediateMeeting();

        void createCommonMeeting();
    }
}
