/*
 * Shows a full-screen pager of picker images where the user can check or uncheck the current
 * image, see the checked ones in a horizontal thumbnail strip, and return the selection to the
 * calling screen. onCreate finds the views and then runs init, which wires the pager and
 * check-icon listeners, and initRv, which builds the strip over the picker's selected images.
 * mCurrentPosition, mGLImages and imagePicker are shared by all of these, and updateCheckState
 * keeps the check icon, the strip highlight and the strip scroll in step with the current page.
 * The activity is registered as a selection listener in onCreate and unregistered in onDestroy.
 */
package com.netease.nim.uikit.common.media.imagepicker.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.NetworkUtil;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.common.adapter.BaseAdapter;
import com.netease.nim.uikit.common.adapter.BaseDelegate;
import com.netease.nim.uikit.common.adapter.BaseViewHolder;
import com.netease.nim.uikit.common.adapter.ItemClickListerAdapter;
import com.netease.nim.uikit.common.media.imagepicker.ImagePicker;
import com.netease.nim.uikit.common.media.model.GLImage;

/**
 * 图片预览
 */

public class ImagePreviewAndSelectActivity extends ImagePreviewActivity
        implements ImagePicker.OnImageSelectedListener, View.OnClickListener {
    private static final String TAG = "ImagePreviewAndSelectAc";
    private TextView mBtnOk;
    protected TextView mTitleCount;
    private CheckBox mCbOrigin;
    private ImageView mTvCheck;
    private int imageSize;
    private RecyclerView recyclerView;
    private BaseAdapter chooseAdapter;
    private View bottomBar;


    private void init() {
        initTitle();
        checkBtnState();
        // Called with a null item only to set the OK button's enabled state and text from the
        // current selection count, since onImageSelected ignores both arguments.
        onImageSelected(null,false);
        // 此监听为ViewPager（图片滑动）的监听，横向滑动图片
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                initTitle();
                updateCheckState();
            }
        });
        mTvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                GLImage imageItem = mGLImages.get(mCurrentPosition);
                mTvCheck.setSelected(!mTvCheck.isSelected());
                if (mTvCheck.isSelected()) {
                    // A non-empty message means this image may not be added; the icon is reverted
                    // and the method returns before addSelectedImageItem, so the picker's
                    // selection is unchanged.
                    String msg = imagePicker.isSelectEnable(v.getContext(), imageItem);
                    if (!TextUtils.isEmpty(msg)) {
                        mTvCheck.setSelected(false);
                        ToastUtils.showFailImageToast(msg);
                        return;
                    }else {
                        mBtnOk.setBackgroundResource(R.drawable.message_shape_picture_selector_submit);
                        mBtnOk.setEnabled(true);
                        bottomBar.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
                    }
                }else {
                    // The picker still counts this image here because removal happens below, so
                    // subtracting 1 gives the count after removal: with one image selected, 1 - 1
                    // = 0 disables OK and hides the bottom bar.
                    if(imagePicker.getSelectImageCount() - 1 <= 0){
                        mBtnOk.setBackgroundResource(R.drawable.message_shape_picture_selector_submit_default);
                        mBtnOk.setEnabled(false);
                        bottomBar.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(bottomBar, View.GONE);


                    }
                }
                // Records the toggle using the icon's new state, then refreshes the icon, strip
                // and scroll from the picker's data.
                imagePicker.addSelectedImageItem(imageItem, mTvCheck.isSelected());
                updateCheckState();

            }
        });
    }

    /**
     * Returns the pager index of an image by equals() in a linear scan, or -1 when it is not in
     * mGLImages; for example, the third image returns 2.
     */
    private int findPos(GLImage imageItem) {
        int index = 0;
        for (GLImage item : mGLImages) {
            if (item.equals(imageItem)) {
                return index;
            }
            index += 1;
        }
        return -1;
    }

    private void initRv() {
        (chooseAdapter = new BaseAdapter<>(imagePicker.getSelectedImages(), new ItemClickListerAdapter<GLImage>() {
            @Override
            public void onClick(View v, int pos, GLImage item) {
                int position = findPos(item);
                if (position != -1) {
                    mViewPager.setCurrentItem(position, false);
                }
            }
        })).setDelegate(new BaseDelegate<GLImage>() {
            @Override
            public int getItemViewType(GLImage item, int position) {
                // Every thumbnail uses a single view type, so one holder class covers all items.
                return 0;
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ChooseViewHolder(parent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(chooseAdapter);

    }

    private class ChooseViewHolder extends BaseViewHolder<GLImage> {

        private ImageView chooseItem;
        private View maskItem;

        public ChooseViewHolder(ViewGroup parent) {
            super(parent, R.layout.nim_image_preview_item);
        }

        @Override
        public void findViews() {
            chooseItem = (ImageView) itemView.findViewById(R.id.choose_item);
            maskItem = (View) itemView.findViewById(R.id.mask_item);
        }

        @Override
        protected void onBindViewHolder(GLImage item) {
            // The mask marks the thumbnail equal to the image now shown in the pager, so the strip
            // must be rebound whenever the page changes.
            GLImage image = mGLImages.get(mCurrentPosition);
            if (item.equals(image)) {
                maskItem.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(maskItem, View.VISIBLE);
            } else {
                maskItem.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(maskItem, View.GONE);
            }
            // Thumbnails load as imageSize squares, which is 55dp converted to pixels in onCreate.
            imagePicker.getImageLoader().displayImage(ImagePreviewAndSelectActivity.this, item.getPath(), chooseItem, imageSize, imageSize);
        }
    }

    /**
     * 选中按钮状态更新
     */
    private void checkBtnState() {
        // The caller states through the "isSelected" extra whether a selection already exists;
        // when the extra is missing it counts as false and the bottom bar starts hidden.
        boolean isSelected = getIntent().getBooleanExtra("isSelected", false);
        if (isSelected) {
            bottomBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
            mBtnOk.setBackgroundResource(R.drawable.message_shape_picture_selector_submit);
            mBtnOk.setEnabled(true);
        } else {
            bottomBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
            mBtnOk.setBackgroundResource(R.drawable.message_shape_picture_selector_submit_default);
            mBtnOk.setEnabled(false);
        }

    }

    /**
     * 更新中间title
     */
    private void initTitle() {
        // Positions are shown one-based: page index 0 of 5 images passes 1 and 5 to the format
        // string.
        mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, mGLImages.size()));
    }

    @Override
    public View getMiddleView(Context context) {
        mTitleCount = TitleBarHelper.INSTANCE.createMiddleView("", this);
        mTitleCount.setTextColor(Color.WHITE);
        return mTitleCount;
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createBackViewBlackBG(this);
    }

    @Override
    public View getRightView(Context context) {
        // The check icon is built here, and its selected state drives the selector drawable and
        // the toggle logic in init.
        mTvCheck = new ImageView(this);
        mTvCheck.setImageResource(R.drawable.message_selector_picture_preview);
        return mTvCheck;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Going back returns only the original-image choice, with result code 1 rather than
        // RESULT_OK, so the caller can tell it apart from confirming.
        intent.putExtra("is_original", mCbOrigin.isChecked());
        setResult(1, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null folder list means the picker holds no data, so the activity finishes before any
        // view is looked up or listener registered.
        if (imagePicker.getImageFolders() == null) {
            Blog.d(TAG, "process killed");
            this.finish();
            return;
        }
        getIntentData();
        imagePicker.addOnImageSelectedListener(this);
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottom_bar);
        mCbOrigin = (CheckBox) findViewById(R.id.cbOriginal);
        recyclerView = (RecyclerView) findViewById(R.id.choose_list);
        mCbOrigin.setChecked(getIntent().getBooleanExtra("is_original", false));
        imageSize = ScreenUtil.dip2px(55f);
        //初始化当前页面的状态
        mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, mGLImages.size()));
        syncButtonText();
        init();
        initRv();
        // Runs after initRv because updateCheckState calls notifyDataSetChanged on chooseAdapter.
        updateCheckState();
    }

    @Override
    protected void onDestroy() {
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }

    @Override
    public void onImageSelected(GLImage item, boolean isSelected) {
        // OK is enabled only when the count is above the minimum: with a minimum of 0, one
        // selected image enables it and none disables it.
        if (imagePicker.getSelectImageCount() > imagePicker.getSelectMin()) {
            mBtnOk.setText(R.string.complete);
            setOkButtonEnable(true);
        } else {
            mBtnOk.setText(R.string.complete);
            setOkButtonEnable(false);
        }
    }

    private void setOkButtonEnable(boolean enable) {
        if (enable) {
            mBtnOk.setEnabled(true);
        } else {
            mBtnOk.setEnabled(false);
        }
        // The label set by the caller is replaced here with a count-based one.
        syncButtonText();
    }

    private void syncButtonText() {
        if (imagePicker == null) {
            return;
        }
        int count = imagePicker.getSelectImageCount();
        if (count == 0) {
            // Zero selected shows the plain send label; otherwise the count is formatted in, for
            // example 3 gives the send_d text with 3.
            mBtnOk.setText(R.string.send);
        } else {
            mBtnOk.setText(mBtnOk.getContext().getString(R.string.send_d, count));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.btn_ok) {
            //点击确定，把选中的图片通过intent传给上一个页面即可
            if (imagePicker.needCheckNetwork() && !NetworkUtil.isNetAvailable(this)) {
                ToastUtils.showToast(this, R.string.network_unavailable);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
            intent.putExtra("is_original", mCbOrigin.isChecked());
            setResult(RESULT_OK, intent);   //返回数据
            finish();
        } else if (id == R.id.btn_back) {
            //点击返回，把是否原图选择结果传回给上一个页面即可
            Intent intent = new Intent();
            intent.putExtra("is_original", mCbOrigin.isChecked());
            setResult(1, intent);
            finish();
        }
    }

    private void updateCheckState() {
        GLImage imageItem = mGLImages.get(mCurrentPosition);
        // selectOrder above zero means the image is selected; the icon follows it so it stays
        // correct after page changes.
        int checkNumber = imagePicker.selectOrder(imageItem);
        mTvCheck.setSelected(checkNumber > 0);
        chooseAdapter.notifyDataSetChanged();
        if (checkNumber > 0) {
            int index = 0;
            // Finds the image's position in the selected list so the strip scrolls to it; for
            // example, the second selected image gives index 1.
            for (GLImage item : imagePicker.getSelectedImages()) {
                if (item.equals(imageItem)) {
                    break;
                }
                else {
                    index += 1;
                }
            }
            recyclerView.scrollToPosition(index);
        }
    }
}
