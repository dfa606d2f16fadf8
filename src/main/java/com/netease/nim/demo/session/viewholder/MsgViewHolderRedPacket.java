/*
 * Renders a red-packet chat message and drives its claim flow. bindContentView picks the card's
 * look from a status string cached in the message's local extension under REDPACKET_FIAG. With no
 * cached value it shows the default look; otherwise it maps the parsed status to the default look
 * or an invalid look with a matching label. A tap either reuses the cached status or asks the
 * server through the attachment, and checkRedPacketStatus then opens the detail screen or the open
 * dialog, or shows a toast. onRedPacketStatusChange, which the open dialog also receives as its
 * observer, writes the new status into the extension, saves the message and refreshes the adapter,
 * so the next bind shows the new look.
 */
package com.netease.nim.demo.session.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.PromptDialog;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nim.demo.redpacket.NIMRedPacketClient;
import com.netease.nim.demo.session.extension.RedPacketAttachment;
import com.netease.nim.demo.session.redpacket.Constants;
import com.netease.nim.demo.session.redpacket.RedPacketBaseInfo;
import com.netease.nim.demo.session.redpacket.RedPacketStatusObserver;
import com.netease.nim.demo.session.redpacket.Utils;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderRedPacket extends MsgViewHolderBase implements RedPacketStatusObserver {
    private final static String TAG = "MsgViewHolderRedPacket";

    /**
     * 红包是否点击领取 用于缓存
     */
    public static final String REDPACKET_FIAG = "rd_flag";


    private RelativeLayout redPacketRootView;
    private TextView sendContentText;
    private ImageView redPacketIcon;
    private TextView redPacketSendTV;
    /**
     * Pending Glide target for the sender's header image set by setDefaultBackground; kept so the
     * next bind of this recycled holder can cancel it.
     */
    private SimpleTarget<Drawable> headerTarget;

    public MsgViewHolderRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
    @Override
    public void inflateContentView() {
        redPacketRootView = findViewById(R.id.tv_bri_mess_rootview);
        sendContentText = findViewById(R.id.tv_bri_mess_send);
        redPacketIcon = findViewById(R.id.tv_bri_mess_icon);
        redPacketSendTV = findViewById(R.id.tv_bri_target_send);
    }

    @Override
    public void bindContentView() {
        // Clearing the old request stops a late image for the previously bound message from
        // painting over this message's background.
        if (headerTarget != null) {
            Glide.with(AppConfig.INSTANCE.getApplication()).clear(headerTarget);
            headerTarget = null;
        }
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        // A message never marked has no local extension; the empty map here only means "no cached
        // status" and is not saved.
        Map<String, Object> exstensoin = message.getLocalExtension();
        if(exstensoin==null){
            exstensoin = new HashMap<>();
        }
        // The key is written only by onRedPacketStatusChange and never for NO_GET, so its absence
        // means the status was never fetched or was still claimable.
        if(!exstensoin.containsKey(REDPACKET_FIAG)){
            setDefaultBackground();
            // 如果红包是自己发的且是单聊消息，不显示领取
            if(!isReceivedMessage() && message.getSessionType() == SessionTypeEnum.P2P){
                setDisabledLingquBackground();
            }
            Blog.i(TAG,"未点击过领取");
        }else{
            // A stored value that does not parse leaves 0, which then goes through the switch like
            // any stored status.
            int status = 0;
            try {
                status = Integer.parseInt(String.valueOf(exstensoin.get(REDPACKET_FIAG)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Blog.i(TAG,"点击过领取，状态："+status);
            switch (status){
                case Constants.RedPacketStatus.NO_GET:
                    setDefaultBackground();
                    // 如果红包是自己发的且是单聊消息，不显示领取
                    if(!isReceivedMessage() && message.getSessionType() == SessionTypeEnum.P2P){
                        setDisabledLingquBackground();
                    }
                    break;
                // Example: a GET_IT packet in a P2P chat shows the first taken label to its sender
                // and the underscore variant to the receiver; in a group every viewer gets the
                // underscore variant.
                case Constants.RedPacketStatus.GET_IT:
                    //已领完
                    if (message.getSessionType() == SessionTypeEnum.P2P && !isReceivedMessage()){
                        setInvalidBackground(context.getString(R.string.red_packet_already_other_get_string)) ;
                    } else {
                        setInvalidBackground(context.getString(R.string.red_packet_already_other_get_string_)) ;
                    }
                    break;
                // Unlike GET_IT, group chats get the empty label here; P2P chats split by sender
                // and receiver the same way as GET_IT.
                case Constants.RedPacketStatus.GET_NOTHING:
                    if(message.getSessionType() == SessionTypeEnum.P2P){
                        if(!isReceivedMessage()){
                            setInvalidBackground(context.getString(R.string.red_packet_already_other_get_string));
                        }else {
                            setInvalidBackground(context.getString(R.string.red_packet_already_other_get_string_));
                        }
                    }else {
                        setInvalidBackground(context.getString(R.string.red_packet_empty_string));
                    }
                    break;
                // ORDER_FAIL falls through to EXPIRED, so both show the same invalid label.
                case Constants.RedPacketStatus.ORDER_FAIL:
                //转账结束
                case Constants.RedPacketStatus.EXPIRED:
                //退回
                    setInvalidBackground(context.getString(R.string.red_packet_invalid_string));
                    break;
                // An unknown status keeps the default look and, unlike NO_GET, does not hide the
                // label on the sender's own P2P packet.
                default:
                    setDefaultBackground();
                    break;
            }
        }
        sendContentText.setText(attachment.getRpTitle());
        // 设置宽度
        // 最大显示宽度 = 屏幕宽度 - 头像宽度和边距
        int margin = CommonUtilKt.dp2px(112f);
        int maxWidth = ScreenUtil.getScreenWidth() - margin;
        ViewGroup.LayoutParams params = redPacketRootView.getLayoutParams();
        // 背景实际宽度 =  背景原本宽度 和 最大显示宽度 中的较小者
        params.width = Math.min(ScreenUtil.dip2px(263f), maxWidth);
        redPacketRootView.setLayoutParams(params);
    }

    @Override
    public int getContentResId() {
        return R.layout.red_packet_item;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    /**
     * 设置默认状态背景
     */
    private void setDefaultBackground(){
        // The header image becomes the whole card's background; the normal drawable covers the
        // loading, failure and no-URL cases. It also resets icon and label to the claimable state,
        // so callers hide the label afterwards when needed.
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        String url = attachment.getHeaderUrl();
        if (!TextUtils.isEmpty(url)) {
            // The application context keeps the request independent of the activity; a
            // SimpleTarget is used because the image is set as a background, not into an
            // ImageView.
            headerTarget = Glide.with(AppConfig.INSTANCE.getApplication()).load(url)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            redPacketRootView.setBackgroundResource(R.drawable.red_packet_send_normal);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            redPacketRootView.setBackgroundResource(R.drawable.red_packet_send_normal);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            redPacketRootView.setBackground(resource);
                        }
                    });
        } else {
            redPacketRootView.setBackgroundResource(R.drawable.red_packet_send_normal);
        }
        redPacketIcon.setBackgroundResource(R.drawable.red_packet_send_normal_icon);
        redPacketSendTV.setText(context.getString(R.string.check_rp));
        redPacketSendTV.setVisibility(View.VISIBLE);
    }

    /**
     * Only the label is hidden; background and icon stay as setDefaultBackground left them.
     */
    private void setDisabledLingquBackground(){
        redPacketSendTV.setVisibility(View.GONE);
    }

    /**
     * 设置无效状态背景
     * @param text 显示文案
     */
    private void setInvalidBackground(String text){
        // No header image is loaded here, and bind has already cleared any pending one, so the
        // invalid drawable stays.
        redPacketRootView.setBackgroundResource(R.drawable.red_packet_send_invalid);
        redPacketIcon.setBackgroundResource(R.drawable.red_packet_send_invalid_icon);
        redPacketSendTV.setText(text);
        // setDisabledLingquBackground hides the label on your own P2P packet until it is taken.
        redPacketSendTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onItemClick() {
        // 防止快速点击
        if (CommonUtilKt.isFastClick()) return;
        // The attachment is only read in the server branch below, where checkGiftStatus runs.
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        Map<String, Object> exstensoin = message.getLocalExtension();
        // A cached status skips the network call entirely; only packets never marked, or last seen
        // as NO_GET, reach the server.
        if(exstensoin!=null&&exstensoin.containsKey(REDPACKET_FIAG)){
            int status = 0;
            try {
                status = Integer.valueOf(String.valueOf(exstensoin.get(REDPACKET_FIAG)));
            }catch (Exception e){
                e.printStackTrace();
            }
            checkRedPacketStatus(status);
        } else {
            // 去接口验证红包状态
            // 显示加载dialog
            PromptDialog dialog = DialogUtils.INSTANCE.createPromptDialog((Activity) context, null, false, R.drawable.library_toast_loading);
            dialog.show();
            // The check runs on an IO thread and its result is handled on the main thread, where
            // the dialog and views can be touched.
            attachment.checkGiftStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(redPacketCheckStatusBean -> {
                        if (context == null) return;
                        dialog.dismiss();
                        // The status is cached first so the adapter refresh already shows the new
                        // look, and only then acted on.
                        onRedPacketStatusChange(redPacketCheckStatusBean.getGiftStatus());
                        checkRedPacketStatus(redPacketCheckStatusBean.getGiftStatus());
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (context == null) return;
                        dialog.dismiss();
                        ToastUtils.showToast(context.getString(R.string.red_packet_open_fail));
                    });
        }

    }

    /**
     * Called with a status either from the cache or fresh from the server. A status outside the
     * listed cases does nothing except the log line.
     */
    private void checkRedPacketStatus(int status) {
        Blog.i(TAG, "onItemClick: RedPacket Status=" + status);
        RedPacketBaseInfo redPacketBaseInfo = Utils.createRedPacketBaseInfo(message, status);
        // The sender of a P2P packet always goes to the detail screen, whatever the status, since
        // they cannot claim their own packet.
        if (!isReceivedMessage() && message.getSessionType() == SessionTypeEnum.P2P) {
            NIMRedPacketClient.startRpDetailActivity((Activity) context, redPacketBaseInfo, message.getSessionType());
            return;
        }
        switch (status) {
            case Constants.RedPacketStatus.NO_GET: //可以领取
            case Constants.RedPacketStatus.GET_NOTHING:
            case Constants.RedPacketStatus.EXPIRED: // 退款红包
                // This holder is passed as the observer, so a result reported by the dialog comes
                // back through onRedPacketStatusChange.
                NIMRedPacketClient.startOpenRpDialog((Activity) context, message.getSessionType(), redPacketBaseInfo, MsgViewHolderRedPacket.this);
                break;
            case Constants.RedPacketStatus.ORDER_FAIL: //转账结束
                ToastUtils.showToast(context.getString(R.string.red_packet_open_fail));
                break;
            case Constants.RedPacketStatus.GET_IT: // 领取完毕
                NIMRedPacketClient.startRpDetailActivity((Activity) context, redPacketBaseInfo, message.getSessionType());
                break;
        }
    }

    @Override
    public void onRedPacketStatusChange(int status) {
        // NO_GET is never cached, so a still-open packet is checked against the server again on
        // every tap.
        if(status==Constants.RedPacketStatus.NO_GET){
            return;
        }
        Map<String, Object> exstensoin = message.getLocalExtension();
        if(exstensoin==null){
            exstensoin = new HashMap<>();
        }
        // Stored as a String; bind and onItemClick read it through String.valueOf, so the parse
        // works either way.
        exstensoin.put(REDPACKET_FIAG,String.valueOf(status));
        message.setLocalExtension(exstensoin);
        // Persisting the message keeps the cached status when the conversation is reloaded, not
        // just in this list.
        NIMClient.getService(MsgService.class).updateIMMessage(message);
        // A full refresh re-binds this holder, which applies the new status look.
        getAdapter().notifyDataSetChanged();
    }
}
