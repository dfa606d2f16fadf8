/*
 * A dialog fragment showing a flat list of video items. Tapping an item other than the current one
 * asks the presenter to play it, and every tap closes the dialog. init reads the current entity
 * number and the window height and width from the argument bundle and attaches the inner adapter.
 * setWindowParams then applies those sizes, end gravity and the dialog animation style to the
 * window. setData replaces the items in place and refreshes the list, and setNetState sets the
 * state used to grey titles.
 */
package com.zenberix.playback.controller.catalog;

import com.zenberix.playback.ui.component.controller.catalog.CatalogContract;

import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.ui.R;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseDialogFragment implements CatalogContract.View {

    /**
     * Row holder kept as the view tag so a recycled row skips the findViewById calls.
     */
    private static class ViewHolder {
        private TextView time;
        private TextView title;
        private TextView type;
        private ImageView download;
    }

    /**
     * The single list the inner adapter reads. setData fills it in place and never replaces it.
     */
    private List<IVideoInfoParams> courses = new ArrayList<>();
    private ListView listView;
    private String entityNumber;
    private MyAdapter adapter = new MyAdapter();
    /**
     * Set during binding to the position of the row matching entityNumber. The last such row bound
     * wins.
     */
    private int scrollPosition;
    private CatalogContract.Presenter presenter;
    private boolean isOffLine;
    /**
     * Read on every bind. Changing it does not refresh rows already shown.
     */
    private NetworkInfo.State netState;
    /**
     * The four window values are filled in init and copied onto the window in setWindowParams.
     * Height and width stay 0 when no bundle was given.
     */
    private int windowParamsAnimations;
    private int windowParamsHeight;
    private int windowParamsWidth;
    private int windowParamsGravity;

    private TextView divider;

    public static CatalogFragment newInstance() {
        return new CatalogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_catalog_single;
    }

    @Override
    protected void onDialogDismiss() {

    }


    @Override
    protected void init(Bundle savedInstanceState, Bundle bundle) {
        // Clears the base dialog background so only the list content is drawn.
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        listView = (ListView) contentView.findViewById(R.id.fragment_liveback_catalog_listview_single);
        divider = (TextView) contentView.findViewById(R.id.divider);
        if (bundle != null) {
            // "string_data" holds the entity number of the current item, used for highlighting and
            // for filtering clicks.
            entityNumber = bundle.getString("string_data");
        }

        listView.setAdapter(adapter);
        windowParamsAnimations = R.style.PlaybackDialogAnim;
        if (bundle != null) {
            // The floats are truncated toward zero, so 540.7f becomes a height of 540.
            windowParamsHeight = (int) bundle.getFloat("float_arg1");
            windowParamsWidth = (int) bundle.getFloat("float_arg2");
        }
        // Docks the dialog to the trailing edge of the screen.
        windowParamsGravity = Gravity.END;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is no window to adjust.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        windowParams.dimAmount = 0.0f;
        window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);
    }

    @Override
    public void setPresenter(CatalogContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setData(List<IVideoInfoParams> courses) {
        // A null list is ignored and keeps the current items. An empty list clears them.
        if (courses == null) {
            return;
        }
        // Filled in place so the adapter, which reads this field, sees the new items once
        // notified.
        this.courses.clear();
        this.courses.addAll(courses);
        adapter.notifyDataSetChanged();
    }

    public void setNetState(NetworkInfo.State netState) {
        this.netState = netState;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        // The base values are set first, and then the size, gravity and animation captured in init
        // override them.
        super.setWindowParams(windowParams);
        windowParams.height = windowParamsHeight;
        windowParams.width = windowParamsWidth;
        windowParams.gravity = windowParamsGravity;
        windowParams.windowAnimations = windowParamsAnimations;
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public IVideoInfoParams getItem(int arg0) {
            return courses.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The item id is the row position.
            return arg0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.wzzb_playback_catalog_child_item, null);
                viewHolder = new ViewHolder();
                viewHolder.time = view.findViewById(R.id.catalog_course_time);
                viewHolder.title = view.findViewById(R.id.catalog_title);
                viewHolder.type = view.findViewById(R.id.catalog_course_type);
                viewHolder.download = view.findViewById(R.id.catalog_course_isoffine);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Declared final so the click listener captures this row's item.
            final IVideoInfoParams item = getItem(i);
            // Both branches are needed because a recycled row keeps the previous marker
            // visibility.
            if (item.getVideoInfoParams().isOffline()) {
                viewHolder.download.setVisibility(View.VISIBLE);
            } else {
                viewHolder.download.setVisibility(View.GONE);
            }
            viewHolder.title.setText(item.getBIZParams().title);
            viewHolder.time.setText(getString(R.string.play_total_time)
                    + VideoUtils.formatDuration(item.getBIZParams().duration));
            // This check comes after the text binding because the colour lookups below need a
            // context. With no context the row returns null.
            if (getContext() == null) {
                return null;
            }
            // A row matching entityNumber is orange and records its position. Otherwise the title
            // is grey when the network is DISCONNECTED or UNKNOWN and the item is not offline, and
            // white in every other case.
            if (!TextUtils.isEmpty(entityNumber) && entityNumber.equals(item.getVideoInfoParams().getEntityNumber())) {
                scrollPosition = i;
                viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_orange));
            } else {
                if ((netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN)
                        && !item.getVideoInfoParams().isOffline()) {
                    viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_gray_50));
                } else {
                    viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_white));
                }
            }

            // Each bind replaces the row's listener so a click acts on the item now shown.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    VdsAgent.lambdaOnClick(arg0);
                    if (presenter != null) {
                        // Play is requested only when entityNumber is non-empty and differs from
                        // the item. With an empty entityNumber no tap starts playback.
                        if (!TextUtils.isEmpty(entityNumber) && !entityNumber.equals(item.getVideoInfoParams().getEntityNumber())) {
                            presenter.doPlaySelect(item.getVideoInfoParams());
                        }
                    }
                    // Runs whether or not playback was requested, so every tap closes the catalog.
                    dismiss();
                }
            });
            return view;
        }
    }
}
