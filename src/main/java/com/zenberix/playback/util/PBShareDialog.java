/*
 * A dialog that lists share channel names and reports the tapped row's position to a listener,
 * then closes itself. The names travel through the fragment arguments, set by newInstance and read
 * back in init.
 */
package com.zenberix.playback.util;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share channels the host offers (OnShareListener.getShareList); the one tapped goes back to
 * the host by its index.
 */
public class PBShareDialog extends BaseDialogFragment {
    private static final String KEY_SHARE_LIST = "share_list";

    public interface OnShareItemClickListener {
        void onShareItemClick(int index);
    }

    /**
     * The listener is not kept in the arguments, so a fragment the system recreates has none, and
     * a tap only dismisses.
     */
    private OnShareItemClickListener listener;

    public static PBShareDialog newInstance(List<String> shareList) {
        PBShareDialog dialog = new PBShareDialog();
        Bundle arguments = new Bundle();
        // The list is copied into an ArrayList because putStringArrayList needs one. A null list
        // becomes an empty one.
        arguments.putStringArrayList(KEY_SHARE_LIST, shareList == null ? new ArrayList<>() : new ArrayList<>(shareList));
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_share_dialog;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        title("分享");
        List<String> items = arguments == null ? null : arguments.getStringArrayList(KEY_SHARE_LIST);
        ListView listView = contentView.findViewById(R.id.wzzb_share_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                items == null ? new ArrayList<>() : items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The position is the index in the host's list, because the adapter shows the
                // items in their given order.
                listener.onShareItemClick(position);
            }
            dismissAllowingStateLoss();
        });
    }
}
