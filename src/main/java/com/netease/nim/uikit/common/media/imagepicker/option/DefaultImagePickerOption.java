package com.netease.nim.uikit.common.media.imagepicker.option;

/**
 * The chat's picker options, reset on each getInstance().
 */
public class DefaultImagePickerOption extends ImagePickerOption {

    public static DefaultImagePickerOption getInstance() {
        return new DefaultImagePickerOption();
    }
}
