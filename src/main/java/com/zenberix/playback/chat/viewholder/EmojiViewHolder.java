/*
 * RecyclerView holder for a chat message row that shows an animated GIF, looking up the text,
 * sender-type, mark, label and GIF views once at construction so binding code can set them
 * directly without repeated findViewById calls.
 */
package com.zenberix.playback.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.playback.ui.R;

import pl.droidsonroids.gif.GifImageView;

public class EmojiViewHolder extends RecyclerView.ViewHolder {

    public TextView messageInfo;
    public TextView messageSenderType;
    public GifImageView gifImg;
    public TextView markTv;
    public ImageView labelUrl;
    public TextView hitTvAfter;
    public EmojiViewHolder(View itemView) {
        super(itemView);
        messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
        messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
        // GifImageView comes from the android-gif-drawable library and can play animated GIFs.
        gifImg = itemView.findViewById(R.id.item_liveback_message_gif_img);
        markTv = itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
        labelUrl = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
        hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
    }
}
