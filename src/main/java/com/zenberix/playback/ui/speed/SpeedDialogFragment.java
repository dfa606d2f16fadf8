/*
 * Shows a full-height panel docked to the right that lists playback rates, and hands the tapped
 * rate to its presenter. init reads the current rate and an optional panel width from the
 * arguments, fills the label list and attaches the adapter. Without arguments, init returns before
 * the adapter exists, so the list stays empty. The adapter highlights the row whose label getSpeed
 * maps to the current rate. A tap calls changeSpeed and then closes the dialog, so setPresenter
 * must run before the user can tap a row.
 */
package com.zenberix.playback.ui.speed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SpeedDialogFragment extends BaseDialogFragment implements SpeedContract.View{

    public static final String Tag = "SpeedDialogFragment";
    /**
     * 正常
     */
    public static final float VIDEO_RATE_1_X = 1.0f;

    /**
     * 0.8倍
     */
    public static final float VIDEO_RATE_REDUCE_1X = 0.8f;

    /**
     * 1.1倍
     */
    public final static float VIDEO_RATE_1_1_X = 1.1f;

    /**
     * 1.2倍
     */
    public final static float VIDEO_RATE_1_2_X = 1.2f;

    /**
     * 1.5倍
     */
    public final static float VIDEO_RATE_1_5_X = 1.5f;

    /**
     * 1.8倍
     */
    public final static float VIDEO_RATE_1_8_X = 1.8f;

    /**
     * 2倍
     */
    public final static float VIDEO_RATE_2_X = 2.0f;

    /**
     * Labels in display order. Each label must match a case in getSpeed, or it maps to 1.1.
     */
    private static final String[] speeds = {"0.8x", "1.0x", "1.2x", "1.5x", "2.0x"};
    public static final String NOW_SPEED = "now_speed";

    /**
     * Compared with exact float equality against getSpeed results, so a row is highlighted only
     * when this equals one of the rate constants.
     */
    private float nowSpeed;
    private SpeedContract.Presenter presenter;
    private ListView mListView;
    private ListAdapter adapter;
    private List<String> speedLists = new ArrayList<>();
    /**
     * Panel width in pixels taken from the arguments; 0 makes onStart use a quarter of the screen
     * width.
     */
    private int windowWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_speed;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle persistentState) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(),R.color.liveback_transparent));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Bundle.getFloat returns 0 when the key is absent, and 0 matches no row, so then nothing
        // is highlighted.
        nowSpeed = bundle.getFloat(NOW_SPEED);
        windowWidth = bundle.getInt("profiled_screen_dialog_width",0);
        initDatas();
        initViews();
    }

    @Override
    protected void onDialogDismiss() {
        if (presenter != null) {
            presenter.onDismiss();
        }
    }

    private void initViews() {
        mListView = (ListView) contentView.findViewById(R.id.layout_liveback_list_dialog_lv);
        mListView.setAdapter(adapter);
    }


    /**
     * The adapter reads speedLists directly, so the labels must be in place before the list asks
     * for rows.
     */
    private void initDatas() {
        adapter = new ListAdapter();
        Collections.addAll(speedLists, speeds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the fragment has no dialog at this point.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // For example, a 1920-pixel-wide screen with no width argument gives a 480-pixel
            // panel.
            params.width = windowWidth == 0 ? DisplayUtils.getScreenWidthPixels(getActivity()) / 4 : windowWidth;
            params.gravity = Gravity.RIGHT;
            // FLAG_DIM_BEHIND is set, but with a zero amount the content behind is not darkened.
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
    }

    @Override
    public void setPresenter(SpeedContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private class ViewHolder {
        TextView content;
        RelativeLayout container;
    }

    /**
     * Any label without a case falls through to 1.1; for example, "1.1x" and "3.0x" both return
     * 1.1.
     */
    private float getSpeed(String speed) {
        switch (speed) {
            case "0.8x":
                return VIDEO_RATE_REDUCE_1X;
            case "1.0x":
                return VIDEO_RATE_1_X;
            case "1.2x":
                return VIDEO_RATE_1_2_X;
            case "1.5x":
                return VIDEO_RATE_1_5_X;
            case "2.0x":
                return VIDEO_RATE_2_X;
        }
        return VIDEO_RATE_1_1_X;
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return speedLists.size();
        }

        @Override
        public Object getItem(int position) {
            return speedLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the view's tag instead of looking the child
            // views up again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wzzb_speed_item_list_layout,
                        parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.item_list_tv);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.item_list_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setText(speedLists.get(position));
            // For example, nowSpeed 1.5f equals getSpeed("1.5x") exactly, because both come from
            // VIDEO_RATE_1_5_X.
            if (getSpeed(speedLists.get(position)) == nowSpeed) {
                holder.content.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_orange_50));
            } else {
                holder.content.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_white));
            }
            // The listener is set again on every bind, so a recycled row always reports the
            // position it currently shows.
            holder.container.setOnClickListener(v -> {
                // presenter is used here without a null check.
                presenter.changeSpeed(getSpeed(speedLists.get(position)));
                SpeedDialogFragment.this.dismissAllowingStateLoss();
            });
            return convertView;
        }
    }
}
