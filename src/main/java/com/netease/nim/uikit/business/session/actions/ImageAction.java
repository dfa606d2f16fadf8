package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.ei.message.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;

/**
 * The "+" panel's picture action: picks pictures from the album (several at once) and sends each
 * as a picture message.
 */
public class ImageAction extends PickImageAction {

    public ImageAction() {
        super(R.drawable.nim_file_image, R.string.input_panel_photo, true);
    }

    @Override
    protected void onPicked(File file, boolean isOriginal) {
        sendMessageAndAddToPanel(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName()));
    }
}
