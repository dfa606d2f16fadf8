package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.ui.ImagePickerHostActivity;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts picking pictures or videos (or taking a photo). The result comes back to the starting
 * activity's onActivityResult: "extra_result_items" (ArrayList of GLImage) and "is_original".
 */
public class ImagePickerLauncher {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IS_ORIGINAL = "is_original";

    public static void selectImages(Activity activity, int requestCode, boolean multiSelect) {
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setMultiMode(multiSelect);
        selectImages(activity, requestCode, option, false);
    }

    public static void selectImages(Activity activity, int requestCode, ImagePickerOption option, boolean isOriginal) {
        activity.startActivityForResult(ImagePickerHostActivity.pickIntent(activity, option, isOriginal), requestCode);
    }

    public static void takePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(ImagePickerHostActivity.cameraIntent(activity), requestCode);
    }

    @SuppressWarnings("unchecked")
    public static List<GLImage> getResultImages(Intent data) {
        return (List<GLImage>) data.getSerializableExtra(EXTRA_RESULT_ITEMS);
    }

    public static boolean isOriginal(Intent data) {
        return data.getBooleanExtra(EXTRA_IS_ORIGINAL, false);
    }

    static ArrayList<GLImage> single(GLImage image) {
        ArrayList<GLImage> list = new ArrayList<>();
        list.add(image);
        return list;
    }
}
