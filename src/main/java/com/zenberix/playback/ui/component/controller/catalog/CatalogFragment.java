/*
 * Shows a flat list of videos in an end-aligned dialog and lets the user pick one to play. init
 * finds the list view, reads the current entity number and the window size from the arguments, and
 * binds the inner adapter over courses, which setData refills. setWindowParams applies the cached
 * size, gravity and animation, and onStart removes the background dim. Tapping a row other than
 * the current one sends its video parameters to the presenter, and every tap dismisses the dialog.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseDialogFragment implements CatalogContract.View {

  private int windowParamsWidth;
  private int windowParamsHeight;
  private int windowParamsGravity;
  private int windowParamsAnimations;

  private CatalogContract.Presenter presenter;
  private ListView listView;
  /**
   * The same list object is refilled by setData, so MyAdapter always reads through this field.
   */
  private List<IVideoInfoParams> courses = new ArrayList<>();
  private MyAdapter adapter = new MyAdapter();
  /**
   * Entity number of the current item, taken from the "string_data" argument. A matching row is
   * highlighted, and tapping it only dismisses.
   */
  private String entityNumber;
  private int scrollPosition;
  private TextView divider;
  private boolean isOffLine;

  public static CatalogFragment newInstance() {
    CatalogFragment fragment = new CatalogFragment();
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.wzzb_playback_catalog_single;
  }

  @Override
  protected void init(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments) {
    // Makes the content background transparent through the base dialog's chained setters.
    super.hideBackground()
        .contentBackgroundColor(
            androidx.core.content.ContextCompat.getColor(getContext(), R.color.liveback_transparent));

    listView = (ListView) contentView.findViewById(R.id.fragment_liveback_catalog_listview_single);
    divider = (TextView) contentView.findViewById(R.id.divider);
    if (arguments != null) {
      entityNumber = arguments.getString("string_data");
    }

    listView.setAdapter(adapter);

    windowParamsAnimations = R.style.PlaybackDialogAnim;
    if (arguments != null) {
      // Height and width arrive as floats and the cast truncates them, so 640.7f becomes 640. With
      // no arguments both stay 0.
      windowParamsHeight = (int) arguments.getFloat("float_arg1");
      windowParamsWidth = (int) arguments.getFloat("float_arg2");
    }
    windowParamsGravity = Gravity.END;
  }

  @Override
  protected void setWindowParams(WindowManager.LayoutParams params) {
    // The cached values are assigned after the base call, so they replace whatever the base set
    // for size, gravity and animation. They are 0 until init has run.
    super.setWindowParams(params);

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
  }

  @Override
  protected void onDialogDismiss() {

  }

  /**
   * Copies the given list into courses and redraws the list. Passing null makes addAll throw.
   */
  public void setData(List<IVideoInfoParams> list) {
    courses.clear();
    courses.addAll(list);
    adapter.notifyDataSetChanged();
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
      // number.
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
