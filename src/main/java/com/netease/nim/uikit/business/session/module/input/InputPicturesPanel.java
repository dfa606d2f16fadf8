/*
 * Manages the horizontal strip of pictures staged in the message input before sending.
 * openSelectPictures opens the picker with the current selection. onActivityResult sends any
 * picked videos at once and keeps the rest in glImages, which the adapter draws, and deletions
 * come back through the adapter callback. sendTextWithPictures hands the staged pictures, the
 * original-quality flag and any text to one of two send actions, and after each change the strip's
 * container is shown or hidden.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.ScrollSpeedLinearLayoutManger;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.actions.PicturesWithTextAction;
import com.netease.nim.uikit.business.session.adapter.InputPicturesAdapter;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputPicturesPanel implements InputPicturesAdapter.HolderEventListener {

    private static final int PICK_IMAGE_COUNT = 9;
    public static final int ACTION_CODE = 100;
    private RecyclerView recyclerView;
    private InputPicturesAdapter inputPicturesAdapter;
    /**
     * Staged pictures; this same list object is given to the adapter and to the picker as its
     * preselection.
     */
    private ArrayList<GLImage> glImages = new ArrayList<>();
    private Container container;
    /**
     * Whether the picker came back with original quality chosen; it is passed on when sending and
     * reset when the selection is cleared.
     */
    private boolean isOrigin = false;
    private ImageAction imageAction = new ImageAction();//发送视频，原图直接处理了
    private PicturesWithTextAction picturesWithTextAction = new PicturesWithTextAction();//带文字的消息
    private LinearLayoutManager linearLayoutManager;
    private OnPicturesCountChanged onPicturesCountChanged;

    public InputPicturesPanel(Container container, RecyclerView recyclerView) {
        this.container = container;
        this.recyclerView = recyclerView;
        init();
    }

    private void init() {
        linearLayoutManager = new ScrollSpeedLinearLayoutManger(container.activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        inputPicturesAdapter = new InputPicturesAdapter(container.activity, glImages);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(container.activity,
                LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(container.activity.getDrawable(R.drawable.nim_message_input_pictures_listview_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(inputPicturesAdapter);
        inputPicturesAdapter.setEventListener(this);

        initAction();
    }

    private void initAction() {
        //绑定消息发送逻辑
        imageAction.setContainer(container);
        picturesWithTextAction.setContainer(container);

        imageAction.setIndex(ACTION_CODE);
        picturesWithTextAction.setIndex(ACTION_CODE);
    }

    private void updateRecyclerViewVisibility() {
        // Visibility is set on the parent container rather than the RecyclerView itself, and each
        // change is also reported to VdsAgent.
        ViewGroup recyclerViewParent = (ViewGroup) recyclerView.getParent();
        if (glImages.size() == 0) {
            recyclerViewParent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(recyclerViewParent, View.GONE);
        } else {
            recyclerViewParent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(recyclerViewParent, View.VISIBLE);
            View coverView = recyclerViewParent.findViewById(R.id.message_input_panel_images_cover_view);
            // The cover shows only above four pictures: with 5 it is VISIBLE, with 4 INVISIBLE,
            // which unlike GONE keeps its space in the layout.
            int coverVisibility = glImages.size() > 4 ? View.VISIBLE : View.INVISIBLE;
            coverView.setVisibility(coverVisibility);
            VdsAgent.onSetViewVisibility(coverView, coverVisibility);
        }
    }

    public void clearGLImages() {
        // The original-quality flag is reset along with the list, so the next selection starts
        // with isOrigin false.
        isOrigin = false;
        glImages.clear();
        inputPicturesAdapter.notifyDataSetChanged();
        updateRecyclerViewVisibility();
    }

    public boolean hasPictures() {
        return glImages.size() > 0;
    }

    public void onActivityResult(Intent data) {
        // A null result is reported with a toast and leaves the staged pictures unchanged.
        if (data == null) {
            ToastUtils.showToastLong(container.activity, R.string.picker_image_error);
            return;
        }

        List<GLImage> images = (List<GLImage>) data.getSerializableExtra("extra_result_items");
        // isOrigin is updated before the emptiness check, so it changes even when no items come
        // back.
        isOrigin = data.getBooleanExtra("is_original", false);
        if (images != null && images.size() != 0) {
            // A non-empty result replaces the whole selection rather than adding to it; the picker
            // is opened with the current list preselected.
            glImages.clear();
            for (GLImage image : images) {
                // Videos go to imageAction at once and never enter the staged list, e.g. 2
                // pictures and 1 video leave 2 entries.
                if (image.isVideo()) {
                    //发送视频
                    imageAction.onGetLocalVideoResult(image);
                } else {
                    glImages.add(image);
                }
            }
            // Redrawn once for the whole result, also when it held only videos.
            inputPicturesAdapter.notifyDataSetChanged();
            updateRecyclerViewVisibility();
            // The listener is told even when the result held only videos.
            if (onPicturesCountChanged != null) {
                onPicturesCountChanged.onSelectedPicturesChanged(inputPicturesAdapter.getPictures());
            }
        }
    }

    @Override
    public void onImageViewClick(int position) {
        ImagePickerLauncher.previewImage(container.activity, glImages, position);
    }

    @Override
    public void onImageViewDelClick(GLImage path) {
        // The listener gets the adapter's list after the removal, and visibility is then
        // recomputed from glImages.
        inputPicturesAdapter.removeGLImage(path);
        if (onPicturesCountChanged != null) {
            onPicturesCountChanged.onSelectedPicturesChanged(inputPicturesAdapter.getPictures());
        }
        updateRecyclerViewVisibility();
    }

    public void openSelectPictures() {
        //打开图片选择
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setShowCamera(true)
                .setPickType(ImagePickerOption.PickType.All).setMultiMode(true).setSelectMax(PICK_IMAGE_COUNT).setSelectedList(glImages);
        // Multi-select over all media types with camera, capped at PICK_IMAGE_COUNT; the request
        // code comes from imageAction.makeRequestCode(4).
        ImagePickerLauncher.selectImages(container.activity, imageAction.makeRequestCode(4), option, true);
    }

    public void regiestOnPicturesCountChanged(OnPicturesCountChanged onPicturesCountChanged) {
        // Only one listener is kept; registering again replaces it, and null stops notifications.
        this.onPicturesCountChanged = onPicturesCountChanged;
    }

    public static interface OnPicturesCountChanged {
        void onSelectedPicturesChanged(List<GLImage> pictures);
    }

    /**
     * Packs the staged pictures into an Intent under the same extra keys that onActivityResult
     * reads, and always returns true.
     */
    public boolean sendTextWithPictures(String text, Map<String, Object> extension) {
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", glImages);
        intent.putExtra("is_original", isOrigin);
        // One picture with null or empty text goes through imageAction as if the picker had
        // returned RESULT_OK for request 4. Anything else, e.g. one picture with text, several
        // pictures or none, goes to picturesWithTextAction with the text added.
        if (glImages.size() == 1 && TextUtils.isEmpty(text)) {
            imageAction.onActivityResult(4, Activity.RESULT_OK, intent);
        } else {
            intent.putExtra("extra_result_text", text);
            picturesWithTextAction.sendTextWithPictures(intent, extension);
        }
        return true;
    }
}
