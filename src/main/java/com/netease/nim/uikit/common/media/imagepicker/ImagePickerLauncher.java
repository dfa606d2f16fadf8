/*
 * Starts ImagePickerHostActivity for a result, either with an ImagePickerOption to pick media or
 * in camera mode. It then reads what that activity sends back: the picked GLImages under
 * EXTRA_RESULT_ITEMS and the original flag under EXTRA_IS_ORIGINAL. The caller supplies the
 * request code, so its onActivityResult can tell these results apart. saveImageForIcon stands
 * apart from this: it writes the bitmap an ImageView shows to app storage.
 */
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.ixtavan.ei.library.utils.ToastUtils;

import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.ui.ImagePickerHostActivity;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts picking pictures or videos (or taking a photo). The result comes back to the starting
 * activity's onActivityResult: "extra_result_items" (ArrayList of GLImage) and "is_original".
 */
public class ImagePickerLauncher {

    /**
     * The host activity writes its result under these keys, so getResultImages and isOriginal
     * depend on them matching.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IS_ORIGINAL = "is_original";

    public static void selectImages(Activity activity, int requestCode, boolean multiSelect) {
        // A new option is made on each call, so settings from an earlier pick do not carry over;
        // only multi mode differs from the defaults.
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setMultiMode(multiSelect);
        selectImages(activity, requestCode, option, false);
    }

    public static void selectImages(Activity activity, int requestCode, ImagePickerOption option, boolean isOriginal) {
        activity.startActivityForResult(ImagePickerHostActivity.pickIntent(activity, option, isOriginal), requestCode);
    }

    public static void takePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(ImagePickerHostActivity.cameraIntent(activity), requestCode);
    }

    /** Picks one picture for an avatar; the picture comes back as with selectImages. */
    public static void pickImageForIcon(Activity activity, int requestCode, ImageView imageView) {
        selectImages(activity, requestCode, false);
    }

    /** Saves the picture an avatar view shows to the pictures folder, as a JPEG. */
    public static void saveImageForIcon(Activity activity, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Only a drawable backed by a bitmap can be written out; any other drawable type gets the
        // failure toast.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            ToastUtils.showToast(activity, "保存失败");
            return;
        }
        // The app-specific external pictures folder. The file name carries the current time in
        // milliseconds, so each save makes a new file.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "icon_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream whether or not compress succeeds. Quality 100 is
        // the highest JPEG setting.
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            ToastUtils.showToast(activity, "已保存到" + file.getAbsolutePath());
        } catch (IOException e) {
            ToastUtils.showToast(activity, "保存失败");
        }
    }

    @SuppressWarnings("unchecked")
    public static List<GLImage> getResultImages(Intent data) {
        // The host puts an ArrayList, which is Serializable, so the cast holds. With no such
        // extra, this returns null.
        return (List<GLImage>) data.getSerializableExtra(EXTRA_RESULT_ITEMS);
    }

    /**
     * False when the extra is absent.
     */
    public static boolean isOriginal(Intent data) {
        return data.getBooleanExtra(EXTRA_IS_ORIGINAL, false);
    }

    /**
     * Wraps one image in the list type that the result extra carries.
     */
    static ArrayList<GLImage> single(GLImage image) {
        ArrayList<GLImage> list = new ArrayList<>();
        list.add(image);
        return list;
    }
}
