/*
 * A dialog fragment showing the catalog as an expandable chapter list through
 * CatalogExpandAdapter. On each start it expands the bundled chapter and scrolls to the bundled
 * item. init hands the chapter list, the current entity number and the network state to that
 * adapter once, so setChapterData and setNetState must be called before init, and later calls do
 * not reach it. A child click asks the presenter to play the item and then dismisses. setData also
 * feeds a flat courses list to its own MyAdapter, which labels rows by entity type.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.model.IChapterModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.widget.custom.WzzbExpandableListView;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandCatalogFragment extends BaseDialogFragment implements CatalogContract.View {

    /**
     * Row holder for MyAdapter, kept as the view tag.
     */
    private static class ViewHolder {
        private TextView time;
        private TextView title;
        private TextView type;
    }

    /**
     * Filled in place by setData and read by MyAdapter.
     */
    private List<IVideoInfoParams> courses = new ArrayList<>();
    private WzzbExpandableListView listView;
    private String entityNumber;
    private MyAdapter adapter = new MyAdapter();
    /**
     * Set by MyAdapter to the row matching entityNumber. The last matching row bound wins.
     */
    private int scrollPosition;
    private CatalogContract.Presenter presenter;
    private boolean isOffLine;
    private NetworkInfo.State netState;
    private int windowParamsAnimations;
    private int windowParamsHeight;
    private int windowParamsWidth;
    private int windowParamsGravity;

    private TextView divider;

    public static ExpandCatalogFragment newInstance() {
        return new ExpandCatalogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_catalog_expand;
    }

    @Override
    protected void onDialogDismiss() {

    }

    /**
     * Created in init and attached to listView. It carries its own copies of the entity number and
     * network state.
     */
    private CatalogExpandAdapter expandAdapter;

    /**
     * Passed by reference to the adapter. It must be non-null by then, because the adapter calls
     * size() on it.
     */
    private List<IChapterModel> chapterModels;
    /**
     * Chapter and item positions to open at. Bundle.getInt gives 0 for a missing key, so the first
     * chapter is the default.
     */
    private int groupIndex;
    private int childIndex;


    @Override
    protected void init(Bundle savedInstanceState, Bundle bundle) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        listView = contentView.findViewById(R.id.fragment_liveback_catalog_listview);
        divider = contentView.findViewById(R.id.divider);
        if (bundle != null) {
            entityNumber = bundle.getString("string_data");
            // "int_arg1" is the chapter index and "int_arg2" is the item index within that
            // chapter.
            groupIndex = bundle.getInt("int_arg1");
            childIndex = bundle.getInt("int_arg2");
        }

        expandAdapter = new CatalogExpandAdapter(getContext(), chapterModels, entityNumber);
        // netState is copied into the adapter here, so the value at init time is the one the rows
        // use.
        expandAdapter.setNetState(netState);
        expandAdapter.setOnItemClickListener(new CatalogExpandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IVideoInfoParams params) {
                // This does not check whether the item is current, because CatalogExpandAdapter
                // only forwards clicks on items other than its target tag.
                if (presenter != null) {
                    presenter.doPlaySelect(params.getVideoInfoParams());
                }
                dismiss();
            }
        });
        listView.setAdapter(expandAdapter);

        windowParamsAnimations = R.style.PlaybackDialogAnim;
        if (bundle != null) {
            windowParamsHeight = (int) bundle.getFloat("float_arg1");
            // The floats are truncated toward zero before being stored as pixel sizes.
            windowParamsWidth = (int) bundle.getFloat("float_arg2");
        }
        windowParamsGravity = Gravity.END;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        windowParams.dimAmount = 0.0f;
        window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);
        // Repeated on every start, so reopening the dialog expands and scrolls back to the bundled
        // chapter and item.
        if (listView != null) {
            listView.expandGroup(groupIndex);
            listView.scroll(groupIndex, childIndex);
        }
    }

    @Override
    public void setPresenter(CatalogContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Must be called before init, because init passes this list to the adapter only once.
     */
    public void setChapterData(List<IChapterModel> chapterModels) {
        this.chapterModels = chapterModels;
    }

    /**
     * courses must be non-null, since addAll rejects null. The list is refilled in place and
     * MyAdapter is told to refresh.
     */
    public void setData(List<IVideoInfoParams> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only reaches the expandable list if called before init, which copies it into the adapter.
     */
    public void setNetState(NetworkInfo.State netState) {
        this.netState = netState;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        super.setWindowParams(windowParams);
        // Applies the values captured in init over the base defaults set by the super call.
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
            return arg0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.wzzb_playback_catalog_child_item, null);
                viewHolder = new ViewHolder();
                viewHolder.time = (TextView) view.findViewById(R.id.catalog_course_time);
                viewHolder.title = (TextView) view.findViewById(R.id.catalog_title);
                viewHolder.type = (TextView) view.findViewById(R.id.catalog_course_type);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final IVideoInfoParams item = getItem(i);
                viewHolder.title.setText(item.getBIZParams().title);
                // The duration is shown without the total-time prefix used by the other catalog
                // rows.
                viewHolder.time.setText(VideoUtils.formatDuration(item.getBIZParams().duration));
            // Entity type "1" or "3" gets the first label and any other value gets the second.
            // getEntityType must not be null, because equals is called on its result.
            if (item.getVideoInfoParams().getEntityType().equals("1") || item.getVideoInfoParams().getEntityType().equals("3")) {
                viewHolder.type.setText("回放");
            } else {
                viewHolder.type.setText("视频");
            }
            // The colour lookups below need a context. With no context the row returns null.
            if (getContext() == null) {
                return null;
            }
            // Here the title is only orange for the current item or white. Network state does not
            // grey rows in this adapter.
            if (!TextUtils.isEmpty(entityNumber) && entityNumber.equals(item.getVideoInfoParams().getEntityNumber())) {
                scrollPosition = i;
                viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_orange));
            } else {
                viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_white));
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    VdsAgent.lambdaOnClick(arg0);
                    if (presenter != null) {
                        // entityNumber is used without an empty check, so it must be non-null
                        // whenever a presenter is set. A tap on the current item only dismisses.
                        if (!entityNumber.equals(item.getVideoInfoParams().getEntityNumber())) {
                            presenter.doPlaySelect(item.getVideoInfoParams());
                        }
                    }
                    dismiss();
                }
            });
            return view;
        }
    }
}
