/*
 * Shows a long-press menu for a chat message as a PopupWindow beside the pressed view. The caller
 * sets the anchor view, the message, the items and the click listener, then calls show. show
 * inflates the layout, fills a grid with the items, measures the content and sizes the window from
 * that measure. Placement is first estimated from the screen size cached in the constructor and
 * the anchor's screen rectangle. Once the popup is laid out, the arrow is aligned with the
 * anchor's centre and the window is moved. Nothing is shown when the anchor has no location or no
 * message is set.
 */
package com.ixtavan.ei.message.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.VerticalGridView;
import com.ixtavan.ei.message.R;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowHelper {
    /**
     * 上下文参数，context不能为null
     */
    private Context mContext;
    /**
     * 弹窗的这view
     */
    private View mPopView;
    /**
     * 弹窗控制器
     */
    private PopupWindow mPopupWindow;
    /**
     * 锚点View
     */
    private View mAnchorView;
    /**
     * item点击监听者
     */
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * 数据源
     */
    private List<GridViewItem> mItemData;
    /**
     * 弹窗动画
     */
    private int mPopAnimStyle;
    /**
     * 窗口宽高
     */
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;
    /**
     * 手机的宽高
     */
    private int mDeviceWidth;
    private int mDeviceHeight;
    /**
     * GridView
     */
    private VerticalGridView gridView;
    /**
     * 用来填充pop数据
     */
    private ArrayList<GridViewItem> list;

    /**
     * 弹窗以外区域是否可点击consume
     */
    private boolean mModal;

    private RelativeLayout popRootRelativeLayout;

    /**
     * Its direction decides horizontal alignment in show, and show displays nothing while it is
     * null.
     */
    private IMMessage selectedMessage;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    /**
     * Screen size is read only here, so later display size changes are not seen.
     */
    public PopupWindowHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        mContext = context;

        setHeightWidth();
        initData();
    }

    private void initData() {
        list = new ArrayList<GridViewItem>();

    }

    /**
     * 设置中心view
     */
    public void setAnchorView(View view) {
        mAnchorView = view;
    }

    public void setIMMessage(IMMessage message) {
        selectedMessage = message;
    }

    /**
     * 设置数据源
     */
    public void setItemData(List<GridViewItem> data) {
        mItemData = data;
    }

    /**
     * 弹窗动画
     */
    public void setPopAnimStyle(int style) {
        mPopAnimStyle = style;
    }

    /**
     * 设置宽度
     */
    public void setPopupWindowWidth(int width) {
        mPopupWindowWidth = width;
    }

    /**
     * 设置高度
     */
    public void setPopupWindowHeight(int height) {
        mPopupWindowHeight = height;
    }

    /**
     * 弹窗以外区域是否可点击consume
     */
    public void setModal(boolean modal) {
        mModal = modal;
    }

    /**
     * 窗口是否是显示状态
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 显示
     */
    public void show() {
        // The helper's own list is refilled from the caller's items on each show, and the grid
        // adapter is built on it.
        list.clear();
        if (mItemData != null) {
            list.addAll(mItemData);
        }
        if (mAnchorView == null) {
            throw new IllegalArgumentException("PopupWindow show location view can  not be null");
        }
        // Each call inflates a new view and builds a new window; hide dismisses only the latest
        // one.
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.message_long_touch_pop_new, null);
        gridView = (VerticalGridView) mPopView.findViewById(R.id.gridView);
        popRootRelativeLayout = (RelativeLayout) mPopView.findViewById(R.id.popRootRelativeLayout);

        LinearLayout linearLayout = (LinearLayout) mPopView.findViewById(R.id.replyLinearLayout);
        int replyCount = linearLayout.getChildCount(); //回复

        // Removes reply-row children from index 5 down to index min(replyCount, item count), and
        // the remaining count sets the grid's columns, e.g. 6 children and 3 items remove indexes
        // 5, 4 and 3, giving 3 columns.
        for (int k = 5; k >= Math.min(replyCount,list.size()); k--) {
            linearLayout.removeViewAt(k);
        }

        int itemCount = linearLayout.getChildCount();
        gridView.setNumColumns(itemCount);
        gridView.setAdapter(new PopGridViewAdapter(mContext, list));
        gridView.setOnItemClickListener(mItemClickListener);

        // Measuring before the window exists gives the root layout a measured size, which becomes
        // the window size.
        mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        mPopupWindow = new PopupWindow(mPopView, popRootRelativeLayout.getMeasuredWidth()
                , popRootRelativeLayout.getMeasuredHeight());

        if (mPopAnimStyle != 0) {
            //set in animation&out animation
            mPopupWindow.setAnimationStyle(mPopAnimStyle);
        }


        mPopupWindow.setOutsideTouchable(true);
        // Focusable only in modal mode; a focusable window receives key input such as back.
        mPopupWindow.setFocusable(mModal);

        // A background drawable without a bitmap draws nothing visible.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));

        //location view
        Rect rect = locateView(mAnchorView);


        if(rect != null && selectedMessage !=null) {
            int leftPos;
            //点击消息顶部的X左边,将X设置为气泡中点
            leftPos = (mDeviceWidth - popRootRelativeLayout.getMeasuredWidth()) / 2 + ScreenUtil.dip2px(16.0F);
            int rightPos = leftPos + popRootRelativeLayout.getMeasuredWidth();
            //点击较长的消息时,气泡的位置
            if (mDeviceWidth * 1.0 / rect.width() > 2) {
                if (selectedMessage.getDirect() == MsgDirectionEnum.In) {
                    leftPos = Math.min(rect.left, leftPos);
                } else {
                    rightPos = Math.max(rect.right, rightPos);
                    leftPos = rightPos - popRootRelativeLayout.getMeasuredWidth();
                }
            }
            boolean bottom = false;
            int topPos;
            // Picks the side with more room once the popup height is taken off, e.g. screen 2000,
            // popup 300 and anchor from 1500 to 1600 give 1200 above against 100 below, so it
            // opens above at 1200.
            if ((rect.top - popRootRelativeLayout.getMeasuredHeight()) > (mDeviceHeight - (rect.bottom + popRootRelativeLayout.getMeasuredHeight()))) {
                //显示在消息框的上方,箭头向下
                topPos = rect.top - popRootRelativeLayout.getMeasuredHeight();
                // Marks that the popup sits above the anchor, so the lower arrow bar is the one
                // shown.
                bottom = true;
                //上方的间距5dp
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                params.setMargins(0, CommonUtilKt.dp2px(mContext.getResources().getDimension(R.dimen.dp_5)), 0, CommonUtilKt.dp2px(mContext.getResources().getDimension(R.dimen.dp_2)));
                gridView.setLayoutParams(params);
            } else {
                //显示在消息框的下方,箭头向上
                topPos = rect.bottom;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                params.setMargins(0, CommonUtilKt.dp2px(mContext.getResources().getDimension(R.dimen.dp_5)), 0, CommonUtilKt.dp2px(mContext.getResources().getDimension(R.dimen.dp_2)));
                gridView.setLayoutParams(params);

            }

            final boolean pos = bottom;
            final int leftPosFinnal = leftPos;
            final int topPosFinnal = topPos;
            mPopupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first because update and requestLayout trigger new layout passes
                    // that would call it again.
                    mPopupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Runs once the content has real screen coordinates. It aligns the arrow, then
                    // moves the window: down by twice the bottom bar's height plus 2.5 dp when
                    // above the anchor, or up by one bar height and down 2.5 dp when below.
                    autoAdjustArrowPos(mPopupWindow,mPopView,mAnchorView,pos);

                    //选择在上方还是下方
                    mPopupWindow.update(leftPosFinnal,
                            pos ? topPosFinnal + mPopView.findViewById(R.id.bottom_bar).getMeasuredHeight() * 2 + CommonUtilKt.dp2px(mContext.getResources().getDimension(R.dimen.dp_2_5)) :
                                    topPosFinnal - mPopView.findViewById(R.id.bottom_bar).getMeasuredHeight() + CommonUtilKt.dp2px(mContext.getResources().getDimension(R.dimen.dp_2_5))
                    , popRootRelativeLayout.getMeasuredWidth(), popRootRelativeLayout.getMeasuredHeight());
                }
            });

            // First placement uses the estimate, and the layout listener then corrects it.
            mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, leftPos, topPos);

        }



    }

    /**
     * Puts both arrow bars under the anchor's horizontal centre, e.g. popup at x 200, anchor at x
     * 100 with width 400 and bar width 40 give margin 300 - 200 - 20 = 80. Only the bar facing the
     * anchor is visible, and INVISIBLE keeps the other's space. requestLayout is needed because
     * the margins change in place on the existing params.
     */
    private void autoAdjustArrowPos(PopupWindow popupWindow,View popView,View anchorView,boolean bottom) {
        final View bottomBar = popView.findViewById(R.id.bottom_bar);
        final View topBar = popView.findViewById(R.id.top_bar);

        // set arrow pos
        int[] tmpLoc = new int[2];
        popView.getLocationOnScreen(tmpLoc);
        int xMenu = tmpLoc[0];

        anchorView.getLocationOnScreen(tmpLoc);
        int xAnchor = tmpLoc[0] + anchorView.getWidth() / 2;
        int arrowleftMargin = xAnchor - xMenu - bottomBar.getWidth() / 2;

        topBar.setVisibility(bottom ? View.INVISIBLE: View.VISIBLE);
        bottomBar.setVisibility(bottom ? View.VISIBLE:View.INVISIBLE);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        param.leftMargin = arrowleftMargin;

        param = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        param.leftMargin = arrowleftMargin;

        // must notify layout has changed
        popupWindow.getContentView().requestLayout();
    }


    /**
     * Gives the view's bounds in screen coordinates, or null when the view is null or reading its
     * location throws NullPointerException.
     */
    public Rect locateView(View v) {
        if (v == null) return null;
        int[] loc = new int[2];
        Rect location = null;
        try {
            v.getLocationOnScreen(loc);
            location = new Rect();
            location.left = loc[0];
            location.top = loc[1];
            location.right = location.left + v.getWidth();
            location.bottom = location.top + v.getHeight();
        } catch (NullPointerException npe) {
        }
        return location;
    }

    /**
     * A zero dimension leaves its field unchanged, which is 0 on the first call from the
     * constructor.
     */
    public void setHeightWidth() {

        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        if (size.x != 0) {
            mDeviceWidth = size.x;
        }
        if (size.y != 0) {
            mDeviceHeight = size.y;
        }
    }


    /**
     * 弹窗中的条目：名称和图标资源id
     */
    public static class GridViewItem {
        public String name;
        /**
         * Drawable resource id set as the item's icon.
         */
        public int id;

        public GridViewItem(String name1, int id1) {
            id = id1;
            name = name1;
        }
    }

    /**
     * GridView的Adapter
     */
    public class PopGridViewAdapter extends BaseAdapter {
        private List<GridViewItem> list;
        private Context context;

        public PopGridViewAdapter(Context context, List<GridViewItem> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and reads its ViewHolder from the tag set at first
         * inflation, so findViewById runs only for new views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.message_long_touch_pop_gridview_item, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.icon);
                holder.textView = convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GridViewItem carItem = list.get(position);
            holder.textView.setText(carItem.name);
            holder.imageView.setImageResource(carItem.id);

            return convertView;
        }
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }


}
