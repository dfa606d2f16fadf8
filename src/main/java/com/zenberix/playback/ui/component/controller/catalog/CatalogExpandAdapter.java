/*
 * Feeds a two-level list into an expandable list view. Each chapter is a group that shows its
 * title, and each video parameter entry of that chapter is a child row showing a title, a
 * formatted duration and a type label. The row whose entity number equals the tag passed to the
 * constructor is drawn orange and the rest white. Tapping any other row hands its parameters to
 * the registered listener. Every call reads the list given at construction, so that list must not
 * be null.
 */
package com.zenberix.playback.ui.component.controller.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenberix.playback.model.IChapterModel;
import com.zenberix.playback.ui.R;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.List;

public class CatalogExpandAdapter extends BaseExpandableListAdapter {

  /**
   * Kept by reference, not copied. Group and child positions index straight into it and into each
   * chapter's getParamsLists().
   */
  private List<IChapterModel> chapterModels;

  private CatalogExpandAdapter.OnItemClickListener onItemClickListener;
  /**
   * Entity number of the current item. When it is null or empty, no row is highlighted and every
   * row reacts to taps.
   */
  private String targetTag;
  private Context context;
  public interface OnItemClickListener {
    void onItemClick(IVideoInfoParams data);
  }

  public CatalogExpandAdapter(Context context, List<IChapterModel> data, String tag) {
    chapterModels = data;
    this.context = context;
    targetTag = tag;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  @Override
  public int getGroupCount() {
    return chapterModels.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return chapterModels.get(groupPosition).getParamsLists().size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return chapterModels.get(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return chapterModels.get(groupPosition).getParamsLists().get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Ids are the positions themselves, so group 2 has id 2 and child 0 of any group has id 0.
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    CatalogExpandAdapter.CatalogParentViewHolder holder;
    //检测到没有被实例化，就创建一个新的View对象出来
    if (convertView == null) {
      //标准代码声明holder对象并实例化
      holder = new CatalogExpandAdapter.CatalogParentViewHolder();
      convertView = LayoutInflater.from(context)
          .inflate(R.layout.wzzb_playback_catalog_parent_item, parent, false);
      //实例化holder内的控件
      holder.chapterTitle = convertView.findViewById(R.id.catalog_parent_title);
      //将holder存储到View对象当中去
      convertView.setTag(holder);
    } else {
      //优化：如果已经被创建，就拿出上次的holder对象来使用
      holder = (CatalogExpandAdapter.CatalogParentViewHolder) convertView.getTag();
    }

    //填充holder中各个控件的数据
    holder.chapterTitle.setText(chapterModels.get(groupPosition).getTitle());
    return convertView;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    CatalogExpandAdapter.CatalogChildViewHolder holder;
    //检测到没有被实例化，就创建一个新的View对象出来
    if (convertView == null) {
      //标准代码声明holder对象并实例化
      holder = new CatalogExpandAdapter.CatalogChildViewHolder();
      convertView = LayoutInflater.from(context)
          .inflate(R.layout.wzzb_playback_catalog_child_item, parent, false);
      //实例化holder内的控件
      holder.title = convertView.findViewById(R.id.catalog_title);
      holder.time = convertView.findViewById(R.id.catalog_course_time);
      holder.type = convertView.findViewById(R.id.catalog_course_type);
      //将holder存储到View对象当中去
      convertView.setTag(holder);
    } else {
      //优化：如果已经被创建，就拿出上次的holder对象来使用
      holder = (CatalogExpandAdapter.CatalogChildViewHolder) convertView.getTag();
    }

    //获取子项数据
    final IVideoInfoParams params = chapterModels.get(groupPosition).getParamsLists()
        .get(childPosition);

    // With targetTag "A12", a row whose getEntityNumber() is "A12" gets an orange title and every
    // other row gets white. Both branches set a color because a recycled view still carries the
    // previous row's color.
    if (!TextUtils.isEmpty(targetTag) && targetTag.equals(params.getEntityNumber())) {
      holder.title.setTextColor(context.getResources().getColor(R.color.liveback_orange));
    } else {
      holder.title.setTextColor(context.getResources().getColor(R.color.liveback_white));
    }
    holder.title.setText(params.getTitle());
    //格式化时间
    holder.time.setText(VideoUtils.formatDuration(params.getDuration()));

    // Entity type "1" or "3" shows 回放 and anything else, such as "2", shows 视频. getEntityType()
    // must not be null, since equals is called on it.
    holder.type.setText(
        params.getEntityType().equals("1") || params.getEntityType().equals("3") ? "回放" : "视频");

    // A new listener is attached on every bind so a recycled view reports the row it now shows.
    // The check skips the highlighted row, so tapping the current item does nothing.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onItemClickListener != null && (TextUtils.isEmpty(targetTag) || !targetTag.equals(params.getEntityNumber()))) {
          onItemClickListener.onItemClick(params);
        }
      }
    });
    return convertView;
  }

  @Override
  public boolean isChildSelectable(int size, int position) {
    return true;
  }

  /**
   * 列表标签内容的结构
   */
  public static class CatalogChildViewHolder {

    /**
     * 标题
     */
    public TextView title;
    /**
     * 时长
     */
    public TextView time;
    /**
     * 课程类型
     */
    public TextView type;
  }

  /**
   * 列表条目内容的结构
   */
  public static class CatalogParentViewHolder {

    /**
     * 课程标题
     */
    public TextView chapterTitle;
  }


}
