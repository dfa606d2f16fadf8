/*
 * Shows the chapter catalog as an expandable, end-aligned dialog and plays the video the user
 * taps. setChapterData must be called before init runs, because init builds a CatalogExpandAdapter
 * over whatever list the field holds at that moment, together with the current entity number from
 * the arguments. init also caches the window size, which setWindowParams applies with end gravity
 * and the dialog animation. onStart clears the dim, then opens the chapter given by the index
 * arguments and scrolls to the given item. A tap on any item other than the current one goes to
 * the presenter and closes the dialog.
 */
package com.zenberix.playback.ui.component.controller.catalog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.model.IChapterModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.widget.custom.WzzbExpandableListView;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandCatalogFragment extends BaseDialogFragment implements CatalogContract.View {

  private int windowParamsWidth;
  private int windowParamsHeight;
  private int windowParamsGravity;
  private int windowParamsAnimations;

  private CatalogContract.Presenter presenter;
  private WzzbExpandableListView listView;
  /**
   * Flat course list and its adapter. setData refills courses and notifies MyAdapter.
   */
  private List<IVideoInfoParams> courses = new ArrayList<>();
  private MyAdapter adapter = new MyAdapter();
  private String entityNumber;
  private int scrollPosition;
  private TextView divider;
  private boolean isOffLine;

  /**
   * Set by setChapterData and read once in init. The adapter keeps the reference it got there.
   */
  private List<IChapterModel> chapterModels;

  private CatalogExpandAdapter expandAdapter;
  /**
   * Group and child indices come from "int_arg1" and "int_arg2". Without them they stay 0, meaning
   * the first chapter and its first item.
   */
  private int groupIndex;
  private int childIndex;

  public static ExpandCatalogFragment newInstance() {
    ExpandCatalogFragment fragment = new ExpandCatalogFragment();
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.wzzb_playback_catalog_expand;
  }

  @Override
  protected void init(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments) {
    super.hideBackground()
        .contentBackgroundColor(
            androidx.core.content.ContextCompat.getColor(getContext(), R.color.liveback_transparent));

    listView = (WzzbExpandableListView) contentView
        .findViewById(R.id.fragment_liveback_catalog_listview);
    divider = (TextView) contentView.findViewById(R.id.divider);
    if (arguments != null) {
      entityNumber = arguments.getString("string_data");
      groupIndex = arguments.getInt("int_arg1");
      childIndex = arguments.getInt("int_arg2");
    }
    (expandAdapter = new CatalogExpandAdapter(getContext(), chapterModels, entityNumber))
        .setOnItemClickListener(params -> {
          if (presenter != null) {
            presenter.doPlaySelect(params.getVideoInfoParams());
          }
          dismiss();
        });
    listView.setAdapter(expandAdapter);

    windowParamsAnimations = R.style.PlaybackDialogAnim;
    if (arguments != null) {
      // The float-to-int cast truncates, so 900.5f becomes 900. With no arguments both stay 0.
      windowParamsHeight = (int) arguments.getFloat("float_arg1");
      windowParamsWidth = (int) arguments.getFloat("float_arg2");
    }
    windowParamsGravity = Gravity.END;
  }

  @Override
  protected void setWindowParams(WindowManager.LayoutParams params) {
    super.setWindowParams(params);

    // Assigned after the base call, so these values replace the base defaults.
    params.height = windowParamsHeight;
    params.width = windowParamsWidth;
    params.gravity = windowParamsGravity;
    params.windowAnimations = windowParamsAnimations;
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog() is null when the fragment is not shown as a dialog, and then there is no window
    // to adjust.
    if (getDialog() == null) {
      return;
    }

    Window window = getDialog().getWindow();
    final WindowManager.LayoutParams windowParams = window.getAttributes();
    // A dim amount of 0 leaves the screen behind the dialog undarkened.
    windowParams.dimAmount = 0;
    window.setAttributes(windowParams);

    // The group is expanded before scrolling so its child rows are in the list when scroll runs.
    // With indices 2 and 5, the third chapter opens and its sixth item is scrolled to.
    if (listView != null) {
      listView.expandGroup(groupIndex);
      listView.scroll(groupIndex, childIndex);
    }
  }

  @Override
  protected void onDialogDismiss() {

  }

  /**
   * Copies the given list into courses and notifies MyAdapter. Passing null makes addAll throw.
   */
  public void setData(List<IVideoInfoParams> list) {
    courses.clear();
    courses.addAll(list);
    adapter.notifyDataSetChanged();
  }

  /**
   * Stores the reference only. It does not change an adapter that init has already built.
   */
  public void setChapterData(List<IChapterModel> data) {
    chapterModels = data;
  }

  @Override
  public void setPresenter(CatalogContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  private class MyAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return courses.size();
    }

    @Override
    public IVideoInfoParams getItem(int position) {
      return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = View.inflate(getContext(), R.layout.wzzb_playback_catalog_child_item, null);
        holder = new ViewHolder();
        holder.time = convertView.findViewById(R.id.catalog_course_time);
        holder.title = convertView.findViewById(R.id.catalog_title);
        holder.type = convertView.findViewById(R.id.catalog_course_type);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final IVideoInfoParams params = getItem(position);
      holder.title.setText(params.getTitle());
      holder.time.setText(VideoUtils.formatDuration(params.getDuration()));
      holder.type.setText(
          params.getEntityType().equals("1") || params.getEntityType().equals("3") ? "回放" : "视频");

      if (getContext() == null) {
        return null;
      }

      // scrollPosition ends up holding the most recently bound row that matches the current entity
      // number. Both branches set a color because recycled rows keep their old one.
      if (!TextUtils.isEmpty(entityNumber) && entityNumber.equals(params.getEntityNumber())) {
        scrollPosition = position;
        holder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_orange));
      } else {
        holder.title.setTextColor(getContext().getResources().getColor(R.color.liveback_white));
      }

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap on the current item, or one made while no presenter is set, skips doPlaySelect
          // but still dismisses.
          if (presenter != null
              && (entityNumber == null || !entityNumber.equals(params.getEntityNumber()))) {
            presenter.doPlaySelect(params.getVideoInfoParams());
          }
          dismiss();
        }
      });

      return convertView;
    }
  }

  private class ViewHolder {

    private TextView title;
    private TextView time;
    private TextView type;
  }
}
