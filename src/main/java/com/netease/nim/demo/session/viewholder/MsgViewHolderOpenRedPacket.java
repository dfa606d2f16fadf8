/*
 * Shows a notice that a red packet was opened, as a centred item with no avatar, no bubble, no
 * status indicator and no read receipt. bindContentView sets the text from the attachment's
 * getDesc, using the session type and the opener's account, but only when both the opener and the
 * sender accounts are non-empty.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

public class MsgViewHolderOpenRedPacket extends MsgViewHolderBase {

  private LinearLayout linearLayout;
  private TextView packetMessageText;
  private RedPacketOpenedAttachment attachment;

  public MsgViewHolderOpenRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
    super(adapter);
  }

  @Override
  protected boolean isShowHeadImage() {
    return false;
  }

  @Override
  protected boolean isMiddleItem() {
    return true;
  }

  @Override
  protected boolean isShowBubble() {
    return false;
  }

  @Override
  public int getContentResId() {
    return R.layout.red_packet_open_item;
  }

  @Override
  public void inflateContentView() {
    linearLayout = ((LinearLayout) findViewById(R.id.packet_ll));
    packetMessageText = ((TextView) findViewById(R.id.packet_message));
  }

  @Override
  public void bindContentView() {
    // The base status layout is hidden on every bind.
    message_item_status_layout.setVisibility(View.GONE);
    attachment = (RedPacketOpenedAttachment) message
        .getAttachment();
    if (attachment != null && validAttachment(attachment)) {
      packetMessageText.setText(attachment.getDesc(message.getSessionType(),
          attachment.getOpenAccount()));
    }
  }

  private boolean validAttachment(RedPacketOpenedAttachment attachment) {
    return !TextUtils.isEmpty(attachment.getOpenAccount()) && !TextUtils.isEmpty(attachment
        .getSendAccount());
  }

  /**
   * Returns true for every long click, reporting it as handled; taps are likewise ignored by the
   * empty onItemClick.
   */
  @Override
  protected boolean onItemLongClick() {
    return true;
  }

  @Override
  public void onItemClick() {
    // empty
  }

  @Override
  protected boolean shouldDisplayReceipt() {
    return false;
  }

}
