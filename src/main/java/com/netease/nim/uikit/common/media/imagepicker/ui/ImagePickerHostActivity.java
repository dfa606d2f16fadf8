/*
 * Shows no layout of its own and hands the work to the system. onCreate starts either the camera,
 * which writes to a file named here, or ACTION_GET_CONTENT with a MIME type taken from the option.
 * onActivityResult turns what comes back into GLImages, crops them when a crop size is set, and
 * finishes with them under ImagePickerLauncher's keys. photoFile and cropSize go into the saved
 * state, because the system may recreate this activity while the camera or picker is in front.
 * Picked content is copied into temp storage, so the result holds plain file paths.
 */
package com.netease.nim.uikit.common.media.imagepicker.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.ixtavan.ei.library.utils.FileProviderUtils;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Hands picking to the system's picker or camera and gives the picked files back as GLImages
 * (copied into the app's files), the way the chat's panels read a pick.
 */
public class ImagePickerHostActivity extends Activity {

    private static final String EXTRA_OPTION = "option";
    private static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_SYSTEM = 1;
    private static final String STATE_PHOTO_FILE = "photo_file";
    private static final String STATE_CROP_SIZE = "crop_size";

    private boolean isOriginal;
    private File photoFile;
    private int cropSize;

    public static Intent pickIntent(Context context, ImagePickerOption option, boolean isOriginal) {
        return new Intent(context, ImagePickerHostActivity.class)
                .putExtra(EXTRA_OPTION, option)
                .putExtra(ImagePickerLauncher.EXTRA_IS_ORIGINAL, isOriginal);
    }

    public static Intent cameraIntent(Context context) {
        return new Intent(context, ImagePickerHostActivity.class).putExtra(EXTRA_CAMERA, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read even after recreation, because the recreated activity gets the same starting
        // intent.
        isOriginal = getIntent().getBooleanExtra(ImagePickerLauncher.EXTRA_IS_ORIGINAL, false);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_PHOTO_FILE);
            photoFile = path == null ? null : new File(path);
            cropSize = savedInstanceState.getInt(STATE_CROP_SIZE, 0);
            // Returning here stops a second system screen from opening; the first one's result
            // still comes to onActivityResult.
            return;
        }
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            // The camera writes into this file through a FileProvider URI, and the write grant
            // lets the camera app do so.
            photoFile = new File(StorageUtil.getWritePath("photo_" + System.currentTimeMillis() + ".jpg", StorageType.TYPE_IMAGE));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.uriFromFile(this, photoFile))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            ImagePickerOption option = (ImagePickerOption) getIntent().getSerializableExtra(EXTRA_OPTION);
            // Only this branch sets cropSize, so camera mode never crops.
            cropSize = option == null ? 0 : option.getCropSize();
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            ImagePickerOption.PickType type = option == null ? ImagePickerOption.PickType.Image : option.getPickType();
            intent.setType(type == ImagePickerOption.PickType.Video ? "video/*" : type == ImagePickerOption.PickType.All ? "*/*" : "image/*");
            // With a null option, only a single pick is asked for.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option != null && option.isMultiMode());
        }
        try {
            // If no app handles the intent, ActivityNotFoundException, a RuntimeException, is
            // thrown. The caller then gets RESULT_CANCELED and this screen still closes.
            startActivityForResult(intent, REQUEST_SYSTEM);
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(STATE_PHOTO_FILE, photoFile.getAbsolutePath());
        }
        outState.putInt(STATE_CROP_SIZE, cropSize);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<GLImage> images = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            // Only camera mode sets photoFile. exists() covers a camera that reports OK without
            // writing the file.
            if (photoFile != null && photoFile.exists()) {
                images.add(toImage(photoFile, "image/jpeg"));
            } else if (data != null) {
                // Several picks arrive as ClipData and one pick as getData. ClipData is checked
                // first, so all items are taken when both are set.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        add(images, data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    add(images, data.getData());
                }
            }
        }
        // Every item goes through crop, videos included. crop returns an item unchanged when it
        // cannot be decoded as a bitmap.
        if (cropSize > 0) {
            for (int i = 0; i < images.size(); i++) {
                images.set(i, crop(images.get(i), cropSize));
            }
        }
        // An empty list, whether from a cancel or from every copy failing, reports
        // RESULT_CANCELED, so callers get OK only together with images.
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(ImagePickerLauncher.EXTRA_RESULT_ITEMS, images)
                    .putExtra(ImagePickerLauncher.EXTRA_IS_ORIGINAL, isOriginal));
        }
        finish();
    }

    private void add(ArrayList<GLImage> images, Uri uri) {
        ContentResolver resolver = getContentResolver();
        // The fallback name when the provider gives no display name.
        String name = "pick_" + System.currentTimeMillis();
        // DISPLAY_NAME is read only for the file name; if the provider throws here, the fallback
        // name stays.
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        // The time prefix keeps picks of files with the same name from landing on the same temp
        // path, unless they fall in the same millisecond.
        File file = new File(StorageUtil.getWritePath(System.currentTimeMillis() + "_" + name, StorageType.TYPE_TEMP));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                // A provider that opens no stream adds nothing for this URI.
                return;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy leaves only this URI out of the result; the other picks still go
            // through.
            return;
        }
        // The MIME type comes from the provider, for example video/mp4 for a video; toImage uses
        // image/jpeg when it is null.
        GLImage image = toImage(file, resolver.getType(uri));
        image.setName(name);
        images.add(image);
    }

    /** The centre square of the picture, scaled to size x size, as a new JPEG file. */
    private static GLImage crop(GLImage image, int size) {
        Bitmap source = BitmapFactory.decodeFile(image.getPath());
        if (source == null) {
            return image;
        }
        // For a 4000x3000 photo, side is 3000, the left offset is (4000-3000)/2 = 500 and the top
        // offset is 0. The centre 3000x3000 square is kept and then scaled to size x size.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        File file = new File(StorageUtil.getWritePath("crop_" + System.currentTimeMillis() + ".jpg", StorageType.TYPE_TEMP));
        try (OutputStream out = new FileOutputStream(file)) {
            // If the write fails, the uncropped image is returned instead.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return image;
        }
        // Width and height are both the requested size, because the bitmap was scaled to exactly
        // that.
        return new GLImage(file.getAbsolutePath(), file.getName(), file.length(), size, size, "image/jpeg");
    }

    private static GLImage toImage(File file, String mimeType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so no pixels are loaded. If the file cannot be decoded, as with
        // a video, outWidth and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new GLImage(file.getAbsolutePath(), file.getName(), file.length(), options.outWidth, options.outHeight,
                mimeType == null ? "image/jpeg" : mimeType);
    }
}
