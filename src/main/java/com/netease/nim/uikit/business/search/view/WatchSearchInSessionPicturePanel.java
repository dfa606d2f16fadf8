/*
 * Shows a swipeable pager of chat pictures whose list and starting position come from the
 * launching activity's intent. Each page is filled from a cached original or thumbnail, or is
 * first downloaded through the NOS service and then rendered. GIFs go into a PhotoView and other
 * formats into a SubsamplingScaleImageView. init must run first: it binds the shared loading
 * layout and original-picture button, then installs the adapter. currentImageIndex follows the
 * selected page and decides which picture the original button, saving and the long-press bottom
 * dialog act on.
 */
package com.netease.nim.uikit.business.search.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.ScanCodeHelper;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.FileUtil;
import com.ixtavan.ei.library.utils.ImageUtils;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.uikit.business.search.data.WatchPictureData;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import image.qrcode.scan.helper.FileActionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 查看图片面板
 */
public class WatchSearchInSessionPicturePanel {

    private final static String TAG = "WatchSearchInSessionPicturePanel";
    /**
     * Result code that download callbacks compare against; any other code is handled as a failed
     * download.
     */
    private static final int RESULT_SUCCESS = 200;

    /**
     * Supplies the intent extras, view lookups, resources and the destroyed check that guards late
     * download callbacks.
     */
    private final BaseActivity activity;

    /**
     * Replaces the field's empty default list with the "chattingImages" extra and starts at
     * "index", or 0 when that extra is absent; getCount treats a null list as zero pages.
     */
    public WatchSearchInSessionPicturePanel(BaseActivity activity) {
        this.activity = activity;
        dataList = (ArrayList<WatchPictureData>) activity.getIntent().getSerializableExtra("chattingImages");
        touchedImageIndex = activity.getIntent().getIntExtra("index", 0);
    }

    private ViewPager imageViewPager;
    private ArrayList<WatchPictureData> dataList = new ArrayList<>();
    private int touchedImageIndex = 0;   //点击前的图片位置
    /**
     * Page currently selected, set from touchedImageIndex when the adapter is installed and then
     * updated by onPageSelected.
     */
    private int currentImageIndex = 0;
    /**
     * One loading indicator shared by all pages, so callbacks only change it when their page is
     * the current one.
     */
    private View loadingLayout;
    /**
     * Visible only for a non-GIF picture whose original is not yet cached; its label carries the
     * original's file size.
     */
    private Button btnOriginal;

    /**
     * An empty resPath means there is no place to write the file, so the page shows the failure
     * image without any network call. The callback returns early once the activity is destroyed so
     * it never touches released views; on success it renders the file now saved at resPath.
     */
    private void downloadRes(String resUrl, final String resPath, final PhotoView photoView,
                             final SubsamplingScaleImageView scaleImageView, final String extension, final int position) {
        if (TextUtils.isEmpty(resPath)) {
            showFailed(photoView, position);
            return;
        }
        NIMClient.getService(NosService.class).download(resUrl, null, resPath).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                if (activity.isDestroyedCompatible()) {
                    return;
                }
                if (code == RESULT_SUCCESS) {
                    loadFromGlide(photoView, scaleImageView, extension, resPath, position);
                } else {
                    showFailed(photoView, position);
                }
            }
        });
    }

    /**
     * The original button starts hidden; resetOriginalBtn later decides per page whether to show
     * it.
     */
    private void findViews() {
        loadingLayout = activity.findViewById(R.id.loading_layout);
        btnOriginal = activity.findViewById(R.id.message_watch_picture_original);
        ImageView downloadView = activity.findViewById(R.id.message_watch_picture_download);
        btnOriginal.setVisibility(View.GONE);
        downloadView.setOnClickListener(v -> {
            savePictureButtonClickEvent();
        });
        btnOriginal.setOnClickListener(new downLoadOriginPicEvent());
    }

    /**
     * 获取加载失败时显示的资源
     */
    private int getImageResOnFailed() {
        return R.drawable.nim_image_download_failed;
    }

    /**
     * Builds "lx" plus the current millisecond time plus an extension: "PNG" becomes ".png",
     * "jfif" is turned into ".jpg", and an empty extension also gives ".jpg".
     */
    private String getSaveFileName(String extension) {
        StringBuilder fileName = new StringBuilder();
        fileName.append("lx");
        fileName.append(System.currentTimeMillis());
        if (TextUtils.isEmpty(extension)) {
            fileName.append(".jpg");
        } else {
            extension = extension.toLowerCase();
            if (TextUtils.equals(extension, "jfif")) {
                extension = "jpg";
            }
            fileName.append(".");
            fileName.append(extension);
        }
        return fileName.toString();
    }

    /**
     * Async callbacks use this so that only the page still on screen changes the shared loading
     * layout, button and toasts.
     */
    private boolean isCurrent(int index) {
        return imageViewPager.getCurrentItem() == index;
    }

    /**
     * GIFs load through Glide into the PhotoView with the failure drawable as the error image.
     * Other formats hide the PhotoView and show the scale view at the scale returned by
     * ImageUtils.getImageScale, anchored at point (0, 0). For PNGs a bitmap from drawBgForPNG is
     * used when it is not null; otherwise the path itself is loaded.
     */
    private void loadFromGlide(PhotoView photoView,
                               final SubsamplingScaleImageView scaleImageView,
                               String extension,
                               String thumbPath,
                               int position) {
        Blog.d(TAG, "loadFromGlide path:" + thumbPath);
        if (isCurrent(position)) {
            loadingLayout.setVisibility(View.GONE);
            resetOriginalBtn();
        }
        // 加载图片
        if (ImageUtil.isGif(extension)) {
            Glide.with(activity)
                    .asGif()
                    .load(thumbPath)
                    .apply(new RequestOptions().error(getImageResOnFailed()))
                    .into(photoView);
        } else {
            photoView.setVisibility(View.GONE);
            scaleImageView.setVisibility(View.VISIBLE);
            float scale = ImageUtils.getImageScale(activity, thumbPath);
            if (ImageUtil.isPNG(extension)) {
                Bitmap bitmap = ImageUtils.drawBgForPNG(activity, thumbPath);
                if (bitmap == null) {
                    scaleImageView.setImage(ImageSource.uri(thumbPath), new ImageViewState(scale, new PointF(0, 0), 0));
                } else {
                    scaleImageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(scale, new PointF(0, 0), 0));
                }
            } else {
                scaleImageView.setImage(ImageSource.uri(thumbPath), new ImageViewState(scale, new PointF(0, 0), 0));
            }
        }
    }

    /**
     * Prefers the cached original and falls back to the cached thumbnail; with neither there is no
     * dialog. QR detection runs first, then a P2P image message with session id "0" is built from
     * the file so the dialog's forward entry has an IMMessage to send. Both paths return false, so
     * the long click is reported as not consumed.
     */
    private boolean onLongClickEvent() {
        final WatchPictureData data = dataList.get(currentImageIndex);
        String path = MessageHelper.getOriPicReadPath(data.getOriginUrl());
        if (TextUtils.isEmpty(path)) {
            path = MessageHelper.getThumbPicReadPath(data.getThumbUrl());
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String finalPath = path;
        FileActionHelper.detectQrCode(path, activity, (hasCode, resultStr) -> {
            final File file = new File(finalPath);
            if (file.exists()) {
                final IMMessage imMessage = MessageBuilder.createImageMessage("0", SessionTypeEnum.P2P, file, file.getName());
                ((ImageAttachment) imMessage.getAttachment()).setExtension(data.getExtension());
                showBottomDialog(activity, imMessage, hasCode, resultStr);
            }
        });

        return false;
    }

    /**
     * Checks sources in a fixed order: cached original, then a download of the original for GIFs,
     * then the cached thumbnail, then a thumbnail download. For example, a JPEG with nothing
     * cached downloads its thumbnail to the thumbnail write path, and resetOriginalBtn then offers
     * the original.
     */
    private void requestRes(final PhotoView photoView,
                            final SubsamplingScaleImageView scaleImageView,
                            final int position) {
        final WatchPictureData data = dataList.get(position);
        if (MessageHelper.isOriPicDownLoaded(data.getOriginUrl())) {
            String oriReaderPath = MessageHelper.getOriPicReadPath(data.getOriginUrl());
            loadFromGlide(photoView, scaleImageView, data.getExtension(), oriReaderPath, position);
            Blog.d(TAG, position + "加载原图：" + oriReaderPath);
        } else if (ImageUtil.isGif(data.getExtension())) {
            final String thumbPath = MessageHelper.getOriPicWritePath(data.getOriginUrl());
            downloadRes(data.getOriginUrl(), thumbPath, photoView, scaleImageView, data.getExtension(), position);
            Blog.d(TAG, position + "下载gif原图：" + data.getOriginUrl());
        } else if (MessageHelper.isThumbPicDownLoaded(data.getThumbUrl())) {
            final String thumbReadPath = MessageHelper.getThumbPicReadPath(data.getThumbUrl());
            loadFromGlide(photoView, scaleImageView, data.getExtension(), thumbReadPath, position);
            Blog.d(TAG, position + "加载缩略图：" + thumbReadPath);
        } else {
            final String thumbWritePath = MessageHelper.getThumbPicWritePath(data.getThumbUrl());
            downloadRes(data.getThumbUrl(), thumbWritePath, photoView, scaleImageView, data.getExtension(), position);
            Blog.d(TAG, position + "下载缩略图：" + thumbWritePath);
        }
    }

    /**
     * The indicator stays visible only while neither the original nor the thumbnail is cached,
     * meaning a download is still pending for this page.
     */
    private void resetLoading() {
        resetOriginalBtn();
        loadingLayout.setVisibility(View.VISIBLE);
        WatchPictureData data = dataList.get(currentImageIndex);
        if (MessageHelper.isOriPicDownLoaded(data.getOriginUrl())
                || MessageHelper.isThumbPicDownLoaded(data.getThumbUrl())) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A GIF or a picture whose original is already cached needs no original button; otherwise the
     * label is formatted from the pager's current item.
     */
    private void resetOriginalBtn() {
        final WatchPictureData pictureData = dataList.get(currentImageIndex);
        // 隐藏查看原图按钮
        if (ImageUtil.isGif(pictureData.getExtension())
                || MessageHelper.isOriPicDownLoaded(pictureData.getOriginUrl())) {
            btnOriginal.setVisibility(View.GONE);
            return;
        }
        btnOriginal.setVisibility(View.VISIBLE);
        btnOriginal.setText(updateOriginalText(imageViewPager.getCurrentItem()));
    }

    /**
     * requestEach emits one result per requested permission, here only the storage write
     * permission; saving runs only when it is granted.
     */
    @SuppressLint("CheckResult")
    private void savePictureButtonClickEvent() {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        savePicture();
                    } else {
                        ToastUtils.showToast("权限被禁止，无法保存图片");
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * A tap on either view closes the activity and a long press opens the QR/bottom dialog flow.
     * Any scale-view load error hides the loading layout and replaces the image with the failure
     * drawable.
     */
    private void setViewListener(final PhotoView photoView,
                                 final SubsamplingScaleImageView scaleImageView) {
        photoView.setOnPhotoTapListener((view, v1, v2) -> WatchSearchInSessionPicturePanel.this.activity.finish());
        photoView.setOnLongClickListener(v -> onLongClickEvent());
        scaleImageView.setOnClickListener(v -> WatchSearchInSessionPicturePanel.this.activity.finish());
        scaleImageView.setOnLongClickListener(v -> onLongClickEvent());
        scaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoaded() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                scaleImageView.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onImageLoadError(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                scaleImageView.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onTileLoadError(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                scaleImageView.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    private void setViewPagerAdapter() {
        // Set before the adapter is attached so the first instantiateItem window check is measured
        // from the tapped picture.
        currentImageIndex = touchedImageIndex;
        PagerAdapter viewPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList == null ? 0 : dataList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                //只加载当前图片附近的页面
                if (currentImageIndex > position + imageViewPager.getOffscreenPageLimit()
                        || currentImageIndex < position - imageViewPager.getOffscreenPageLimit()) {
                    return null;
                }

                Blog.d(TAG, "instantiateItem:" + position);
                // Inflated without a parent and added to the container by hand, so the returned
                // view is exactly the one attached.
                ViewGroup controlPanel = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.search_in_session_image_layout_multi_touch, null);
                PhotoView imageView = controlPanel.findViewById(R.id.watch_image_view);
                SubsamplingScaleImageView scaleImageView = controlPanel.findViewById(R.id.watch_subsampling_scale_iv);
                imageView.setMaximumScale(5f);
                scaleImageView.setMaxScale(5f);
                container.addView(controlPanel);
                // The position tag lets the original-picture button find this page with
                // findViewWithTag.
                controlPanel.setTag(position);
                setViewListener(imageView, scaleImageView);
                requestRes(imageView, scaleImageView, position);
                return controlPanel;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough.
                return view == object;
            }
        };

        imageViewPager.setAdapter(viewPagerAdapter);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The index must be updated before resetLoading and resetOriginalBtn, because both
                // read the picture at currentImageIndex.
                currentImageIndex = position;
                loadingLayout.setVisibility(View.VISIBLE);
                resetLoading();
                resetOriginalBtn();
                Blog.d(TAG, "currentImageIndex: " + currentImageIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener fires only when the item changes, so when starting at index 0 no
        // onPageSelected arrives; resetLoading here sets the initial loading and button state for
        // every start index.
        imageViewPager.setCurrentItem(currentImageIndex);
        resetLoading();
    }

    /**
     * Only the current page updates the shared button, loading layout and toast, while the given
     * page's PhotoView always gets the failure bitmap.
     */
    private void showFailed(PhotoView photoView, int position) {
        if (isCurrent(position)) {
            resetOriginalBtn();
            loadingLayout.setVisibility(View.GONE);
            ToastUtils.showToastLong(activity, R.string.download_picture_fail);
        }
        photoView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
    }

    /**
     * The parameter shadows the field of the same name; the label comes from a format string
     * filled with the picture's formatted file size.
     */
    private String updateOriginalText(int currentImageIndex) {
        WatchPictureData pictureData = dataList.get(currentImageIndex);
        return btnOriginal.getContext().getString(R.string.look_up_original_photo_format,
                FileUtil.formatFileSize(pictureData.getFileSize()));
    }

    /**
     * 点击下载原图按钮
     */
    private class downLoadOriginPicEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Captured at click time so the callback checks the page that was clicked, even if the
            // user has swiped away before the download ends.
            final int clickIndex = currentImageIndex;
            final WatchPictureData pictureData = dataList.get(clickIndex);
            // Pages outside the built window have no view; then the click does nothing.
            View controlPanel = imageViewPager.findViewWithTag(imageViewPager.getCurrentItem());
            if (controlPanel == null) {
                return;
            }
            final PhotoView photoView = controlPanel.findViewById(R.id.watch_image_view);
            final SubsamplingScaleImageView scaleImageView = controlPanel.findViewById(R.id.watch_subsampling_scale_iv);

            if (TextUtils.isEmpty(pictureData.getOriginUrl())) {
                Blog.e(TAG, "attachment url is empty");
                showFailed(photoView, clickIndex);
                return;
            }

            loadingLayout.setVisibility(View.VISIBLE);
            final String path = MessageHelper.getOriPicWritePath(pictureData.getOriginUrl());
            if (TextUtils.isEmpty(path)) {
                showFailed(photoView, clickIndex);
                return;
            }
            // The result is written to the original write path, which requestRes then finds as a
            // cached original the next time this page is built.
            NIMClient.getService(NosService.class).download(pictureData.getOriginUrl(), null, path).setCallback(new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    if (activity.isDestroyedCompatible()) {
                        Blog.d(TAG, "currentImage is not preview");
                        return;
                    }

                    if (code == RESULT_SUCCESS) {
                        // The loading layout is shared, so it is hidden only if the clicked page
                        // is still showing; loadFromGlide repeats this check.
                        if (isCurrent(clickIndex)) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        loadFromGlide(photoView, scaleImageView, pictureData.getExtension(), path, clickIndex);
                    } else {
                        showFailed(photoView, clickIndex);
                    }
                }
            });
        }
    }

    /**
     * Must be called once before any other use: findViews binds the loading layout and button that
     * the adapter and its callbacks rely on.
     */
    public void init(ViewPager imageViewPager) {
        this.imageViewPager = imageViewPager;
        findViews();
        setViewPagerAdapter();
    }

    /**
     * Copies the cached original, or else the thumbnail, into the system image folder under a new
     * name from getSaveFileName. Nothing happens if neither is cached. A copy result of -1 counts
     * as failure; otherwise the file is inserted into MediaStore and a media scan broadcast is
     * sent for the new path.
     */
    public void savePicture() {
        WatchPictureData pictureData = dataList.get(currentImageIndex);
        String path = MessageHelper.getOriPicReadPath(pictureData.getOriginUrl());
        if (TextUtils.isEmpty(path)) {
            path = MessageHelper.getThumbPicReadPath(pictureData.getThumbUrl());
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final String fileName = getSaveFileName(pictureData.getExtension());
        String destination = StorageUtil.getSystemImagePath() + fileName;

        long len = AttachmentStore.copy(path, destination);
        if (len != -1) {
            try {
                ContentValues localContentValues = new ContentValues(2);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getExtensionName(destination));
                // MimeTypeMap returns null for extensions it does not know, so such files are
                // recorded as image/jpeg.
                localContentValues.put("mime_type", mimeType == null ? "image/jpeg" : mimeType);
                localContentValues.put("_data", destination);
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
                ToastUtils.showToastLong(activity, activity.getString(R.string.picture_save_to));

                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destination))));
            } catch (Exception e) {
                ToastUtils.showToastLong(activity, activity.getString(R.string.picture_save_fail));
            }
        } else {
            ToastUtils.showToastLong(activity, activity.getString(R.string.picture_save_fail));
        }
    }

    /**
     * The LinkedHashMap keeps insertion order, so the dialog lists view-in-context, scan QR code
     * (only when detection found one), save, and forward in that order. Forwarding wraps the
     * single message in a list and routes to the conversation picker as a single, non-merged
     * forward.
     */
    public void showBottomDialog(BaseActivity activity, IMMessage imMessage, boolean hasCode, String resultStr) {
        WatchPictureData data = dataList.get(currentImageIndex);
        LinkedHashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put(activity.getString(R.string.message_view_context), v1 ->
                SearchSessionResultActivity.start(activity, data.getSessionId(), data.getSessionType(),
                        data.getMessageId(), data.getSessionTime()));
        if (hasCode) {
            map.put(activity.getResources().getString(R.string.message_qrcode), v1 -> {
                ScanCodeHelper.Companion
                        .getInstance()
                        .handler(activity, resultStr, false);
            });
        }
        map.put(activity.getResources().getString(R.string.message_save_picture), v1 -> {
            savePictureButtonClickEvent();
        });
        map.put(activity.getResources().getString(R.string.message_forwarding), v1 -> {
            ArrayList<IMMessage> forwardList = new ArrayList<>();
            forwardList.add(imMessage);
            ARouter.getInstance()
                    .build("/contact/select/conversation")
                    .withSerializable("selectMessageList", forwardList)
                    .withBoolean("isMergeForward", false)
                    .withBoolean("isSingleForward", true)
                    .navigation(activity);
        });

        DialogUtils.showCommonBottomDialog(activity, map);
    }

    public void onDestroy() {

    }
}
