/*
 * Runs a full-screen picture viewer inside a host activity. It reads the tapped message from the
 * launching intent and gathers the conversation's viewable pictures, or only the tapped one, into
 * three parallel lists indexed by pager position. A ViewPager then shows those pictures. Each
 * inflated page finds its image in order: a saved local path, a cached original, a cached
 * thumbnail, then a NOS or Glide download, and it records progress per position in
 * imageStatusList. Page changes read that status to show or hide the loading layer, the
 * view-original button and the download icon, and a long press opens a bottom dialog for save, QR
 * handling and forwarding. init must be called before anything else, and onDestroy disposes
 * pending permission subscriptions.
 */
package com.netease.nim.uikit.business.session.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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
import com.ixtavan.ei.library.utils.MD5;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.nos.NosService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import image.qrcode.scan.helper.FileActionHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WatchMessagesPicturePanel {
    private static final String TAG = "WatchMessagesPicturePanel";
    /**
     * Load progress of one pager position. A download moves it to a DOWNLOADING value, success to
     * the matching DOWNLOADED value and failure back to INITIAL. onPageSelected turns each value
     * into a layout of the bottom controls.
     */
    enum ImageStatus {
        INITIAL,
        THUMB_DOWNLOADING,
        THUMB_DOWNLOADED,
        ORIGIN_DOWNLOADING,
        ORIGIN_DOWNLOADED,
    }

    private final BaseActivity activity;
    /**
     * The tapped message, read from the intent in the constructor. It picks the starting page
     * through a UUID match, serves as the session source for the history query, and decides
     * single-picture mode and whether long press opens a dialog.
     */
    private final IMMessage touchedIMMessage;
    /**
     * Read from the intent whatever the message type. It is dereferenced only in
     * compareObjectsForPictures, and only after a picture-with-text message has already matched
     * the tapped UUID, so only its index is used.
     */
    private final PicturesWithTextMessageBean.PicturesMessageBean touchedPicturesMessageBean;

    // 图片信息
    private ViewPager imageViewPager;
    /**
     * One entry per viewable picture, so a picture-with-text message with three pictures appears
     * three times in a row. This list, picturesWithTextMsgList and imageStatusList are appended
     * together by each parse method and share the pager position as their index.
     */
    private final ArrayList<IMMessage> imageMsgList = new ArrayList<>();
    /**
     * Holds a PicturesMessageBean for picture-with-text entries and the message UUID String for
     * image and emoticon entries. It is typed Object for that reason, and it is cast to a bean
     * only after the message at the same index has been checked as picture-with-text.
     */
    private final ArrayList<Object> picturesWithTextMsgList = new ArrayList<>();
    /**
     * Per-position ImageStatus. Asynchronous download callbacks write it by captured position, and
     * onPageSelected reads it to restore the controls when the user swipes back to a page.
     */
    private final ArrayList<ImageStatus> imageStatusList = new ArrayList<>();
    /**
     * Set while parsing to the list size minus one at the moment a match is appended, which is the
     * index of the matching entry. It stays 0 when no entry matches.
     */
    private int touchedImageIndex = 0;
    /**
     * Position on screen. isCurrentByPosition compares against it so that callbacks for off-screen
     * pages change their own view and status but leave the shared loading layer and buttons alone.
     */
    private int currentImageIndex = 0;

    // 当前显示图片信息
    private IMMessage currentImMessage;
    /**
     * Message and picture bean of the page on screen, refreshed in onViewPagerSelected and
     * onPageSelected. The bean is null unless the message is picture-with-text, and
     * isCurrentImageAGif relies on that pairing.
     */
    private PicturesWithTextMessageBean.PicturesMessageBean currentImMessageBean;

    // 底部按钮
    private Button btnOriginal;
    private ImageView imgDownload;

    // others
    private View loadingLayout;
    /**
     * Collects the permission-request subscriptions made by savePictureButtonClickEvent so that
     * onDestroy can dispose them together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Only reads the intent extras. Views, lists and the adapter are set up later by init.
     */
    WatchMessagesPicturePanel(BaseActivity activity) {
        this.activity = activity;
        touchedIMMessage = (IMMessage) activity.getIntent().getSerializableExtra("INTENT_EXTRA_IMAGE");
        touchedPicturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) activity.getIntent().getSerializableExtra("INTENT_EXTRA_PICTURES");
    }

    private boolean isCurrentByPosition(int position) {
        return position == currentImageIndex;
    }

    /**
     * Takes the extension from the image attachment or from the current bean, depending on the
     * message type. Emoticon pages and any other type count as non-GIF.
     */
    private boolean isCurrentImageAGif() {
        if(isMsgImage(currentImMessage)) {
            return ImageUtil.isGif(((ImageAttachment) currentImMessage.getAttachment()).getExtension());
        } else if(MessageHelper.isPictureWithTextMessage(currentImMessage)) {
            return ImageUtil.isGif(currentImMessageBean.body.getExtension());
        }
        return false;
    }

    private boolean isMsgImage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.image;
    }

    /**
     * Matches by UUID only, so every picture of a picture-with-text message matches here.
     * compareObjectsForPictures adds the index check to single out the tapped picture.
     */
    private boolean compareObjects(IMMessage anotherMessage) {
        return touchedIMMessage.getUuid().equals(anotherMessage.getUuid());
    }

    private boolean compareObjectsForPictures(IMMessage anotherIMMessage, PicturesWithTextMessageBean.PicturesMessageBean anotherBean) {
        return compareObjects(anotherIMMessage) && anotherBean.getIndex() == touchedPicturesMessageBean.getIndex();
    }

    private boolean isCurrentMessageBean(PicturesWithTextMessageBean.PicturesMessageBean anotherBean, IMMessage anotherIMMessage) {
        return currentImMessage.getUuid().equals(anotherIMMessage.getUuid()) && anotherBean.getIndex() == currentImMessageBean.getIndex();
    }

    /**
     * Both bottom controls start hidden, and page setup or download callbacks show them later. The
     * listeners read the pager's current item at click time, so they act on whichever page is
     * visible when tapped.
     */
    private void findViews() {
        loadingLayout = activity.findViewById(R.id.loading_layout);
        btnOriginal = (Button) activity.findViewById(R.id.message_watch_picture_original);
        imgDownload = activity.findViewById(R.id.message_watch_picture_download);
        btnOriginal.setVisibility(View.GONE);
        imgDownload.setVisibility(View.GONE);

        imgDownload.setOnClickListener(v -> savePictureButtonClickEvent(imageViewPager.getCurrentItem()));

        btnOriginal.setOnClickListener(v -> {
            Blog.d(TAG, "btnOriginal click");
            IMMessage currentMessage = imageMsgList.get(imageViewPager.getCurrentItem());
            // instantiateItem tags each page root with its position, so this finds the live page.
            // If that page has no view, the click does nothing.
            View childView = imageViewPager.findViewWithTag(imageViewPager.getCurrentItem());
            if(childView == null) {
                return;
            }
            PhotoView photoView = childView.findViewById(R.id.watch_image_view);
            SubsamplingScaleImageView ssIv = childView.findViewById(R.id.watch_subsampling_scale_iv);

            // Only image and picture-with-text pages fetch an original here. For an emoticon or
            // any other type the click has no further effect after the lookup.
            if(isMsgImage(currentMessage)) {
                ImageAttachment att = (ImageAttachment) currentMessage.getAttachment();
                // An empty original URL goes straight to the failure state, which shows the button
                // again and a toast instead of starting a download.
                if(TextUtils.isEmpty(att.getUrl())) {
                    Blog.e(TAG, "attachment url is empty");
                    onDownloadFailed(photoView, true);
                    return;
                }
                // The loading layer is hidden again by onDownloadSuccess or onDownloadFailed once
                // downloadOrgImage's callback runs for the current page.
                loadingLayout.setVisibility(View.VISIBLE);
                downloadOrgImage(photoView, ssIv, currentMessage, att.getExtension(), att.getUrl(), imageViewPager.getCurrentItem());
            } else if(MessageHelper.isPictureWithTextMessage(currentMessage)) {
                PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());
                if(TextUtils.isEmpty(bean.getBody().getFileUrl())) {
                    Blog.e(TAG, "picturesMessageBean url is empty");
                    onDownloadFailed(photoView, true);
                    return;
                }
                loadingLayout.setVisibility(View.VISIBLE);
                downloadOrgImage(photoView, ssIv, currentMessage, bean.getBody().getExtension(), bean.getBody().getFileUrl(), imageViewPager.getCurrentItem());
            }
        });
    }

    private int getImageResOnFailed() {
        return R.drawable.nim_image_download_failed;
    }

    /**
     * When the failed position is on screen, shows the view-original button again so the user can
     * retry, hides the download icon and loading layer, and toasts. The failure bitmap is set on
     * the PhotoView whether the page is current or not.
     */
    private void onDownloadFailed(PhotoView iv, boolean isCurrent) {
        Blog.d(TAG, "onDownloadFailed isCurrent: " + isCurrent);
        if(isCurrent) {
            btnOriginal.setVisibility(View.VISIBLE);
            imgDownload.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            ToastUtils.showToastLong(activity, R.string.download_picture_fail);
        }
        iv.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
    }

    /**
     * The download icon appears only once the shown position has reached ORIGIN_DOWNLOADED, so a
     * thumbnail success leaves the view-original button as it was. The status is read at
     * currentImageIndex; that is the finished position whenever isCurrent is true.
     */
    private void onDownloadSuccess(PhotoView iv, SubsamplingScaleImageView ssIv, String extension, String path, boolean isCurrent) {
        Blog.d(TAG, "onDownloadSuccess extension: " + extension + ", path: " + path + ", isCurrent: " + isCurrent);
        if(isCurrent) {
            loadingLayout.setVisibility(View.GONE);
            if(imageStatusList.get(currentImageIndex) == ImageStatus.ORIGIN_DOWNLOADED) {
                btnOriginal.setVisibility(View.GONE);
                imgDownload.setVisibility(View.VISIBLE);
            }
        }
        loadFromGlide(iv, ssIv, extension, path, isCurrent);
    }

    /**
     * GIFs are loaded by Glide into the PhotoView. Every other format goes to the subsampling
     * view, with the PhotoView hidden, starting at the scale computed for the file.
     */
    private void loadFromGlide(PhotoView iv, SubsamplingScaleImageView ssIv, String extension, String url, boolean isCurrent) {
        // Null views mean there is no page to draw into, so nothing is loaded.
        if (iv == null || ssIv == null) {
            Blog.d(TAG, "view destroyed");
            return;
        }
        Blog.d(TAG, "loadFromGlide url:" + url + ", isCurrent: " + isCurrent);
        if(ImageUtil.isGif(extension)) {
            Glide.with(activity).asGif().load(url).apply(new RequestOptions().error(getImageResOnFailed())).into(iv);
        } else {
            iv.setVisibility(View.GONE);    // 希望不显示 iv 空白状态
            ssIv.setVisibility(View.VISIBLE);

            if(isCurrent) {
                // Hidden again by the image event listener set in onViewPagerSelected once the
                // subsampling view reports ready, loaded or an error for this position.
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Initial zoom for the subsampling view. It is passed in ImageViewState together with
            // a (0,0) center point.
            float imageScale = ImageUtils.getImageScale(activity, url);

            // png 方图画个背景，不加会显示黑色
            if(ImageUtil.isPNG(extension)) {
                Bitmap bitmap = ImageUtils.drawBgForPNG(activity, url);

                // If the background bitmap could not be built, the file itself is shown without a
                // background.
                if(bitmap == null) {
                    ssIv.setImage(ImageSource.uri(url), new ImageViewState(imageScale, new PointF(0, 0), 0));
                } else {
                    ssIv.setImage(ImageSource.bitmap(bitmap), new ImageViewState(imageScale, new PointF(0, 0), 0));
                }
            } else {
                // The rotation read from the file is divided by 90 and multiplied back. For a
                // reading of 90 that gives 90.0f and then 90 after the int cast, and it is passed
                // as the view's orientation.
                int rotate = (int) (ImageUtil.getImageRotateByPath(url) / 90.0f * 90);

                ssIv.setImage(ImageSource.uri(url), new ImageViewState(imageScale, new PointF(0, 0), rotate));
            }
        }
    }

    /**
     * Every path returns false, so the long press is not reported as consumed; the dialog opens as
     * a side effect. When the tapped message belongs in a forward dialog, no dialog is opened at
     * all.
     */
    private boolean onLongClickEvent() {
        Blog.d(TAG, "onLongClickEvent");
        IMMessage currentMessage = imageMsgList.get(imageViewPager.getCurrentItem());

        if(MessageHelper.isShowInForwardDialog(touchedIMMessage)) {
            return false;
        }

        if(isMsgImage(currentMessage)) {
            ImageAttachment attachment = (ImageAttachment) currentMessage.getAttachment();
            String localPath = MessageHelper.getLocalPathFromExtension(currentMessage);
            // Scans the saved local original when that file exists, and otherwise the thumbnail
            // cache path for the thumbnail URL.
            String path = (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) ? MessageHelper.getThumbPicWritePath(attachment.getThumbUrl()) : localPath;
            // detectQrCode reports back through a callback, and the dialog is built there. It
            // includes the QR entry only when a code was found.
            FileActionHelper.detectQrCode(path, activity, (isHaveQrCode, mQRCodeUrl) -> {
                if (isHaveQrCode) {
                    Blog.d(TAG, "isHaveQrCode回调：true");
                    showDialogWithQrcode(activity, currentMessage, true, mQRCodeUrl);
                } else {
                    Blog.d(TAG, "isHaveQrCode回调：false");
                    showDialogWithQrcode(activity, currentMessage, false, mQRCodeUrl);
                }
            });
        } else if(MessageHelper.isPictureWithTextMessage(currentMessage)) {
            PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());
            String localPath = MessageHelper.getLocalPathFromExtension(currentMessage, bean.getIndex());
            String path;
            // Same source choice as for image messages, but the saved path is looked up by the
            // picture's index inside the message.
            if(localPath == null || !(new File(localPath).exists())) {
                path = MessageHelper.getThumbPicWritePath(bean.getBody().getThumbFileUrl());
            } else {
                path = localPath;
            }
            // If neither the original nor the thumbnail file exists, no QR scan runs and no dialog
            // opens.
            if(path != null && new File(path).exists()) {
                FileActionHelper.detectQrCode(path, activity, (isHaveQrCode, mQRCodeUrl) -> {
                    if (isHaveQrCode) {
                        Blog.d(TAG, "isHaveQrCode回调1：true");
                        showDialogWithQrcode(activity, currentMessage, true,mQRCodeUrl);
                    } else {
                        Blog.d(TAG, "isHaveQrCode回调1：false");
                        showDialogWithQrcode(activity, currentMessage, false,mQRCodeUrl);
                    }
                });
            } else {
                return false;
            }
        } else if(MessageHelper.isCollectEmoticonMessage(currentMessage)) {
            showDialogWithQrcode(activity, currentMessage, false,"");
        }
        return false;
    }

    // 页面视图创建后绑定事件并加载图片
    private void onViewPagerSelected(PhotoView iv, SubsamplingScaleImageView ssIv, final int position) {
        Blog.i(TAG, "onViewPagerSelected 预加载页面:" + position +
                ", 展示页面:" + imageViewPager.getCurrentItem() +
                ", currentImageIndex:" + currentImageIndex);
        // Runs for every inflated page, including neighbours of the one on screen. The current
        // message and bean are therefore taken from the pager's current item, not from position.
        currentImMessage = imageMsgList.get(imageViewPager.getCurrentItem());
        if (MessageHelper.isPictureWithTextMessage(currentImMessage)) {
            currentImMessageBean = ((PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem()));
        } else {
            currentImMessageBean = null;
        }

        // A single tap on either view closes the viewer, and a long press on either opens the
        // action dialog.
        iv.setOnPhotoTapListener((imageView, x, y) -> activity.finish());
        iv.setOnLongClickListener(view -> onLongClickEvent());

        ssIv.setOnClickListener(v -> activity.finish());
        ssIv.setOnLongClickListener(view -> onLongClickEvent());

        // Every outcome of the subsampling view hides the loading layer if this page is on screen,
        // and each error callback also swaps in the failure drawable. The captured position, not
        // the pager item, decides which page an event belongs to.
        ssIv.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                if(position == currentImageIndex) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onImageLoaded() {
                if(position == currentImageIndex) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                if(position == currentImageIndex) {
                    loadingLayout.setVisibility(View.GONE);
                }
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onImageLoadError(Exception e) {
                if(position == currentImageIndex) {
                    loadingLayout.setVisibility(View.GONE);
                }
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onTileLoadError(Exception e) {
                if(position == currentImageIndex) {
                    loadingLayout.setVisibility(View.GONE);
                }
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onPreviewReleased() {

            }
        });

        // Only the page on screen resets the bottom controls: loading is shown and download is
        // hidden. The view-original button, with the size text, is shown when the message's
        // isOrigin flag is missing or true.
        boolean isCurrent = currentImageIndex == position;
        Blog.d(TAG, "onViewPagerSelected: isCurrent=" + isCurrent);
        if(isCurrent) {
            loadingLayout.setVisibility(View.VISIBLE);
            imgDownload.setVisibility(View.GONE);
            btnOriginal.setVisibility(View.GONE);
            if(isCurrentOrigRemote(currentImMessage)) {
                btnOriginal.setVisibility(View.VISIBLE);
                btnOriginal.setText(updateOriginalText(imageViewPager.getCurrentItem()));
            }
        }

        loadItemData(iv, ssIv, position);
    }

    /**
     * Dispatches by the type of the message at this position. A position whose message fits none
     * of the three kinds is left unloaded.
     */
    private void loadItemData(PhotoView iv, SubsamplingScaleImageView ssIv, final int position) {
        if(isMsgImage(imageMsgList.get(position))) {
            requestOriImage(iv, ssIv, imageMsgList.get(position), position);
        } else if(MessageHelper.isPictureWithTextMessage(imageMsgList.get(position))) {
            requestOriPictures(iv, ssIv, imageMsgList.get(position), (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position), position);
        } else if(MessageHelper.isCollectEmoticonMessage(imageMsgList.get(position))) {
            requestOriEmoticon(iv, ssIv, imageMsgList.get(position), position);
        }
    }

    /**
     * 高级表情逻辑加载
     */
    private void requestOriEmoticon(PhotoView iv, SubsamplingScaleImageView ssIv, IMMessage message, final int position) {
        // Uses the saved local path when that file exists, and otherwise downloads the original
        // URL directly, with no thumbnail stage for emoticons.
        String path = MessageHelper.getLocalPathFromExtension(message);
        EmoticonAttachment emoticonAttachment = (EmoticonAttachment) message.getAttachment();
        CollectionEmoticonItem collectionEmoticonInfo = emoticonAttachment.getCollectionEmoticonInfo();
        if(!TextUtils.isEmpty(path) && new File(path).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(iv, ssIv, collectionEmoticonInfo.getExtension(), path, isCurrentByPosition(position));
        } else {
            downloadOrgImage(iv, ssIv, message, emoticonAttachment.getCollectionEmoticonInfo().getExtension(), emoticonAttachment.getCollectionEmoticonInfo().getOriginalUrl(), position);
        }
    }

    /**
     * 普通图片逻辑加载
     */
    private void requestOriImage(PhotoView iv, SubsamplingScaleImageView ssIv, IMMessage message, final int position) {
        // Tries sources in order. First the local path saved in the message extension, then the
        // original-cache file for the URL (saving that path back to the extension), then
        // requestGif for empty or GIF extensions, then the thumbnail cache, and last a download.
        String path = MessageHelper.getLocalPathFromExtension(message);
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        Blog.d(TAG, "requestOriImage: url=" + attachment.getUrl());
        Blog.d(TAG, "requestOriImage: thumb=" + attachment.getThumbUrl());

        if(!TextUtils.isEmpty(path) && new File(path).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(iv, ssIv, attachment.getExtension(), path, isCurrentByPosition(position));
        } else {
            final String oriPath = MessageHelper.getOriPicWritePath(attachment.getUrl());

            if(!TextUtils.isEmpty(oriPath) && new File(oriPath).exists()) {
                MessageHelper.saveLocalPathToExtension(message, oriPath);
                imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
                onDownloadSuccess(iv, ssIv, attachment.getExtension(), oriPath, isCurrentByPosition(position));
            } else {
                if(TextUtils.isEmpty(attachment.getExtension()) || ImageUtil.isGif(attachment.getExtension())) {
                    requestGif(iv, ssIv, message, attachment.getThumbUrl(), attachment.getUrl(), position);
                } else {
                    String thumPath = MessageHelper.getThumbPicWritePath(attachment.getThumbUrl());

                    if(!TextUtils.isEmpty(thumPath) && new File(thumPath).exists()) {
                        imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADED);
                        onDownloadSuccess(iv, ssIv, attachment.getExtension(), thumPath, isCurrentByPosition(position));
                    } else {
                        // When isOrigin is missing or true, only the thumbnail is fetched and the
                        // view-original button offers the full file. When it is false, the full
                        // URL is downloaded and written to the thumbnail cache path derived from
                        // that URL.
                        String url = isCurrentOrigRemote(message) ? attachment.getThumbUrl() : attachment.getUrl();

                        downloadImage(iv, ssIv, attachment.getExtension(), url, position);
                    }
                }
            }
        }
    }

    /**
     * 图文图片逻辑加载
     */
    private void requestOriPictures(PhotoView iv, SubsamplingScaleImageView ssIv, IMMessage message, PicturesWithTextMessageBean.PicturesMessageBean bean, final int position) {
        // Follows the same order as requestOriImage, but saved paths are read and written per
        // picture index inside the message extension.
        String path = MessageHelper.getLocalPathFromExtension(message, bean.getIndex());
        if(!TextUtils.isEmpty(path) && new File(path).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(iv, ssIv, bean.getBody().getExtension(), path, isCurrentByPosition(position));
        } else {
            final String oriPath = MessageHelper.getOriPicWritePath(bean.getBody().getFileUrl());
            if(!TextUtils.isEmpty(oriPath) && new File(oriPath).exists()) {
                imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
                MessageHelper.saveLocalPathToExtension(message, bean.getIndex(), oriPath);
                onDownloadSuccess(iv, ssIv, bean.getBody().getExtension(), oriPath, isCurrentByPosition(position));
            } else {
                if(TextUtils.isEmpty(bean.getBody().getExtension()) || ImageUtil.isGif(bean.getBody().getExtension())) {
                    requestGif(iv, ssIv, message, bean.getBody().getThumbFileUrl(), bean.getBody().getFileUrl(), position);
                } else {
                    String thumPath = MessageHelper.getThumbPicWritePath(bean.getBody().getThumbFileUrl());

                    if(!TextUtils.isEmpty(thumPath) && new File(thumPath).exists()) {
                        imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADED);
                        onDownloadSuccess(iv, ssIv, bean.getBody().getExtension(), thumPath, isCurrentByPosition(position));
                    } else {
                        // Same isOrigin rule as for image messages: a true or missing flag fetches
                        // the thumbnail URL, and false fetches the full file URL.
                        String url = isCurrentOrigRemote(message) ? bean.getBody().getThumbFileUrl() : bean.getBody().getFileUrl();

                        downloadImage(iv, ssIv, bean.getBody().getExtension(), url, position);
                    }
                }
            }
        }
    }

    /**
     * Shows the thumbnail at once as a still bitmap, then downloads the full file through a Glide
     * file target. Success records the file path in the extension and displays it; failure resets
     * the position to INITIAL.
     */
    private void requestGif(PhotoView iv, SubsamplingScaleImageView ssIv, IMMessage message, String thumbUrl, String url, int position) {
        // ORIGIN_DOWNLOADING marks that the full file, not a thumbnail, is being fetched.
        // onPageSelected then hides the view-original button for GIF and emoticon pages.
        imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADING);

        Glide.with(activity).asBitmap().load(thumbUrl).apply(new RequestOptions().error(getImageResOnFailed())).into(iv);
        // Only the page on screen shows the loading layer and hides the button; off-screen pages
        // just start their loads.
        if(isCurrentByPosition(position)) {
            loadingLayout.setVisibility(View.VISIBLE);
            btnOriginal.setVisibility(View.GONE);
        }
        Glide.with(activity).asFile().load(url)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageStatusList.set(position, ImageStatus.INITIAL);
                        onDownloadFailed(iv, isCurrentByPosition(position));
                    }

                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
                        if(isMsgImage(message)) {
                            MessageHelper.saveLocalPathToExtension(message, resource.getAbsolutePath());
                        } else if(MessageHelper.isPictureWithTextMessage(message)) {
                            // The bean is looked up again by the captured position, so the path is
                            // saved under that picture's index.
                            PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
                            MessageHelper.saveLocalPathToExtension(message, bean.getIndex(), resource.getAbsolutePath());
                        }
                        // The extension is forced to gif so loadFromGlide animates the file, even
                        // when the attachment had an empty extension.
                        onDownloadSuccess(iv, ssIv, "gif", resource.getAbsolutePath(), isCurrentByPosition(position));
                    }
                });
    }

    /**
     * Appends entries only for image, picture-with-text and collected-emoticon messages, so this
     * is where the history query result is filtered. Each check is a separate if.
     */
    private void parseAttachment(IMMessage message) {
        if(isMsgImage(message)) {
            parseImageAttachment(message);
        }
        if(MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextAttachment attachment = (PicturesWithTextAttachment) message.getAttachment();
            parsePicturesWithTextAttachment(message, attachment);
        }
        if(MessageHelper.isCollectEmoticonMessage(message)) {
            parseEmoticonAttachment(message);
        }
    }

    /**
     * Adds one entry with the UUID as the placeholder in picturesWithTextMsgList, keeping all
     * three lists the same length.
     */
    private void parseEmoticonAttachment(IMMessage message) {
        imageMsgList.add(message);
        picturesWithTextMsgList.add(message.getUuid());
        imageStatusList.add(ImageStatus.INITIAL);
        if(compareObjects(message)) {
            touchedImageIndex = picturesWithTextMsgList.size() - 1;
        }
    }

    /**
     * Same as for emoticons: one entry, a UUID placeholder and INITIAL status.
     */
    private void parseImageAttachment(IMMessage message) {
        imageMsgList.add(message);
        picturesWithTextMsgList.add(message.getUuid());
        imageStatusList.add(ImageStatus.INITIAL);
        if(compareObjects(message)) {
            touchedImageIndex = picturesWithTextMsgList.size() - 1;
        }
    }

    /**
     * Adds one entry per bean, each pointing at the same message; a null or empty bean list adds
     * nothing. Example: for a message with pictures 0, 1 and 2 appended after 4 entries, the
     * pictures take positions 4, 5 and 6, and a tap on picture 1 sets touchedImageIndex to 5.
     */
    private void parsePicturesWithTextAttachment(IMMessage message, PicturesWithTextAttachment attachment) {
        ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> list = attachment.getPicturesMessageBeans();
        if(list != null && list.size() > 0) {
            for(PicturesWithTextMessageBean.PicturesMessageBean bean : list) {
                imageMsgList.add(message);
                picturesWithTextMsgList.add(bean);
                imageStatusList.add(ImageStatus.INITIAL);
                if(compareObjectsForPictures(message, bean)) {
                    touchedImageIndex = picturesWithTextMsgList.size() - 1;
                }
            }
        }
    }

    /**
     * Fetches url through the NOS service into the thumbnail cache path derived from that URL. The
     * status is set to THUMB_DOWNLOADING before the path is checked, and an empty path only logs.
     */
    private void downloadImage(PhotoView iv, SubsamplingScaleImageView ssIv, String extension, String url, final int position) {
        imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADING);

        final String path = MessageHelper.getThumbPicWritePath(url);

        if (!TextUtils.isEmpty(path)) {
            NIMClient.getService(NosService.class)
                    .download(url, null, path)
                    .setCallback(new RequestCallbackWrapper<Void>() {

                        @Override
                        public void onResult(final int code, Void result, Throwable exception) {
                            // download pic 回调后，activity有可能已经销毁
                            if (activity.isDestroyedCompatible()) {
                                return;
                            }
                            // On success the position becomes THUMB_DOWNLOADED, even when the full
                            // URL was fetched because isOrigin was false.
                            if (code == ResponseCode.RES_SUCCESS) {
                                imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADED);
                                onDownloadSuccess(iv, ssIv, extension, path, isCurrentByPosition(position));
                            } else {
                                // 错误
                                imageStatusList.set(position, ImageStatus.INITIAL);
                                onDownloadFailed(iv, isCurrentByPosition(position));
                            }
                        }
                    });
        } else {
            Blog.e(TAG, "downloadImage failed url=" + url);
            return;
        }
    }

    /**
     * Reads the isOrigin flag from the message's remote extension. A missing map or key gives
     * true, and so does a value whose cast or unboxing throws, after logging the server id.
     */
    private boolean isCurrentOrigRemote(IMMessage message) {
        Map<String, Object> map = message.getRemoteExtension();
        if(map != null && map.containsKey("isOrigin")) {
            try {
                return (boolean) map.get("isOrigin");
            } catch (Exception e) {
                Blog.e(TAG, "remote extension isOrigin parse exception msgID=" + message.getServerId());
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 图片 index 转 message 需要根据类型分别处理
     */
    private boolean isOriImageDownloaded(int position) {
        IMMessage message = imageMsgList.get(position);
        if(isMsgImage(message)) {
            String path1 = MessageHelper.getLocalPathFromExtension(message);
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            String path2 = MessageHelper.getOriPicWritePath(attachment.getUrl());
            return !TextUtils.isEmpty(path1) && new File(path1).exists() ||
                    (!TextUtils.isEmpty(path2) && new File(path2).exists());
        } else if(MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
            String path1 = MessageHelper.getLocalPathFromExtension(message, bean.getIndex());
            String path2 = MessageHelper.getOriPicWritePath(bean.getBody().getFileUrl());
            return !TextUtils.isEmpty(path1) && new File(path1).exists() ||
                    (!TextUtils.isEmpty(path2) && new File(path2).exists());
        }
        return false;
    }

    /**
     * 下载图片
     */
    private void downloadOrgImage(PhotoView iv, SubsamplingScaleImageView ssIv, IMMessage message, String extension, String url, final int position) {
        // Downloads the original into the original-cache path for the URL. It then stores that
        // path in the message extension (per index for picture-with-text) so later visits,
        // savePicture and the dialog find it.
        imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADING);

        final String oriPath = MessageHelper.getOriPicWritePath(url);

        NIMClient.getService(NosService.class)
                .download(url, null, oriPath)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // download pic 回调后，activity有可能已经销毁
                        if (activity.isDestroyedCompatible()) {
                            return;
                        }
                        // Any code other than RES_SUCCESS resets the position to INITIAL, so
                        // onPageSelected offers the view-original button again for that page.
                        if (code == ResponseCode.RES_SUCCESS) {
                            if(isMsgImage(message)) {
                                MessageHelper.saveLocalPathToExtension(message, oriPath);
                            } else if(MessageHelper.isPictureWithTextMessage(message)) {
                                PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
                                MessageHelper.saveLocalPathToExtension(message, bean.getIndex(), oriPath);
                            } else if(MessageHelper.isCollectEmoticonMessage(message)) {
                                MessageHelper.saveLocalPathToExtension(message, oriPath);
                            }
                            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
                            onDownloadSuccess(iv, ssIv, extension, oriPath, isCurrentByPosition(position));
                        } else {
                            // 错误
                            imageStatusList.set(position, ImageStatus.INITIAL);
                            onDownloadFailed(iv, isCurrentByPosition(position));
                        }
                    }
                });
    }

    /**
     * Copies the extension-saved local original into the system image folder under a name built
     * from the MD5 of the source path, an underscore and the current time in milliseconds. It then
     * registers the copy with MediaStore and a media-scan broadcast.
     */
    private void savePicture(int position) {
        IMMessage message = imageMsgList.get(position);
        StringBuilder fileName = new StringBuilder();

        // Default extension when the message type sets none or the attachment's extension is
        // empty.
        String extension = "jpg";
        String path = "";

        // 获取 path 和 extension
        if(isMsgImage(message)) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            // Only the path stored in the message extension is used, so a page that has only a
            // thumbnail has an empty path and nothing is saved.
            path = MessageHelper.getLocalPathFromExtension(message);
            extension = TextUtils.isEmpty(attachment.getExtension())
            ? "jpg" : attachment.getExtension();
        } else if(MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
            path = MessageHelper.getLocalPathFromExtension(message, bean.getIndex());
            extension = TextUtils.isEmpty(bean.getBody().getExtension())
            ? "jpg" : bean.getBody().getExtension();
        } else if(MessageHelper.isCollectEmoticonMessage(message)) {
            CollectionEmoticonItem item = ((EmoticonAttachment) message.getAttachment()).getCollectionEmoticonInfo();
            extension = TextUtils.isEmpty(item.getExtension()) ? "jpg" : item.getExtension();
            path = MessageHelper.getLocalPathFromExtension(message);
        } else {
            return;
        }

        //拼保存的图片文件名
        fileName.append(MD5.getStringMD5(path))
                .append("_")
                .append(TimeUtil.currentTimeMillis());

        // The extension is lowercased, and jfif is saved as jpg. For example, an extension of
        // "JFIF" becomes ".jpg" and "PNG" becomes ".png".
        extension = extension.toLowerCase();
        if (TextUtils.equals(extension, "jfif")) {
            fileName.append(".").append("jpg");
        } else {
            fileName.append(".").append(extension);
        }

        // An empty path returns silently, without any toast.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String savePath = StorageUtil.getSystemImagePath() + fileName.toString();
        // A result of -1 counts as a failed copy and shows the failure toast; any other value goes
        // on to registration.
        long res = AttachmentStore.copy(path, savePath);
        if (res != -1) {
            try {
                ContentValues values = new ContentValues(2);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getExtensionName(savePath));
                // Falls back to image/jpeg when the platform knows no MIME type for the saved
                // file's extension.
                if (mimeType == null) {
                    mimeType = "image/jpeg";
                }
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.DATA, savePath);
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                ToastUtils.showToastLong(activity, activity.getString(R.string.picture_save_to));
                // The broadcast asks the media scanner to index the new file so it shows up in
                // gallery apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
            } catch (Exception e) {
                ToastUtils.showToastLong(activity, activity.getString(R.string.picture_save_fail));
            }
        } else {
            ToastUtils.showToastLong(activity, activity.getString(R.string.picture_save_fail));
        }
    }

    /**
     * Requests the write-storage permission on every click. The subscription is kept in
     * compositeDisposable for onDestroy, and a denial shows a toast without saving.
     */
    private void savePictureButtonClickEvent(final int position) {
        if(activity.isDestroyedCompatible()) {
            return;
        }
        RxPermissions rxPermission = new RxPermissions(activity);
        Disposable disposable = rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe
                (permission -> {
                    if (permission.granted) {
                        //有权限
                        savePicture(position);
                    } else {
                        ToastUtils.showToast("权限被禁止，无法保存图片");
                    }
                }, Throwable::printStackTrace);
        compositeDisposable.add(disposable);
    }

    /**
     * Builds the view-original label from the formatted size of the original file. Emoticons and
     * other types get an empty label.
     */
    private String updateOriginalText(int position) {
        IMMessage message = imageMsgList.get(position);

        if(isMsgImage(message)) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            return btnOriginal.getContext().getString(R.string.look_up_original_photo_format,
                    FileUtil.formatFileSize(attachment.getSize()));
        } else if(MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
            return btnOriginal.getContext().getString(R.string.look_up_original_photo_format,
                    FileUtil.formatFileSize(bean.body.getFileSize()));
        }

        return "";
    }

    /**
     * Builds an ordered label-to-action map for the bottom dialog, so entries appear in insertion
     * order. Save appears only when a local original exists, QR handling only when a code was
     * found, and forward always.
     */
    private void showDialogWithQrcode(BaseActivity activity, IMMessage message, boolean isHaveQrCode, String mQRCodeUrl) {
        LinkedHashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
        // Reads the current pager item, the same page the long press came from.
        IMMessage currentMessage = imageMsgList.get(imageViewPager.getCurrentItem());
        String localPath = null;
        if (isMsgImage(currentMessage)) {
            localPath = MessageHelper.getLocalPathFromExtension(currentMessage);
        } else if (MessageHelper.isPictureWithTextMessage(currentMessage)) {
            PicturesWithTextMessageBean.PicturesMessageBean bean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());
            localPath = MessageHelper.getLocalPathFromExtension(currentMessage, bean.getIndex());
            String path;
            if (localPath == null || !(new File(localPath).exists())) {
                path = MessageHelper.getThumbPicWritePath(bean.getBody().getThumbFileUrl());
            } else {
                path = localPath;
            }
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    // For picture-with-text pages, a new image message is built from that
                    // picture's file so forwarding sends just the one picture. Its name is a
                    // random UUID plus the bean's extension, which is also set on the attachment.
                    message = MessageBuilder.createImageMessage(message.getSessionId(), message.getSessionType(), file, UUID.randomUUID().toString()+"."+bean.getBody().getExtension());
                    ImageAttachment attachment=(ImageAttachment) message.getAttachment();
                    attachment.setExtension(bean.getBody().getExtension());
                }
            }
        } else if (MessageHelper.isCollectEmoticonMessage(currentMessage)) {
            localPath = MessageHelper.getLocalPathFromExtension(currentMessage);
        }

        // localPath here is the extension-saved path, so a page with only a thumbnail still offers
        // forwarding but not saving.
        if (!(TextUtils.isEmpty(localPath) || !new File(localPath).exists())) {
            map.put(activity.getResources().getString(R.string.message_save_picture), view -> {
                savePictureButtonClickEvent(imageViewPager.getCurrentItem());
            });
        }
        if (isHaveQrCode) {
            map.put(activity.getResources().getString(R.string.message_qrcode), view -> {
                ScanCodeHelper.Companion.getInstance().handler(activity, mQRCodeUrl, false);
            });
        }
        // An effectively final copy for the lambda, because message may have been replaced above.
        IMMessage forwardMessage = message;
        map.put(activity.getResources().getString(R.string.message_forwarding), view -> {
            ArrayList<IMMessage> itemList = new ArrayList<>();
            itemList.add(forwardMessage);

            // Routes to the conversation picker with a one-item list, flagged as a single,
            // non-merged forward.
            ARouter.getInstance()
                    .build("/contact/select/conversation")
                    .withSerializable("selectMessageList", itemList)
                    .withBoolean("isMergeForward", false)
                    .withBoolean("isSingleForward", true)
                    .navigation(activity);
        });
        DialogUtils.INSTANCE.showCommonBottomDialog(activity, map);
    }

    /**
     * Runs after parsing has filled the lists. currentImageIndex is set before the adapter is
     * attached so the first pages treat the tapped position as current, and the pager then jumps
     * to that position.
     */
    private void setViewPagerAdapter() {
        // 定位到当前选中的一张图
        currentImageIndex = touchedImageIndex;
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // Driven by imageMsgList, which has the same length as the other two lists.
                return imageMsgList.size();
            }

            @Override
            @SuppressLint("InflateParams")
            public Object instantiateItem(ViewGroup container, final int position) {
                // Only pages within getOffscreenPageLimit() of the pager's current item get a view.
                // For example, with a limit of 1 and current item 5, positions 4 to 6 are
                // inflated and every other position returns null.
                if(imageViewPager.getCurrentItem() <= imageViewPager.getOffscreenPageLimit() + position &&
                        imageViewPager.getCurrentItem() >= position - imageViewPager.getOffscreenPageLimit()) {
                    View root = LayoutInflater.from(activity).inflate(R.layout.nim_image_layout_multi_touch, null);

                    PhotoView iv = root.findViewById(R.id.watch_image_view);
                    SubsamplingScaleImageView ssIv = root.findViewById(R.id.watch_subsampling_scale_iv);
                    iv.setMaximumScale(5.0f);
                    ssIv.setMaxScale(5.0f);
                    container.addView(root);
                    // The tag is how the view-original click finds this page's views through
                    // findViewWithTag.
                    root.setTag(position);
                    onViewPagerSelected(iv, ssIv, position);
                    return root;
                }
                return null;
            }

            @Override
            public void destroyItem(ViewGroup container, final int position, Object object) {
                View view = (View) object;
                container.removeView(view);
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes ViewPager treat every page as changed whenever
                // notifyDataSetChanged is called, so pages are destroyed and instantiated again.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the inflated root itself, so a reference comparison
                // identifies the page.
                return view == object;
            }
        };
        imageViewPager.setAdapter(adapter);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Only updates the current fields and the bottom controls from the stored status;
                // loading the new page's image happens in instantiateItem.
                currentImageIndex = index;
                Blog.d(TAG, "切换页面 currentImageIndex: " + currentImageIndex);
                currentImMessage = imageMsgList.get(currentImageIndex);
                if(MessageHelper.isPictureWithTextMessage(currentImMessage)) {
                    currentImMessageBean = ((PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem()));
                } else {
                    currentImMessageBean = null;
                }
                btnOriginal.setVisibility(View.GONE);
                boolean isCurrentOrigRemote = isCurrentOrigRemote(currentImMessage);
                // Example: a page whose thumbnail finished (THUMB_DOWNLOADED) with isOrigin true
                // shows the view-original button with its size text, no loading layer and no
                // download icon.
                switch (imageStatusList.get(currentImageIndex)) {
                    case INITIAL:
                    case THUMB_DOWNLOADED:
                        loadingLayout.setVisibility(View.GONE);
                        imgDownload.setVisibility(View.GONE);
                        if(isCurrentOrigRemote) {
                            btnOriginal.setVisibility(View.VISIBLE);
                            btnOriginal.setText(updateOriginalText(currentImageIndex));
                        }
                        break;
                    case THUMB_DOWNLOADING:
                        loadingLayout.setVisibility(View.VISIBLE);
                        imgDownload.setVisibility(View.GONE);
                        if(isCurrentOrigRemote) {
                            btnOriginal.setVisibility(View.VISIBLE);
                            btnOriginal.setText(updateOriginalText(currentImageIndex));
                        }
                        break;
                    case ORIGIN_DOWNLOADING:
                        loadingLayout.setVisibility(View.VISIBLE);

                        imgDownload.setVisibility(View.GONE);
                        // GIF and emoticon pages that are downloading hide the view-original
                        // button, because that download already fetches the full file.
                        if(isCurrentImageAGif() || MessageHelper.isCollectEmoticonMessage(currentImMessage)) {
                            btnOriginal.setVisibility(View.GONE);
                        } else if(isCurrentOrigRemote) {
                            btnOriginal.setVisibility(View.VISIBLE);
                            btnOriginal.setText(updateOriginalText(currentImageIndex));
                        }
                        break;
                    case ORIGIN_DOWNLOADED:
                        loadingLayout.setVisibility(View.GONE);
                        imgDownload.setVisibility(View.VISIBLE);
                        btnOriginal.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // When touchedImageIndex differs from the current item, this fires onPageSelected, which
        // sets the controls for the tapped page.
        imageViewPager.setCurrentItem(touchedImageIndex);
    }

    private void queryImageMessages() {
        // Single-picture mode parses only the tapped message and builds the adapter at once,
        // without a query.
        if (MessageHelper.isOnlyShowThisPic(touchedIMMessage)) {
            Blog.d(TAG, "forwardMessage");
            parseAttachment(touchedIMMessage);
            setViewPagerAdapter();
            return;
        }

        Blog.d(TAG, "not forwardMessage");
        // An empty message stamped with the current time acts as the anchor, so the query returns
        // the session's messages older than now.
        IMMessage anchor = MessageBuilder.createEmptyMessage(touchedIMMessage.getSessionId(), touchedIMMessage.getSessionType(), TimeUtil.currentTimeMillis());
        //查询成功之后更新消息列表
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> msgList) {
                        // 防止界面回收了还在刷新
                        if(activity.isDestroyedCompatible()) {
                            return;
                        }
                        //过滤出符合条件的
                        for(IMMessage message : msgList) {
                            parseAttachment(message);
                        }
                        setViewPagerAdapter();
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.i(TAG, "query msg by type failed, code:" + code);
                        // On failure or an exception, the viewer still opens, with just the tapped
                        // message.
                        showTouchedMessageOnly();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        showTouchedMessageOnly();
                    }
                });
    }

    /**
     * Guards against a destroyed activity before building the adapter from the tapped message
     * alone.
     */
    private void showTouchedMessageOnly() {
        if(activity.isDestroyedCompatible()) {
            return;
        }
        parseAttachment(touchedIMMessage);
        setViewPagerAdapter();
    }

    /**
     * Entry point. The pager must be stored before findViews, whose listeners read it. The query
     * then fills the lists and builds the adapter, asynchronously except in single-picture mode.
     */
    public void init(ViewPager imageViewPager) {
        this.imageViewPager = imageViewPager;
        findViews();
        queryImageMessages();
    }

    /**
     * Disposes only the permission subscriptions. NOS download callbacks check
     * isDestroyedCompatible on their own.
     */
    protected void onDestroy() {
        compositeDisposable.dispose();
    }
}
