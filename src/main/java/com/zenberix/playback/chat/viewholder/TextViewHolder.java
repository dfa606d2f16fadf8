/*
 * RecyclerView holder for a plain text chat message row, caching the message, sender-type, mark,
 * label and trailing text views found by id at construction; the ids match those used by the image
 * and emoji holders.
 */
package com.zenberix.playback.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView messageInfo;
    public TextView messageSenderType;
    public TextView markTv;
    public ImageView labelUrl;
    public TextView hitTvAfter;
    public TextViewHolder(View itemView) {
        super(itemView);
        messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
        messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
        markTv = itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
        labelUrl = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
        hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
    }
}
