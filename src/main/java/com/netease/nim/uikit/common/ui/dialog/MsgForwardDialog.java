/*
 * A confirmation dialog shown before chat messages are forwarded. It displays the chosen
 * recipients, either one name with an avatar or a grid of avatars, along with a preview of what
 * will be sent and a text field for an extra note, then reports the user's choice to a listener.
 * The constructors only store the messages and recipients. onCreate sets up the window, inflates
 * the layout and binds the views and buttons. show() then calls refreshView, which fills the
 * recipient area and inflates one preview layout into content_layout. The single-forward
 * constructor previews the first message according to its type; the other constructor shows a
 * count summary worded for either merged or one-by-one sending.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.HtmlUtil;
import com.ixtavan.ei.library.utils.KeyBoardUtil;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.StringUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.imageView.GlideImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.activity.WatchVideoForFileActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.common.media.picker.util.PickerUtil;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound only after onCreate, and the preview is built only inside show(), so mode
 * setters such as setRequestFromSystemShare must be called before show().
 */
public class MsgForwardDialog extends Dialog {

    private ImageView avatarIv;

    private GridView avatarsGv;

    /**
     * True only when the first constructor is used; it selects the per-type preview of the first
     * message instead of a count summary.
     */
    private boolean isSingleForward;
    /**
     * Read only when isSingleForward is false, to choose between the merged and the one-by-one
     * summary text.
     */
    private boolean isMergeForward;

    protected Container container;
    /**
     * May stay null; both buttons still hide the keyboard and dismiss the dialog without it.
     */
    public OnClickButtonListener onClickButtonListener;
    private TextView nameTv;
    private List<RecentContact> forwardContacts = new ArrayList<>();
    private List<IMMessage> forwardMessages;
    private List<RecentPersonBean> forwardContactInfos;
    private LinearLayout multiply_forward_layout;
    private LinearLayout single_forward_layout;
    private Button negtiveBn;
    private Button positiveBn;
    private Context mContext;
    /**
     * Custom message config whose history, roaming and self-sync flags are switched off by
     * initConfig during onCreate.
     */
    private CustomMessageConfig config = new CustomMessageConfig();
    private EditText messageBoardEt;
    private RelativeLayout content_layout;
    /**
     * Set only through setRequestFromSystemShare; it removes the head tip from the one-by-one
     * summary text.
     */
    private boolean isFromSystemShare = false;

    /**
     * Single-forward mode: forwardMessages must hold at least one message, because refreshView
     * reads index 0 and previews only that message.
     */
    public MsgForwardDialog(Context context, List<IMMessage> forwardMessages, List<RecentPersonBean> forwardContactInfos) {
        super(context, R.style.MsgForwardDialog);
        isSingleForward = true;
        this.forwardMessages = forwardMessages;
        this.forwardContactInfos = forwardContactInfos;
        mContext = context;
    }

    /**
     * Summary mode: passing true gives the merged-send text; passing false gives the one-by-one
     * text. In both cases the text includes forwardMessages.size().
     */
    public MsgForwardDialog(Context context, List<IMMessage> forwardMessages, List<RecentPersonBean> forwardContactInfos, boolean isMergeForward) {
        super(context, R.style.MsgForwardDialog);
        this.isMergeForward = isMergeForward;
        this.forwardMessages = forwardMessages;
        this.forwardContactInfos = forwardContactInfos;
        mContext = context;
    }

    private void initConfig() {
        config.enableHistory = false;
        config.enableRoaming = false;
        config.enableSelfSync = false;
    }

    /**
     * Inflating with content_layout as the root attaches the item and returns content_layout
     * itself, so the lookups search the whole content area. The bubble background is cleared, the
     * image is sized as a square from the sticker bubble dimension, and Glide shows the common
     * failure drawable if the original URL cannot load.
     */
    private void initEmoticonAttachment(EmoticonAttachment emoticonAttachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_picture, content_layout);
        ImageView imageView = view.findViewById(R.id.image_message_forward);
        LinearLayout pictureLinearLayout = view.findViewById(R.id.pictureLinearLayout);
        pictureLinearLayout.setBackground(null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = layoutParams.width  = (int) mContext.getResources().getDimension(R.dimen.mask_sticker_bubble_width);
        imageView.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(emoticonAttachment.getCollectionEmoticonInfo().getOriginalUrl())
                .apply(new RequestOptions().error(GlideUtils.COMMON_FAILED))
                .into(imageView);
    }

    /**
     * Both buttons follow the same order: hide the keyboard, notify the listener if one is set,
     * then dismiss. The positive button passes the current note text, which may be an empty
     * string.
     */
    private void initEvent() {
        positiveBn.setOnClickListener(v -> {
            KeyBoardUtil.INSTANCE.hideKeyBoard(getContext(), messageBoardEt);
            if (onClickButtonListener != null) {
                String edit = messageBoardEt.getText().toString();
                onClickButtonListener.onPositiveClick(edit);
            }
            dismiss();
        });

        negtiveBn.setOnClickListener(v -> {
            KeyBoardUtil.INSTANCE.hideKeyBoard(getContext(), messageBoardEt);
            if (onClickButtonListener != null) {
                onClickButtonListener.onNegativeClick();
            }
            dismiss();
        });
    }

    /**
     * Previews a link as the localized link label followed immediately by the link title, with no
     * separator.
     */
    private void initLinkView(LinkAttachment linkAttachment) {
        String title = linkAttachment.getPicturesMessageBean().getTitle();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
        TextView textMessageView = view.findViewById(R.id.text_forward_message);
        textMessageView.setText(String.format("%s%s", getContext().getString(R.string.message_link), title));
    }

    /**
     * Shows the markdown content as plain text, without rendering it.
     */
    private void initMarkdownView(MarkdownAttachment markdownAttachment) {
        String content = markdownAttachment.getContent();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
        TextView textMessageView = view.findViewById(R.id.text_forward_message);
        textMessageView.setText(content);
    }

    /**
     * Shows the multi-retweet label followed by the name of the source session.
     */
    private void initMultiRetweetView(MultiRetweetAttachment attachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
        String sessionName = attachment.getSessionName();
        TextView textMessageView = view.findViewById(R.id.text_forward_message);
        textMessageView.setText(String.format("%s%s", getContext().getString(R.string.msg_type_multi_retweet), sessionName));
    }

    /**
     * Only the first picture bean is previewed, so getPicturesMessageBeans must not be empty. The
     * count label shows the total number of pictures. The text line is hidden when the input text
     * bean is null or its body is empty; otherwise emoji codes in the body are rendered.
     */
    private void initPicturesWithTextView(PicturesWithTextAttachment picturesWithTextAttachment, IMMessage message) {
        PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = picturesWithTextAttachment.getPicturesMessageBeans().get(0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_pictures, content_layout);
        GlideImageView imageView = view.findViewById(R.id.image_message_forward);
        TextView textMessageView = view.findViewById(R.id.text_forward_message);
        TextView textCountView = view.findViewById(R.id.forward_image_count);
        PicturesWithTextMessageBean.TextMessageBean textMessageBean = picturesWithTextAttachment.getInputTextMessageBean();
        if (textMessageBean == null || StringUtil.isEmpty(textMessageBean.getBody())) {
            textMessageView.setVisibility(View.GONE);
        } else {
            setTextViewTextWithEmoji(textMessageView, textMessageBean.getBody());
        }
        textCountView.setText(String.format("共%s张图", picturesWithTextAttachment.getPicturesMessageBeans().size()));
        // The thumbnail size comes from the first picture's stored width and height, bounded by
        // the 120 dp and 80 dp edges, before any image loads.
        int[] bounds = {picturesMessageBean.getBody().getWidth(), picturesMessageBean.getBody().getHeight()};
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(
                bounds[0],
                bounds[1],
                getImageMaxEdge(),
                getImageMinEdge());
        setLayoutParams(imageSize.width, imageSize.height, imageView);
        String path = "";
        // A local file is preferred only for outgoing messages, and only when a path is stored for
        // this picture's index and the file still exists. In every other case path stays empty and
        // the remote file URL is loaded.
        if (forwardMessages.get(0).getDirect() == MsgDirectionEnum.Out) {
            String filePath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    path = filePath;
                }
            }
        }
        if (!StringUtil.isEmpty(path)) {
            imageView.loadAsPath(path, maskBg(), picturesMessageBean.body.getExtension(), GlideUtils.COMMON_FAILED);
        } else {
            imageView.loadAsUrl(picturesMessageBean.body.getFileUrl(), maskBg(), picturesMessageBean.body.getExtension(), GlideUtils.COMMON_FAILED);
        }
        // Before opening the viewer, the message is flagged to show only this picture and marked
        // as opened from the forward dialog. The first picture bean is passed so the viewer starts
        // on it.
        imageView.setOnClickListener(v -> {
            MessageHelper.setOnlyShowThisPicLocalExtension(message);
            MessageHelper.setMessageShowForwardDialogLocalExtension(message);
            WatchMessagePictureActivity.start(getContext(),
                    message,
                    picturesWithTextAttachment.getPicturesMessageBeans().get(0)
            );
        });
    }

    /**
     * Same square layout as the emoticon preview, but the URI comes from StickerManager, looked up
     * by catalog and chartlet with a GIF mime type.
     */
    private void initStickerView(StickerAttachment stickerAttachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_picture, content_layout);
        ImageView imageView = view.findViewById(R.id.image_message_forward);
        LinearLayout pictureLinearLayout = view.findViewById(R.id.pictureLinearLayout);
        pictureLinearLayout.setBackground(null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.mask_sticker_bubble_width);
        imageView.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(StickerManager.getInstance().getStickerUri(stickerAttachment.getCatalog(),
                        stickerAttachment.getChartlet(), "image/gif"))
                .apply(new RequestOptions().error(GlideUtils.COMMON_FAILED))
                .into(imageView);
    }

    /**
     * Must run after setContentView in onCreate, because the dialog's findViewById searches its
     * content view.
     */
    private void initView() {
        negtiveBn = findViewById(R.id.navigate);
        positiveBn = findViewById(R.id.positive);
        nameTv = findViewById(R.id.name);
        avatarIv = findViewById(R.id.iv_avatar);
        avatarsGv = findViewById(R.id.gv_avatars);
        single_forward_layout = findViewById(R.id.single_forward_layout);
        multiply_forward_layout = findViewById(R.id.multiply_forward_layout);
        messageBoardEt = findViewById(R.id.message_board);
        content_layout = findViewById(R.id.content_layout);

    }

    /**
     * The size is set before loading, so the view already has its thumbnail bounds when Glide
     * fills it.
     */
    private void loadThumbnailImage(String path, String extension, GlideImageView imageView) {
        setImageSize(path, imageView);
        imageView.loadImage(path, extension, GlideUtils.COMMON_FAILED, maskBg());
    }

    /**
     * Background drawable passed to every GlideImageView load in this dialog.
     */
    private int maskBg() {
        return R.drawable.message_forward_dialog_image_bg;
    }

    private void refreshView() {
        // Exactly one recipient gets a name, with HTML tags stripped, and an avatar. Any other
        // count, including zero, uses the avatar grid.
        if (forwardContactInfos.size() == 1) {
            RecentPersonBean forwardTarget = forwardContactInfos.get(0);
            nameTv.setText(HtmlUtil.delHTMLTag(forwardTarget.getName()));
            Glide.with(getContext())
                    .load(forwardTarget.getAvatar())
                    .apply(GlideUtils.getCommonRequestOptions())
                    .into(avatarIv);
            single_forward_layout.setVisibility(View.VISIBLE);
        } else {
            avatarsGv.setAdapter(new AvatarAdapter());
            multiply_forward_layout.setVisibility(View.VISIBLE);
        }

        if (isSingleForward) {

            // Only the first message is previewed, even if more were passed.
            final IMMessage message = forwardMessages.get(0);
            switch (message.getMsgType()) {
                case text:
                    View textView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
                    TextView textMessageView = textView.findViewById(R.id.text_forward_message);
                    setTextViewTextWithEmoji(textMessageView, message.getContent());
                    break;
                case image:
                    View imageView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_picture, content_layout);
                    GlideImageView iv = imageView.findViewById(R.id.image_message_forward);
                    setThumbnailImage(message, iv);
                    // imageView here is content_layout, because inflate returns the root, so
                    // tapping anywhere in the content area opens the picture viewer.
                    imageView.setOnClickListener(v -> {
                        MessageHelper.setOnlyShowThisPicLocalExtension(message);
                        MessageHelper.setMessageShowForwardDialogLocalExtension(message);
                        WatchMessagePictureActivity.start(getContext(), message);
                    });
                    break;
                case video:
                    View videoView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_video, content_layout);
                    GlideImageView ivVideo = videoView.findViewById(R.id.image_message_forward);
                    setThumbnailImage(message, ivVideo);
                    videoView.setOnClickListener(v -> {
                        // isNotFastClick filters out rapid repeat taps so the player is not opened
                        // twice. The local path is played when it is non-null; otherwise the
                        // remote URL is played.
                        if (ClickUtilKt.isNotFastClick(v)) {
                            MessageHelper.setMessageShowForwardDialogLocalExtension(message);
                            VideoAttachment video = (VideoAttachment) message.getAttachment();
                            WatchVideoForFileActivity.start(getContext(), video.getPath() != null ? video.getPath() : video.getUrl(), message);
                        }
                    });
                    break;
                case file:
                    FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                    View fileView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_file, content_layout);
                    ImageView fileType = fileView.findViewById(R.id.file_type_icon);
                    TextView fileName = fileView.findViewById(R.id.file_name);
                    TextView fileSize = fileView.findViewById(R.id.file_size);
                    // The small file-type icon is chosen from the display name, and the size in
                    // bytes is formatted into a readable string.
                    fileType.setImageResource(FileIcons.smallIcon(fileAttachment.getDisplayName()));
                    fileName.setText(fileAttachment.getDisplayName());
                    fileSize.setText(PickerUtil.getFileSizeString( fileAttachment.getSize()));
                    fileView.setOnClickListener(v -> {
                        MessageHelper.setMessageShowForwardDialogLocalExtension(message);
                        // Tapping hands the file attachment and its message to NimUIKit's preview
                        // starter, after marking the message as opened from this dialog.
                        NimUIKit.startWpsPreview(
                                (FileAttachment) message.getAttachment(),
                                message);
                    });
                    break;
                case custom:
                    // Attachment classes are tested in this order. A custom attachment that
                    // matches none of them leaves the content area empty.
                    MsgAttachment msgAttachment = message.getAttachment();
                    if (msgAttachment instanceof  MultiRetweetAttachment) {
                        initMultiRetweetView((MultiRetweetAttachment) msgAttachment);
                    } else if (msgAttachment instanceof PicturesWithTextAttachment) {
                        initPicturesWithTextView((PicturesWithTextAttachment) msgAttachment, message);
                    } else if (msgAttachment instanceof LinkAttachment) {
                        initLinkView((LinkAttachment) msgAttachment);
                    } else if (msgAttachment instanceof StickerAttachment) {
                        initStickerView((StickerAttachment) msgAttachment);
                    } else if (msgAttachment instanceof EmoticonAttachment) {
                        initEmoticonAttachment((EmoticonAttachment) msgAttachment);
                    } else if (msgAttachment instanceof MarkdownAttachment) {
                        initMarkdownView((MarkdownAttachment) msgAttachment);
                    }
                    break;
                // Other message types show no preview, only the recipients and the note field.
                default:
                    break;
            }
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
            TextView textMessageView = view.findViewById(R.id.text_forward_message);
            String text;
            if (this.isMergeForward) {
                // The merged-send template receives one argument, the number of forwarded
                // messages.
                text = String.format(getContext().getString(R.string.merge_send_tip), forwardMessages.size());

            } else {
                // With the system-share flag set, the head tip is an empty string, so the template
                // receives an empty first argument and the message count as its second.
                String headTip = isFromSystemShare ? "" : getContext().getString(R.string.one_by_one_send_head_tip);
                text = String.format(getContext().getString(R.string.one_by_one_send_tip), headTip, forwardMessages.size());
            }
            textMessageView.setText(text);
        }
    }

    /**
     * Bounds are first decoded from the file at path. If path is null or decoding gives nothing,
     * the first message's stored width and height are used, but only for image or video messages.
     * For any other type the view keeps its inflated size. Example: if a video's thumbnail
     * extraction failed, path arrives as null and the video attachment's own width and height are
     * used.
     */
    private void setImageSize(String path, GlideImageView imageView) {
        int[] bounds = null;
        if (path != null) {
            bounds = BitmapDecoder.decodeBound(new File(path));
        }
        if (bounds == null) {
            IMMessage message = forwardMessages.get(0);
            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                bounds = new int[] {attachment.getWidth(), attachment.getHeight()};
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                bounds = new int[] {attachment.getWidth(), attachment.getHeight()};
            }
        }
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(
                    bounds[0],
                    bounds[1],
                    getImageMaxEdge(),
                    getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, imageView);
        }
    }

    /**
     * Called from onCreate with getWindow(), so window and getWindow() refer to the same window.
     */
    private void setKeyBoard(Window window) {
        // let outside touches pass through and be reported as ACTION_OUTSIDE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Every touch on the decor view is consumed by returning true. An ACTION_OUTSIDE touch
        // also closes the keyboard for the note field, so tapping outside dismisses the keyboard
        // but not the dialog.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    KeyBoardUtil.INSTANCE.closeKeyBord(messageBoardEt, getContext());
                }
                return true;
            }
        });
    }

    /**
     * MoonUtil replaces emoji codes in the body with images inside the TextView.
     */
    private void setTextViewTextWithEmoji(TextView textMessageView, String body) {
        MoonUtil.identifyFaceExpression(getContext(), textMessageView, body, 0 );
    }

    /**
     * The attachment must be a FileAttachment. An existing thumbnail path is used first. Failing
     * that, a thumbnail is derived from the source file. If neither path is set, nothing loads and
     * the view keeps its inflated size.
     */
    private void setThumbnailImage(IMMessage message, GlideImageView view) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumbnailImage(thumbPath, attachment.getExtension(), view);
        } else if (!TextUtils.isEmpty(path)) {
            loadThumbnailImage(thumbFromSourceFile(path), attachment.getExtension(), view);
        }
    }

    /**
     * Upper bound, in pixels, for the longer edge of a preview thumbnail, passed to
     * ImageUtil.getThumbnailDisplaySize.
     */
    public int getImageMaxEdge() {
        return ScreenUtil.dip2px(120);
    }

    /**
     * Lower bound, in pixels, for thumbnail edges, paired with getImageMaxEdge.
     */
    public int getImageMinEdge() {
        return ScreenUtil.dip2px(80);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The touch flags are set before the content view. The width is fixed at 288 dp, and -2 is
        // WRAP_CONTENT for the height. Outside taps do not cancel the dialog, which matches the
        // outside-touch handling in setKeyBoard.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        setKeyBoard(window);
        window.setLayout(CommonUtilKt.dp2px(288f), -2);
        setContentView(R.layout.message_forward_dialog_layout);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
        initConfig();
    }

    /**
     * Each view must already carry layout params, as views inflated into a parent do. Width and
     * height overwrite them in place and are then reapplied.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Returns this so the listener can be chained right after construction.
     */
    public MsgForwardDialog setOnClickButtonListener(OnClickButtonListener listener) {
        this.onClickButtonListener = listener;
        return this;
    }

    /**
     * Has an effect only if called before show(), because refreshView reads the flag there.
     */
    public void setRequestFromSystemShare() {
        isFromSystemShare = true;
    }

    @Override
    public void show() {
        // super.show() runs first so onCreate has bound the views before refreshView fills them.
        super.show();
        refreshView();
    }

    /**
     * For video, a frame is extracted to the attachment's save path, and that path is returned on
     * success or null on failure. For image, the source file is used unchanged. Any other type
     * returns an empty string.
     */
    protected String thumbFromSourceFile(String path) {
        IMMessage message = forwardMessages.get(0);
        if (message.getMsgType() == MsgTypeEnum.video) {
            String thumbPath = ((VideoAttachment) message.getAttachment()).getThumbPathForSave();
            return BitmapDecoder.extractThumbnail(path, thumbPath) ? thumbPath : null;
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            return path; // 不需要裁剪
        }
        return "";
    }

    /**
     * Supplies one avatar cell per recipient to the grid. getItem returns null and item ids are
     * simply positions, so nothing reads items back through the adapter.
     */
    private class AvatarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return forwardContactInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_forward_dialog_avatar_item, parent, false);
                holder = new ViewHolder();
                holder.itemImg = convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(mContext != null){
                Activity activity = (Activity) mContext;
                if (!activity.isFinishing() && !activity.isDestroyed()){
                    Glide.with(mContext)
                            .load(forwardContactInfos.get(position).getAvatar())
                            .apply(GlideUtils.getCommonRequestOptions())
                            .into(holder.itemImg);
                }
            }
            return convertView;
        }

        /**
         * Caches the avatar view so recycled cells skip findViewById.
         */
        class ViewHolder {
            ImageView itemImg;

        }
    }

    /**
     * onPositiveClick receives the note text; onNegativeClick receives nothing. Both are called
     * before the dialog dismisses.
     */
    public interface OnClickButtonListener {
        void onNegativeClick();

        void onPositiveClick(String edit);
    }
}
