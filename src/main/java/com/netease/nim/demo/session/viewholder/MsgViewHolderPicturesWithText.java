/*
 * Shows a message made of optional text above a grid of pictures. inflateContentView reads the
 * attachment, registers this holder as its DataChangedObserver and sizes the grid from the picture
 * count; bindContentView then fills the text, builds a picture adapter over the same list and
 * updates the failure and progress indicators. When the attachment reports a change, onChanged
 * refreshes the grid, and picture taps and long presses come back through OnPicturesClickListener
 * to open the picture viewer or reach the shared long-click listener.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.utils.TextViewUtils;
import com.netease.nim.demo.session.adapter.PicturesWithTextMessageAdapter;
import com.netease.nim.demo.session.extension.DataChangedObserver;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.util.ArrayList;

public class MsgViewHolderPicturesWithText extends MsgViewHolderBase implements DataChangedObserver,
    PicturesWithTextMessageAdapter.OnPicturesClickListener {
  private TextView inputTextTV;
  private RecyclerView picturesRecyclerView;
  /**
   * This field hides the base class's adapter field, so the message list adapter is reached
   * through getMsgAdapter() in this class.
   */
  private PicturesWithTextMessageAdapter adapter;
  private ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> imagesArrayList;
  /**
   * Default column count; inflateContentView lowers it to 2 for exactly four pictures, and the
   * value stays on this holder afterwards.
   */
  private int spanCount = 3;
  private PicturesWithTextAttachment picturesWithTextAttachment;

  public MsgViewHolderPicturesWithText(BaseMultiItemFetchLoadAdapter adapter) {
    super(adapter);
  }

  @Override
  protected int rightBackground() {
    // Thread messages get picture-specific bubble backgrounds from the UIKit options; other
    // messages use the general ones, and leftBackground follows the same rule.
    if (!message.isThread()) {
      return NimUIKitImpl.getOptions().messageRightBackground;
    } else {
      return NimUIKitImpl.getOptions().picturesRightMessageBackground;
    }
  }

  @Override
  protected int leftBackground() {
    if (!message.isThread()) {
      return NimUIKitImpl.getOptions().messageLeftBackground;
    } else {
      return NimUIKitImpl.getOptions().picturesLeftMessageBackground;
    }
  }

  @Override
  public void inflateContentView() {
    inputTextTV = (TextView) findViewById(R.id.nim_message_item_text_body);
    picturesRecyclerView = (RecyclerView) findViewById(R.id.nim_message_item_recyclerview);

    // message must already be set when this runs, since the attachment and its picture list are
    // read here rather than in bindContentView.
    picturesWithTextAttachment = (PicturesWithTextAttachment) message.getAttachment();
    picturesWithTextAttachment.regiestCallback(this);

    imagesArrayList = picturesWithTextAttachment.getPicturesMessageBeans();
    if (imagesArrayList.size() == 4) {
      spanCount = 2;
    }
    // Columns are the span count clamped between 1 and the picture count: 1 picture gives 1
    // column, 2 give 2, 4 give 2, 5 or more give 3, and an empty list still gives 1, as
    // GridLayoutManager needs at least one span.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, Math.max(1,
        Math.min(imagesArrayList.size(), spanCount)));
    gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    picturesRecyclerView.setLayoutManager(gridLayoutManager);
  }

  @Override
  public int getContentResId() {
    return R.layout.nim_message_item_pictures_with_text;
  }

  @Override
  public void bindContentView() {
    PicturesWithTextMessageBean.TextMessageBean inputTextMessageBean =
        picturesWithTextAttachment.getInputTextMessageBean();
    if (inputTextMessageBean != null && !TextUtils.isEmpty(inputTextMessageBean.getBody())) {
      inputTextTV.setVisibility(View.VISIBLE);
      // Auto-linking of email addresses and phone numbers is turned off in multi-select mode.
      if (getMsgAdapter().getIsMoreSelectPattern()) {
        inputTextTV.setAutoLinkMask(0);
      } else {
        inputTextTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
      }
      MoonUtil.identifyFaceExpression(NimUIKit.getContext(),
          inputTextTV, MessageHelper.getContentWithAitColor(inputTextMessageBean.getBody(),
              message), 0);
      inputTextTV.setMovementMethod(LinkMovementMethod.getInstance());
      TextViewUtils.setLinkClick(inputTextTV, TextViewUtils.isSystemNumberText(message));
    } else {
      inputTextTV.setVisibility(View.GONE);
    }

    // A new picture adapter is created on each bind over the list read in inflateContentView.
    adapter = new PicturesWithTextMessageAdapter(context, message, imagesArrayList, this);
    picturesRecyclerView.setAdapter(adapter);

    refreshStatus();
    inputTextTV.setOnLongClickListener(longClickListener);
  }

  @Override
  public void onItemClick() {
    // empty
  }

  private void refreshStatus() {
    MsgStatusEnum status = message.getStatus();
    AttachStatusEnum attachStatus = message.getAttachStatus();

    // Either a failed message or a failed attachment shows the alert button; either a sending
    // message or a transferring attachment shows the progress bar.
    if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
      alertButton.setVisibility(View.VISIBLE);
    } else {
      alertButton.setVisibility(View.GONE);
    }
    if (status == MsgStatusEnum.sending
        || attachStatus == AttachStatusEnum.transferring) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onChanged(Object o) {
    // adapter stays null until the first bind, so a change reported before then is ignored.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onPicturesClick(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
    // Taps are dropped while the base class intercepts them or when CommonUtilKt.isFastClick
    // reports a repeat tap; otherwise the picture viewer starts with this message and the tapped
    // picture.
    if (isInterceptClickEvent()) {
      return;
    }
    if (CommonUtilKt.isFastClick()) {
      return;
    }
    WatchMessagePictureActivity.start(
        context, message, picturesMessageBean
    );
  }

  @Override
  public void onPicturesLongClick() {
    // Long presses on a picture reuse the holder's long-click listener, passing the grid as the
    // pressed view.
    if (longClickListener != null) {
      longClickListener.onLongClick(picturesRecyclerView);
    }
  }

}
