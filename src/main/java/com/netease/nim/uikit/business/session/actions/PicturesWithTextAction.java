/*
 * Sends one custom message that bundles several picked images with a text, taken from an Intent
 * returned by a picker. onClick does nothing, so the flow starts either from an activity result
 * with code 4 or from an outside call to sendTextWithPictures, which can also attach a remote
 * extension map. Each image's local path is saved by its index on the message, and the
 * original-picture flag goes into the local extension.
 */
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Map;

public class PicturesWithTextAction extends BaseAction {


    @Override
    public void onClick() {
    }

    public PicturesWithTextAction() {
        super(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            sendTextWithPictures(data, null);
        }
    }


    /**
     * The push content is the localized image notice with the message text appended after it.
     */
    private String getPushContent(String text, int size) {
        return getContainer().activity.getString(R.string.nim_status_bar_image_message) + text;
    }

    public void sendTextWithPictures(Intent data, Map<String, Object> attachExt) {
        // A null Intent shows a long error toast. A missing or empty image list returns silently
        // without a toast.
        if (data == null) {
            ToastUtils.showToastLong(getActivity(), R.string.picker_image_error);
            return;
        }

        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
        String text = data.getStringExtra("extra_result_text");
        boolean isOriginalPic = data.getBooleanExtra("is_original", false);
        if (images == null || images.size() <= 0) {
            return;
        }
        PicturesWithTextAttachment attachment = new PicturesWithTextAttachment(images, text);

        IMMessage message = MessageBuilder.createCustomMessage(getContainer().account, getContainer().sessionType,
                getPushContent(text, images.size()), attachment);

        // attachExt is null when this is reached from onActivityResult.
        message.setRemoteExtension(attachExt);

        // The paths are stored by position, so index 0 belongs to the first image in the
        // attachment's list.
        for (int i = 0; i < images.size(); i++) {
            MessageHelper.saveLocalPathToExtension(message, i, images.get(i).getPath());
        }

        Map<String, Object> localExt = message.getLocalExtension();
        localExt.put("is_original", isOriginalPic);
        message.setLocalExtension(localExt);

        // setOrigRemoteExtension is called only when the original-picture flag is false; sending
        // originals skips it.
        if (!isOriginalPic) {
            MessageHelper.setOrigRemoteExtension(message);
        }

        getContainer().proxy.sendMessageAndAddToPanel(message);

    }
}
