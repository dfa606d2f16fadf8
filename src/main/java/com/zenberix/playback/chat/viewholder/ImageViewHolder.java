/*
 * RecyclerView holder for an image chat message row; it resolves every child view once in the
 * constructor so binding can reuse the references.
 */
package com.zenberix.playback.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    public TextView messageInfo;
    public TextView messageSenderType;
    public ImageView chatImg;
    public RelativeLayout imgContainer;
    public TextView markTv;
    public RelativeLayout imgContainerGT;
    public ImageView labelUrl;
    public TextView hitTvAfter;
    public ImageViewHolder(View itemView) {
        super(itemView);
        // Ids are looked up within itemView; an id missing from the inflated layout leaves its
        // field null instead of throwing.
        messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
        messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
        chatImg = itemView.findViewById(R.id.item_liveback_message_chat_img);
        imgContainer = itemView.findViewById(R.id.item_liveback_message_img_container);
        imgContainerGT = itemView.findViewById(R.id.live_item_chat_message_image_click);
        markTv = itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
        // labelUrl holds an ImageView, so an image is loaded into it, not text.
        labelUrl = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
        hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
    }
}
