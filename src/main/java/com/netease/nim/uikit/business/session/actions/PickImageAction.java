/*
 * Base for "+" panel actions that open the image picker and hand each picked file to the subclass.
 * onClick launches the picker with the multiSelect flag fixed at construction. The result comes
 * back through onActivityResult, which reads the picked images and the original flag from the
 * intent. It then calls onPicked once for every image that has a non-null path.
 */
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.util.List;

/**
 * An action that picks pictures (or takes a photo) and sends each.
 */
public abstract class PickImageAction extends BaseAction {

    /**
     * This is the request code onActivityResult compares against. onClick passes it through
     * makeRequestCode before launching the picker.
     */
    protected static final int PICK_IMAGE_REQUEST = 4;

    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    /** A picked picture; isOriginal: send it unscaled. */
    protected abstract void onPicked(File file, boolean isOriginal);

    @Override
    public void onClick() {
        ImagePickerLauncher.selectImages(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST), multiSelect);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST) {
            onPickImageActivityResult(requestCode, data);
        }
    }

    /** Sends every picture in the picker's result. */
    protected void onPickImageActivityResult(int requestCode, Intent data) {
        // With no result intent there is nothing to read, so nothing is sent.
        if (data == null) {
            return;
        }
        List<GLImage> images = ImagePickerLauncher.getResultImages(data);
        boolean isOriginal = ImagePickerLauncher.isOriginal(data);
        if (images == null) {
            return;
        }
        for (GLImage image : images) {
            if (image.getPath() != null) {
                onPicked(new File(image.getPath()), isOriginal);
            }
        }
    }
}
