package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.speech.SpeechHelper;
import com.netease.nim.uikit.business.session.speech.SpeechResult;
import com.netease.nim.uikit.common.media.audioplayer.OnPlayListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * A voice message: its length, a bar as wide as it is long, and a dot until it was played; a tap
 * plays or stops it. Its text (speech to text, SpeechHelper) shows below while asked for or shown.
 */
public class MsgViewHolderAudio extends MsgViewHolderBase {

    private TextView durationLabel;
    private View containerView;
    private View unreadIndicator;
    private ImageView animationView;
    private TextView speechText;

    public MsgViewHolderAudio(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    public void inflateContentView() {
        durationLabel = (TextView) findViewById(R.id.message_item_audio_duration);
        containerView = findViewById(R.id.message_item_audio_container);
        unreadIndicator = findViewById(R.id.message_item_audio_unread_layout);
        animationView = (ImageView) findViewById(R.id.message_item_audio_playing_animation);
        speechText = (TextView) findViewById(R.id.message_item_audio_speech_text);
    }

    @Override
    public void bindContentView() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        long seconds = Math.max(1, attachment.getDuration() / 1000);
        durationLabel.setText(seconds + "\"");
        durationLabel.setTextColor(isReceivedMessage() ? 0xFF222222 : 0xFFFFFFFF);
        speechText.setTextColor(durationLabel.getCurrentTextColor());
        animationView.setColorFilter(isReceivedMessage() ? 0xFF2F6BFF : 0xFFFFFFFF);
        int width = ScreenUtil.dip2px(70) + (int) Math.min(seconds, 60) * ScreenUtil.dip2px(2);
        setLayoutParams(width, containerView.getLayoutParams() == null ? -2 : containerView.getLayoutParams().height, containerView);
        boolean unread = isReceivedMessage() && message.getStatus() != MsgStatusEnum.read;
        unreadIndicator.setVisibility(unread ? View.VISIBLE : View.GONE);
        MessageAudioControl control = MessageAudioControl.getInstance(context);
        boolean playing = control.getPlayingAudio() != null && control.getPlayingAudio().isTheSame(message);
        animationView.setSelected(playing);
        bindSpeechText();
        if (isReceivedMessage() && message.getAttachStatus() != AttachStatusEnum.transferred && attachment.getPath() == null) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }

    private void bindSpeechText() {
        SpeechResult speech = SpeechHelper.getSpeechToTextResult(message);
        switch (speech.getStatus()) {
            case SpeechResult.ASR_STARTING:
            case SpeechResult.ASR_IN_PROGRESS:
                speechText.setText(speech.getContent().isEmpty() ? context.getString(R.string.nim_speech_converting) : speech.getContent());
                break;
            case SpeechResult.ASR_FAILED:
                speechText.setText(R.string.nim_speech_failed);
                break;
            case SpeechResult.ASR_SUCCESS:
                speechText.setText(speech.getContent());
                break;
            default:
                speechText.setVisibility(View.GONE);
                return;
        }
        speechText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick() {
        MessageAudioControl control = MessageAudioControl.getInstance(context);
        if (control.getPlayingAudio() != null && control.getPlayingAudio().isTheSame(message)) {
            control.stopAudio();
            return;
        }
        if (isReceivedMessage() && message.getStatus() != MsgStatusEnum.read) {
            message.setStatus(MsgStatusEnum.read);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        }
        control.startPlayAudio(message, new OnPlayListener() {
            @Override
            public void onPrepared() {
                refreshCurrentItem();
            }

            @Override
            public void onPlaying(long ms) {
            }

            @Override
            public void onError(String error) {
                refreshCurrentItem();
            }

            @Override
            public void onCompletion() {
                refreshCurrentItem();
            }

            @Override
            public void onInterrupt() {
                refreshCurrentItem();
            }

            @Override
            public void onPause() {
            }
        });
    }
}
