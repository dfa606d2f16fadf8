/*
 * Shows a long-press popup for a chat message, anchored to a view, with a row of reaction icons,
 * an item grid and a "more" panel of quick-comment entries. Callers set the anchor, message, item
 * data and listeners, then call showMessageEventPopupWindow or showMoreEventPopupWindow. Each of
 * these rebuilds the content inside the shared rootView, then initPopupWindow measures it, places
 * it above or below the anchor, and shows or updates the window. A first show places the view
 * invisibly and posts a second initPopupWindow pass, which takes the update path, reveals the view
 * and aligns the arrow. While the popup is shown, a revoke observer closes it if the selected
 * message is revoked, and both hide and dismissal unregister that observer.
 */
package com.ixtavan.ei.message.widget.viewpager.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.widget.VerticalGridView;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.session.emoji.EntryLoader;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentDataManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowHelper {
    private final String TAG = "PopupWindowHelper";
    /**
     * Message service used only to register and unregister the revoke observer.
     */
    private final MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
    private final Observer<RevokeMsgNotification> revokeMsgNotificationObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            // Events are ignored when nothing is selected or the notification has no message, so
            // hide is reached only when the uuids match.
            if (notification == null || notification.getMessage() == null || selectedMessage == null) {
                return;
            }
            if (TextUtils.equals(notification.getMessage().getUuid(), selectedMessage.getUuid())) {
                hide();
            }
        }
    };
    /**
     * Which content is in the popup: DEF is the message view and MORE is the quick-comment panel.
     * It decides what the more button does and which icon it shows.
     */
    private enum DIALOG_MODE {
        DEF,
        MORE,
    }

    private final Context mContext;
    /**
     * Created lazily in initPopupWindow and set back to null by hide, so the next show builds a
     * new window with fresh size and focus settings.
     */
    private PopupWindow mPopupWindow;
    /**
     * Inflated once in the constructor; each show replaces only the children of popRelativeLayout
     * inside it.
     */
    private final View rootView;

    private View mAnchorView;
    private AdapterView.OnItemClickListener mItemClickListener;
    private View.OnClickListener emoticonClickListener;
    private List<GridViewItem> mItemData;
    /**
     * Message the popup acts on; showMessageEventPopupWindow requires it, and revoke notifications
     * are matched against its uuid.
     */
    private IMMessage selectedMessage;

    /**
     * Read only when the window is created, so a change takes effect after the next hide.
     */
    private boolean mModal;
    private boolean isShowArrow = true;
    private DIALOG_MODE dialog_mode = DIALOG_MODE.DEF;

    @SuppressLint("InflateParams")
    public PopupWindowHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        mContext = context;
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.message_long_touch_pop, null);
        // Refreshes the shared screen size that initPopupWindow uses for horizontal centring and
        // for choosing above or below.
        ViewUtils.setHeightWidth();
    }

    /**
     * 自动调整小箭头位置,使其尖端能够指到Anchor的正中间
     */
    private void autoAdjustArrowPos(View popView, View anchorView, boolean isBottom) {

        View bottomView = popView.findViewById(R.id.bottom_bar);
        View topView = popView.findViewById(R.id.top_bar);
        int[] locationOfPopView = new int[2];
        popView.getLocationOnScreen(locationOfPopView);
        int leftOfPopView = locationOfPopView[0];

        // Reuses the same array, because the popup's x has already been copied out.
        anchorView.getLocationOnScreen(locationOfPopView);
        int leftOfAnchorView = locationOfPopView[0];

        // Left margin that puts the arrow's centre under the anchor's centre, measured from the
        // popup's own left edge; e.g. anchor at x=100 with width 200, arrow width 40 and popup at
        // x=50 give 100+100-20-50=130.
        int arrowMarginLeft = leftOfAnchorView + anchorView.getMeasuredWidth() / 2 - bottomView.getMeasuredWidth() / 2
                - leftOfPopView;
        topView.setVisibility(isBottom ? View.INVISIBLE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(topView, isBottom ? View.INVISIBLE : View.VISIBLE);
        bottomView.setVisibility(isBottom ? View.VISIBLE : View.INVISIBLE);
        VdsAgent.onSetViewVisibility(bottomView, isBottom ? View.VISIBLE : View.INVISIBLE);

        // Both arrows get the same margin, so whichever one is visible is aligned.
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        bottomParams.leftMargin = arrowMarginLeft;

        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        topParams.leftMargin = arrowMarginLeft;

        // Needed so the new margins are applied in a layout pass.
        popView.requestLayout();
    }

    /**
     * Trims the reply row to at most one child per item, removing from the end; e.g. 5 children
     * and 3 items removes indexes 4 and 3, and nothing is removed when there are at least as many
     * items as children. mItemData must already be set.
     */
    private void ceilPopupWindowRealWidth(LinearLayout replyLayout) {
        int oldWidth = replyLayout.getChildCount();
        int realWidth = Math.min(oldWidth, mItemData.size());

        for (int i = oldWidth - 1; i >= realWidth; i--) {
            replyLayout.removeViewAt(i);
        }
    }

    /**
     * Wires the five reaction icons to the shared listener and the more button to switch modes.
     * dialog_mode must be set before this runs, because the icon choice reads it.
     */
    private void initListener() {
        rootView.findViewById(R.id.fightingImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.roseImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.goodImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.applauseImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.agreeImageView).setOnClickListener(listener);
        View moreView = rootView.findViewById(R.id.moreImageView);
        moreView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // In the message view the button opens the more panel in the same window; in the more
            // panel it closes the popup.
            if (dialog_mode == DIALOG_MODE.DEF) {
                showMoreEventPopupWindow();
            } else {
                hide();
            }
        });
        moreView.findViewById(R.id.iv_more_icon)
                .setBackgroundResource(dialog_mode == DIALOG_MODE.DEF ? R.drawable.message_icon_emoji_more
                        : R.drawable.message_icon_close);
    }
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Only tagged views are forwarded, and the tag identifies the reaction to the caller.
            // The popup closes only when a listener is set to receive the click.
            if (v.getTag() != null) {
                Blog.i(TAG, "onClick->tag:" + v.getTag());
                if (emoticonClickListener != null) {
                    emoticonClickListener.onClick(v);
                    hide();
                }
            }
        }
    };

    @SuppressLint("InflateParams")
    private void initMessageView(boolean isShowReply) {
        ViewGroup linearLayout = rootView.findViewById(R.id.popRelativeLayout);
        // Clears the previous content so repeated shows do not stack inflated layouts, and so the
        // ids below resolve to the fresh views.
        linearLayout.removeAllViews();
        LayoutInflater.from(mContext)
                .inflate(R.layout.message_long_touch_pop_merge, linearLayout);
        LinearLayout replyLayout = rootView.findViewById(R.id.replyLinearLayout);
        View middleLineView = rootView.findViewById(R.id.middleLineView);

        VerticalGridView gridView = rootView.findViewById(R.id.gridView);

        // Without the reply row, its height and margins are zeroed so it takes no space, the grid
        // gets its own top and bottom margins, and the divider is hidden.
        if (!isShowReply) {
            // Must run before setNumColumns below, which takes the column count from the trimmed
            // row.
            ceilPopupWindowRealWidth(replyLayout);
            RelativeLayout.LayoutParams layoutPrams = (RelativeLayout.LayoutParams) replyLayout.getLayoutParams();
            layoutPrams.height = 0;
            layoutPrams.topMargin = 0;
            layoutPrams.bottomMargin = 0;
            replyLayout.setLayoutParams(layoutPrams);

            RelativeLayout.LayoutParams gridLinearParms = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            gridLinearParms.topMargin = CommonUtilKt.dp2px(16.0F);
            gridLinearParms.bottomMargin = CommonUtilKt.dp2px(8.0F);
            gridView.setLayoutParams(gridLinearParms);
            middleLineView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(middleLineView, View.GONE);
        }
        // The copy keeps the adapter unaffected by later changes to the caller's list.
        List<GridViewItem> items = new ArrayList<>(mItemData);
        gridView.setNumColumns(replyLayout.getChildCount());
        gridView.setAdapter(new PopGridViewAdapter(mContext, items));
        gridView.setOnItemClickListener(mItemClickListener);


        // Icon listeners are wired only when the reply row is shown.
        if (isShowReply) {
            initListener();
        }
    }


    @SuppressLint("InflateParams")
    private void initMoreView() {
        ViewGroup linearLayout = rootView.findViewById(R.id.popRelativeLayout);
        // Swaps in the more-panel layout in place of the message content.
        linearLayout.removeAllViews();
        LayoutInflater.from(mContext)
                .inflate(R.layout.message_long_touch_pop_merge_more, linearLayout);

        VerticalGridView gridView = rootView.findViewById(R.id.gridMoreView);
        List<EntryLoader.Entry> data = QuickCommentDataManager.getInstance().getDefaultEntries();
        gridView.setAdapter(new PopMoreGridViewAdapter(mContext, data));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, position, id);
            Blog.i(TAG, "initMoreView->setOnItemClickListener:" + position);
            if (emoticonClickListener != null) {
                // Puts the entry ID in the tag so the caller receives a view in the same form as a
                // tapped reaction icon.
                view.setTag(data.get(position).ID);
                emoticonClickListener.onClick(view);
                hide();
            }
        });

        // Rewires the more button from the new layout; because dialog_mode is already MORE, it now
        // shows the close icon and hides the popup.
        initListener();
    }

    private void initPopupWindow() {

        // Measures with unspecified specs (0) to get the content's natural size. This is
        // recomputed on every pass because the content changes between modes.
        rootView.measure(0, 0);
        final int width = rootView.getMeasuredWidth();
        final int height = rootView.getMeasuredHeight();

        if (mPopupWindow == null) {
            // 这里我们手动为PopWindow设置宽高
            mPopupWindow = new PopupWindow(rootView, width, height);
            mPopupWindow.setOutsideTouchable(true); // 点击外部关闭。该属性需要setBackgroundDrawable先设置才能响应
            mPopupWindow.setFocusable(mModal); // 可以获取焦点，否则无法点击
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
                    (Bitmap) null));
            // Also unregisters the observer when the window closes through an outside touch rather
            // than through hide.
            mPopupWindow.setOnDismissListener(() -> registerObservers(false));
        }
        //取得anchor的定位
        final Rect anchorRect = ViewUtils.locateView(mAnchorView);
        final int spaceDistance = 0;
        final int contentWidth = ViewUtils.mDeviceWidth;
        // The default left edge centres the popup on screen; e.g. screen 1080 and width 600 give
        // 240.
        final int nWidthMargin = (contentWidth - width) / 2;
        int left = nWidthMargin;
        // Right edge of the centred position (840 in the example). On the right side the popup
        // ends at the farther of this and the anchor's right edge, e.g. anchor right 1000 gives
        // max(1000, 840)-600=400, while an anchor on the left at 100 gives min(100, 240)=100.
        int nRight = nWidthMargin + width;
        // Only anchors narrower than half the screen are aligned to a side, and wider ones stay
        // centred. A zero-width anchor divides to Infinity and also enters here.
        if (ViewUtils.mDeviceWidth * 1.0 / anchorRect.width() > 2) {
            //根据anchorView中心位于屏幕的左侧还是右侧,来决定PopupWindow显示在anchorView的左侧还是右侧
            if (isLocationOnScreenLeft(anchorRect)) {
                //弹出窗口显示在左边
                left = Math.min(anchorRect.left - spaceDistance, nWidthMargin);
            } else {
                //弹出窗口显示在右边
                left = Math.max(anchorRect.right + spaceDistance, nRight) - width;
            }
        }
        int top;
        // isBottom 表示箭头在弹窗底部，即弹窗位于anchor上方
        boolean isBottom = (anchorRect.top - height) > (ViewUtils.mDeviceHeight - (anchorRect.bottom + height));
        if (isBottom) {
            //在anchor的上面
            top = anchorRect.top - height - spaceDistance;
        } else {
            //在anchor的下面
            top = anchorRect.bottom + spaceDistance;
        }
        Blog.i(TAG, "isBottom:" + isBottom + ",left:" + left + ",top:" + top + ",width:" + width + ",height:" + height);
        // Taken on the posted second pass and when switching modes while shown. It moves and
        // resizes the window in place, then reveals the view and places the arrow after layout.
        if (mPopupWindow.isShowing()) {
            Blog.i(TAG, "update");
            mPopupWindow.update(left, top, width, height);
            // Posted so the arrow is computed from screen positions and sizes after the update has
            // been laid out.
            rootView.post(() -> {
                rootView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(rootView, View.VISIBLE);
                if (isShowArrow) {
                    //根据anchor的位置来指定箭头的位置
                    autoAdjustArrowPos(rootView, mAnchorView, isBottom);
                }
            });
        } else {
            Blog.i(TAG, "showAtLocation");
            // Shown invisible first so the user does not see it at a provisional position or size.
            rootView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(rootView, View.INVISIBLE);
            mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, left, top);
            VdsAgent.showAtLocation(mPopupWindow, mAnchorView, Gravity.NO_GRAVITY, left, top);
            int finalLeft = left, finalTop = top;
            // Re-runs placement once the view is attached and laid out. That pass finds the window
            // already showing, so it takes the update branch, which reveals the view.
            rootView.post(() -> {
                Blog.i(TAG, "onGlobalLayout,left:" + finalLeft + ",top:" + finalTop + ",width:" + rootView.getMeasuredWidth() + ",height:" + rootView.getMeasuredHeight());
                initPopupWindow();
            });
        }
    }

    /**
     * 判断contentView是否需要放置在anchorView的左边
     */
    private boolean isLocationOnScreenLeft(Rect anchorRect) {
        // Compares the anchor's horizontal centre with the screen's; e.g. an anchor from 100 to
        // 300 has centre 200, left of 540 on a 1080 screen.
        int anchorViewCenterX = (anchorRect.right + anchorRect.left) / 2;
        int contentViewHalfWidth = ViewUtils.mDeviceWidth / 2;
        return anchorViewCenterX < contentViewHalfWidth;
    }

    private void registerObservers(boolean register) {
        // true registers the observer with the message service and false unregisters it.
        service.observeRevokeMessage(revokeMsgNotificationObserver, register);
    }

    public void hide() {
        // Nulls the window after dismissing so the next show recreates it. The observer is
        // unregistered even when nothing was showing.
        if (isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        registerObservers(false);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    public void setEmoticonClickListener(View.OnClickListener emoticonClickListener) {
        this.emoticonClickListener = emoticonClickListener;
    }

    public void setIMMessage(IMMessage message) {
        selectedMessage = message;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItemData(List<GridViewItem> itemData) {
        mItemData = itemData;
    }

    public void setModal(boolean modal) {
        mModal = modal;
    }

    public void setShowArrow(boolean showArrow) {
        this.isShowArrow = showArrow;
    }


    public void showMessageEventPopupWindow(boolean isShowReply) {
        // Anchor and message are required. mItemData must also be set, because initMessageView
        // reads it.
        if (mAnchorView == null) {
            Blog.i(TAG, "error,PopupWindow show location view can  not be null");
            return;
        }
        if (selectedMessage == null) {
            Blog.i(TAG, "error,selectedMessage == null");
            return;
        }
        // Set before the view is built so initListener shows the more icon.
        dialog_mode = DIALOG_MODE.DEF;
        initMessageView(isShowReply);
        initPopupWindow();
        // Registered after showing so a revoke of selectedMessage closes the popup.
        registerObservers(true);
    }

    public void showMoreEventPopupWindow() {
        if (mAnchorView == null) {
            Blog.i(TAG, "error,PopupWindow show location view can  not be null");
            return;
        }
        // Needs no selected message. When the more button calls this while the message view is
        // showing, the update branch resizes the window in place.
        dialog_mode = DIALOG_MODE.MORE;
        initMoreView();
        initPopupWindow();
        registerObservers(true);
    }
}
