/*
 * Draws a merged-forward message from its MultiRetweetAttachment. It shows the source chat's name
 * as a title and a digest of sender and abstract lines, and a tap opens the full forwarded
 * messages.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;

import java.util.List;

/**
 * A merged forward: the chat it came from and its first messages; a tap opens them all.
 */
public class MsgViewHolderMultiRetweet extends MsgViewHolderBase {

    private TextView sessionNameView;
    private TextView digestView;

    public MsgViewHolderMultiRetweet(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_multi_retweet;
    }

    @Override
    public void inflateContentView() {
        sessionNameView = (TextView) findViewById(R.id.message_item_multi_retweet_title);
        digestView = (TextView) findViewById(R.id.message_item_multi_retweet_digest);
    }

    @Override
    public void bindContentView() {
        // The cast assumes this holder is used only for messages whose attachment is a
        // MultiRetweetAttachment.
        MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
        sessionNameView.setText(attachment.getSessionName());
        StringBuilder digest = new StringBuilder();
        List<String> senders = attachment.getSenderNames();
        List<String> abstracts = attachment.getMessageAbstracts();
        // Pairs sender i with abstract i up to the shorter list's length, one pair per line with
        // no trailing newline. Senders [A, B, C] with abstracts [x, y] give "A: x" then "B: y",
        // and empty lists leave the digest blank.
        for (int i = 0; i < Math.min(senders.size(), abstracts.size()); i++) {
            if (i > 0) {
                digest.append('\n');
            }
            digest.append(senders.get(i)).append(": ").append(abstracts.get(i));
        }
        digestView.setText(digest);
    }

    @Override
    public void onItemClick() {
        // The whole message is handed over, so the viewer works from the same attachment.
        WatchMultiRetweetActivity.start(context, message);
    }
}
