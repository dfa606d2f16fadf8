/*
 * Renders each media user on the microphone as a row inside a container managed by ViewRecycler,
 * which supplies recycled rows and tracks them by the user id from getKey. Each row has a circular
 * avatar, a shortened name, a group label and sound-wave and volume views. Callers set group state
 * through setGroupMap, setGroupInfos, setClientType and setPresenter before rows are bound.
 * getView then styles each row, and bindView looks up the group name and, through the presenter's
 * player, resets that user's playback. release drops the context, presenter and member map held
 * here.
 */
package com.baijiahulian.live.ui.microphone;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.microll.MicrophonePresenter;
import com.baijiahulian.live.ui.utils.ViewUtils2;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.SoundWaveView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.wrapper.LPPlayer;

import java.util.HashMap;
import java.util.Map;

public class MicrophoneListRecycler extends ViewRecycler<IMediaModel> {

    private Context context;
    private static class MicViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView groupView;
        SoundWaveView soundWave;
        MicVolumeView volume;
    }
    /**
     * Optional; while null, bindView skips the player step and rows show only avatar, name and
     * group.
     */
    private MicrophonePresenter presenter;
    public MicrophoneListRecycler(Context context,ViewGroup viewGroup) {
        super(viewGroup);
        this.context=context;
    }

    private int resolveColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    private String resolveString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Returning early for a missing model or user leaves a recycled row showing whatever it last
     * displayed.
     */
    private void bindView(MicViewHolder holder, IMediaModel data) {
        if (data == null)
            return;
        if (data.getUser() == null) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(data.getUser().getAvatar())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.avatar);
        String userName = data.getUser().getName();
        holder.nameView.setText(ViewAnimator.shortenName(userName));
        String groupName = "";
        // The group id comes from the model itself for active-user models and from its user for
        // media models; any other model type keeps the empty name.
        if (data instanceof LPResRoomActiveUserModel) {
            String groupId = ((LPResRoomActiveUserModel) data).groupId;
            groupName = getGroupName(groupId);
        } else if (data instanceof LPMediaModel) {
            String groupId = ((LPMediaModel) data).user.groupId;
            groupName = getGroupName(groupId);
        }
        // An empty name, for example when no group map is set or no member matches, falls back to
        // a fixed default label.
        if (TextUtils.isEmpty(groupName)){
            groupName="示例老师";
        }
        // Gsx clients get a blank group line even though a default label was chosen above.
        if (clientType== LiveConstants.ClientType.Gsx){
            holder.groupView.setText("");
        }else {
            holder.groupView.setText(String.format(context.getString(StringRes.mic_group_name_format), ViewAnimator.shortenName(groupName)));
        }
        if (presenter != null) {
            LPPlayer player = presenter.getPlayer();
            if (player == null) {
                return;
            }
            // The user's playback is closed first so each bind starts from a closed state, then
            // audio is reopened only when the model reports audio on.
            player.playAVClose(data.getUser().getUserId());
            if (data.isAudioOn()) {
                player.playAudio(data.getUser().getUserId());
            }
        }
    }
    public void release() {
        super.release();
        // With groupInfos null, getGroupName skips every entry and returns "".
        groupInfos = null;
        this.context = null;
        this.presenter = null;
    }
    @Override
    protected View getView(View convertView, ViewGroup parent, IMediaModel data) {
        MicViewHolder holder;
        // A new row is inflated only when the pool had no view; its holder goes in the plain tag,
        // which is separate from the keyed tag ViewRecycler sets.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.item_microphone_user, parent, false);
            holder = new MicViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(IdRes.mic_user_avatar);
            holder.nameView = (TextView) convertView.findViewById(IdRes.mic_user_name);
            holder.groupView = (TextView) convertView.findViewById(IdRes.mic_user_group);
            holder.soundWave = (SoundWaveView) convertView.findViewById(IdRes.mic_sound_wave);
            holder.volume = (MicVolumeView) convertView.findViewById(IdRes.mic_volume);
            convertView.setTag(holder);
        } else {
            holder = (MicViewHolder) convertView.getTag();
        }
        // Colors and text styles are applied on every bind, so a reused row takes the values
        // current at bind time.
        holder.soundWave.setProgressBgColor(resolveColor(context,
                ViewUtils2.getColorRes(resolveString(context, StringRes.sound_wave_bg_color), ColorIds.sound_wave_bg_default)));
        holder.soundWave.setProgressColor(resolveColor(context,
                ViewUtils2.getColorRes(resolveString(context, StringRes.sound_wave_progress_color), ColorIds.sound_wave_progress_default)));
        holder.volume.setColors(SkinManager.getInstance().getColor(ColorIds.mic_volume_bg),
                SkinManager.getInstance().getColor(ColorIds.mic_volume_fg));
        ViewUtils2.styleText(context,holder.nameView);
        ViewUtils2.styleText(context,holder.groupView);
        bindView(holder, data);
        return convertView;
    }
    private Map<String, LiveConstants.MemberInfo> groupInfos = new HashMap<>();
    private LPGroupMapModel groupMap;
    /**
     * Stays Gaotu until setClientType is called; Gsx hides group names.
     */
    private LiveConstants.ClientType clientType = LiveConstants.ClientType.Gaotu;

    /**
     * Returns "" when there is no group map, the client is Gsx, or a child room has group settings.
     */
    public String getGroupName(String groupId) {
        String coach = "";
        if (groupMap == null) {
            return coach;
        }
        if (clientType == LiveConstants.ClientType.Gsx) {
            return coach;
        }
        if (!parentRoom && config != null && config.groupSettings != null) {
            // A child room's group settings name no coach here: the name stays "".
        } else {
            // An entry counts when its value equals groupId and its key has a member in
            // groupInfos; the last match in the map's iteration order wins. Example: a→g1 and b→g1
            // with members for both gives whichever of a or b comes later.
            for (Map.Entry<String, String> entry : groupMap.groupInfo.entrySet()) {
                String value = entry.getValue();
                String key = entry.getKey();
                if (groupInfos != null && groupInfos.get(key) != null && value.equals(groupId)) {
                    coach = groupInfos.get(key).name;
                }
            }
        }
        return coach;
    }
    private boolean parentRoom;
    private LiveSDKWithUI.LPRoomParam config;

    /**
     * A missing user yields a null key, which removeItem and refreshItem never match because they
     * skip empty tags.
     */
    @Override
    protected String getKey(IMediaModel data) {
        String userId = null;
        if (data != null && data.getUser() != null) {
            userId = data.getUser().getUserId();
        }
        return userId;
    }

    public void setClientType(LiveConstants.ClientType clientType) {
        this.clientType = clientType;
    }

    /**
     * These values are read only at bind time, so rows already shown keep their old group label
     * until they are rebound.
     */
    public void setGroupMap(LPGroupMapModel groupMap, LiveSDKWithUI.LPRoomParam config, boolean parentRoom) {
        this.groupMap = groupMap;
        this.config = config;
        this.parentRoom = parentRoom;
    }

    public void setPresenter(MicrophonePresenter presenter) {
        this.presenter = presenter;
    }
    /**
     * A null map is ignored and the previous members stay; otherwise the entries are copied, so
     * later changes to the caller's map do not reach this list.
     */
    public void setGroupInfos(Map<String, LiveConstants.MemberInfo> teacherAvatarMap) {
        if (teacherAvatarMap != null) {
            this.groupInfos.clear();
            this.groupInfos.putAll(teacherAvatarMap);
        }
    }
}
