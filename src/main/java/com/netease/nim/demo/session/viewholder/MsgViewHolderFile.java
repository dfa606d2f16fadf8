/*
 * Shows a file message in the chat list. inflateContentView finds the icon and two labels once.
 * bindContentView fills them from the message's FileAttachment each time the holder is bound, and
 * a tap hands that attachment and message to the file viewer.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.media.picker.util.PickerUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * A file message: icon, name and size; a tap opens the file viewer.
 */
public class MsgViewHolderFile extends MsgViewHolderBase {

    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView fileSizeLabel;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    public void inflateContentView() {
        fileIcon = (ImageView) findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = (TextView) findViewById(R.id.message_item_file_name_label);
        fileSizeLabel = (TextView) findViewById(R.id.message_item_file_detail_label);
    }

    @Override
    public void bindContentView() {
        // The cast requires that only messages carrying a FileAttachment are bound to this holder,
        // or it throws ClassCastException.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The icon is chosen from the display name alone, the same string the name label shows.
        fileIcon.setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));
        fileNameLabel.setText(attachment.getDisplayName());
        // PickerUtil turns the attachment's raw size into display text.
        fileSizeLabel.setText(PickerUtil.getFileSizeString(attachment.getSize()));
    }

    @Override
    public void onItemClick() {
        // The attachment is read again at tap time, so the click acts on whatever message the
        // holder is bound to then.
        NimUIKit.startWpsPreview((FileAttachment) message.getAttachment(), message);
    }
}
