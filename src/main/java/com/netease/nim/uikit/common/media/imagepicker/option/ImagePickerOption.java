/*
 * A Serializable bag of picker settings with chainable setters, sent to ImagePickerHostActivity
 * inside an Intent extra. The defaults are pictures only, multi-select, at most 9 items, no camera
 * entry, nothing selected and no crop.
 */
package com.netease.nim.uikit.common.media.imagepicker.option;

import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the picker picks: pictures, videos or both, one or many, and what is already picked.
 */
public class ImagePickerOption implements Serializable {

    public enum PickType {
        Image, Video, All
    }

    private PickType pickType = PickType.Image;
    private boolean multiMode = true;
    private int selectMax = 9;
    private boolean showCamera;
    /**
     * Never null: it starts empty, and setSelectedList turns null into an empty list.
     */
    private ArrayList<GLImage> selectedList = new ArrayList<>();
    private int cropSize;

    public PickType getPickType() {
        return pickType;
    }

    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public ImagePickerOption setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ArrayList<GLImage> getSelectedList() {
        return selectedList;
    }

    public ImagePickerOption setSelectedList(List<GLImage> selectedList) {
        // Copies the list, so later changes to the caller's list do not reach the option.
        this.selectedList = selectedList == null ? new ArrayList<>() : new ArrayList<>(selectedList);
        return this;
    }

    /** Side of the square the picked picture is cropped to (its centre), in pixels; 0: no crop. */
    public int getCropSize() {
        return cropSize;
    }

    public ImagePickerOption setCropSize(int cropSize) {
        this.cropSize = cropSize;
        return this;
    }
}
