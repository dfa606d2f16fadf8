/*
 * Shows a right-side dialog listing playback speeds and highlights the current one passed in the
 * arguments. init reads the current speed and the optional width, fills speedLists and attaches
 * the inner ListAdapter. A row tap maps its label back to a float through getSpeed, passes it to
 * presenter.changeSpeed and closes the dialog. onDialogDismiss forwards to presenter.onDismiss
 * when a presenter has been set.
 */
package com.zenberix.playback.speed;

import com.zenberix.playback.ui.speed.SpeedContract;

import android.app.Dialog;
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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 播放视频速度设置界面
 */
public class SpeedDialogFragment extends BaseDialogFragment implements SpeedContract.View {

    /**
     * 倍速1.8
     */
    public static final float VIDEO_RATE_1_8_X = 1.800000f;
    /**
     * 倍速1.5
     */
    public static final float VIDEO_RATE_1_5_X = 1.50000f;
    /**
     * 倍速1.2
     */
    public static final float VIDEO_RATE_1_2_X = 1.200000f;
    /**
     * 倍速1.1
     */
    public static final float VIDEO_RATE_1_1_X = 1.100000f;
    /**
     * 倍速1.0
     */
    public static final float VIDEO_RATE_1_X = 1.000000f;
    /**
     * 倍速0.8
     */
    public static final float VIDEO_RATE_REDUCE_1X = 0.80000f;
    /**
     * 倍速2.0
     */
    public static final float VIDEO_RATE_2_X = 2.000000f;

    public static final String Tag = "SpeedDialogFragment";
    /**
     * Bundle key for the current rate as a float, compared against the constants above to pick the
     * highlighted row.
     */
    public static final String NOW_SPEED = "now_speed";
    private ListAdapter adapter;
    private List<String> speedLists = new ArrayList<>();
    private float nowSpeed;
    private SpeedContract.Presenter presenter;
    private int windowWidth;

    /**
     * Maps a label to its rate constant; any unmatched label falls back to 1.1, e.g. "1.1x" or
     * "3.0x" both give 1.1f.
     */
    private float getSpeed(String data){
        switch (data) {
            case "0.8x":
                return VIDEO_RATE_REDUCE_1X;
            case "1.0x":
                return VIDEO_RATE_1_X;
            case "1.2x":
                return VIDEO_RATE_1_2_X;
            case "1.5x":
                return VIDEO_RATE_1_5_X;
            case "1.8x":
                return VIDEO_RATE_1_8_X;
            case "2.0x":
                return VIDEO_RATE_2_X;
                default:
                    return VIDEO_RATE_1_1_X;
        }
    }

    private String[] getSpeeds() {
        // Row order follows this array, and each label must match a getSpeed case to map to its
        // own rate.
        return new String[]{"0.8x", "1.0x", "1.2x", "1.5x", "2.0x"};
    }

    private void initDatas() {
        adapter = new ListAdapter();
        // Appends to the existing list, so each call adds another full set of rows.
        Collections.addAll(speedLists, getSpeeds());
    }

    private void initViews() {
        ListView listView = contentView.findViewById(R.id.layout_liveback_list_dialog_lv);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_speed;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        // The arguments parameter is replaced by getArguments(); when that is null the method
        // returns before the adapter is created, so the list gets no adapter.
        arguments = getArguments();
        if (arguments == null) return;
        // A missing NOW_SPEED reads as 0, which matches no row, so nothing is highlighted.
        nowSpeed = arguments.getFloat(NOW_SPEED);
        // A missing width reads as 0, which onStart treats as a request for a quarter of the
        // screen width.
        windowWidth = arguments.getInt("profiled_screen_dialog_width");
        initDatas();
        initViews();

    }

    @Override
    protected void onDialogDismiss() {
        if (null != presenter) presenter.onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // requireNonNull throws a NullPointerException when there is no dialog, unlike the null
        // check used in the settings menu.
        Window window = Objects.requireNonNull(dialog).getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            //去除遮罩层
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // -1 is MATCH_PARENT, so the panel spans the full window height.
            params.height = -1;
            // 不提供自定义宽度时将window宽度设为屏幕宽度的1/4
            params.width = windowWidth == 0 ? DisplayUtils.getScreenWidthPixels(getActivity()) / 4 : windowWidth;
            params.gravity = Gravity.RIGHT;//底部弹出框传BOTTOM
            // A dimAmount of 0 leaves the background undimmed even though FLAG_DIM_BEHIND is set
            // above.
            params.dimAmount = 0;
            window.setAttributes(params);
        }
    }

    @Override
    public void setPresenter(SpeedContract.Presenter presenter) {
        this.presenter = presenter;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the views only for a new row; recycled rows reuse the holder
            // stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wzzb_speed_item_list_layout, parent, false);
                holder.content = convertView.findViewById(R.id.item_list_tv);
                holder.container = convertView.findViewById(R.id.item_list_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setText(speedLists.get(position));
            // Exact float comparison: a row turns orange only when its mapped constant equals
            // nowSpeed, e.g. a nowSpeed of 1.5f highlights "1.5x".
            if (getSpeed(speedLists.get(position)) == nowSpeed) {
                holder.content.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_orange_50));
            } else {
                holder.content.setTextColor(ContextCompat.getColor(getActivity(), R.color.liveback_white));
            }

            // The listener is replaced on every bind, so a recycled row reports its current
            // position rather than the one it was first built for.
            holder.container.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                presenter.changeSpeed(getSpeed(speedLists.get(position)));
                dismissAllowingStateLoss();
            });
            return convertView;
        }
    }

    /**
     * Holds a row's label and clickable container so getView skips repeated findViewById calls on
     * recycled rows.
     */
    private static class ViewHolder {
        TextView content;
        RelativeLayout container;
    }


}
