/*
 * Adds a "+" panel action that opens the picker in single-selection mode for items of any type,
 * then sends each picked item as a file message. The session id is fixed when the action is made,
 * and the session type comes from the base action when sending. Picker results reach
 * onActivityResult and are ignored unless they carry this action's request code with RESULT_OK and
 * data.
 */
package com.netease.nim.demo.session.action;

import android.app.Activity;
import android.content.Intent;

import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;
import java.util.List;

/**
 * The "+" panel's file action: picks a file of any type and sends it as a file message to the
 * session it was made for.
 */
public class FileAction extends BaseAction {

    /**
     * The local request code; makeRequestCode wraps it when the picker is launched.
     */
    private static final int PICK_FILE_REQUEST = 5;

    private final String sessionId;

    public FileAction(String sessionId) {
        // Panel icon and label for this action.
        super(R.drawable.nim_file_unknown, R.string.input_panel_file);
        this.sessionId = sessionId;
    }

    @Override
    public void onClick() {
        // Single selection of any item type, photos or not.
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setMultiMode(false)
                .setPickType(ImagePickerOption.PickType.All);
        ImagePickerLauncher.selectImages(getActivity(), makeRequestCode(PICK_FILE_REQUEST), option, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancel or missing data returns without sending.
        if (requestCode != PICK_FILE_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<GLImage> files = ImagePickerLauncher.getResultImages(data);
        // A result with no list sends nothing.
        if (files == null) {
            return;
        }
        for (GLImage picked : files) {
            File file = new File(picked.getPath());
            // One file message per picked item, named with the picker's name for it and added to
            // the panel as sent.
            sendMessageAndAddToPanel(MessageBuilder.createFileMessage(sessionId, getSessionType(), file, picked.getName()));
        }
    }
}
