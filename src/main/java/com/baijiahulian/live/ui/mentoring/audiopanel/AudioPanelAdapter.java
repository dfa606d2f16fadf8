/*
 * Turns the presenter's rows into list items: a circle-cropped avatar, a name in the skin's
 * colour, either a live volume meter or a mute icon, and a hand icon. The row count and the row
 * contents both come from the presenter. Each audio-on row holds one volume subscription, stored
 * on both the item and the holder, so rebinding either of them cancels it.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.mentoring.widget.VolumeChangeView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.utils.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

class AudioPanelAdapter extends RecyclerView.Adapter<AudioPanelAdapter.AudioPanelViewHolder> {

    static class AudioPanelViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nameText;
        VolumeChangeView volumeView;
        ImageView muteIcon;
        ImageView handIcon;
        /**
         * Volume stream now driving this holder's meter, kept so that the next bind of this
         * recycled holder can cancel it.
         */
        Disposable volumeSubscription;

        public AudioPanelViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(IdRes.item_audio_panel_avatar);
            nameText = itemView.findViewById(IdRes.item_audio_panel_name);
            volumeView = itemView.findViewById(IdRes.item_audio_panel_volume);
            muteIcon = itemView.findViewById(IdRes.item_audio_panel_mute);
            handIcon = itemView.findViewById(IdRes.item_audio_panel_brush);
        }
    }

    private AudioPanelPresenter presenter;
    private Context context;

    public AudioPanelAdapter(Context ctx, AudioPanelPresenter p) {
        presenter = p;
        context = ctx;
    }

    @Override
    public void onBindViewHolder(final AudioPanelViewHolder holder, int position) {
        final AudioPanelItem item = presenter.getItem(position);
        Glide.with(context)
                .asBitmap()
                .load(item.avatarUrl)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.avatar);

        holder.nameText.setText(item.name);
        holder.nameText.setTextColor(SkinManager.getInstance().getColor(ColorIds.audio_panel_name_text));
        // Both old subscriptions are cancelled first. The item's may still be feeding another
        // holder, and the holder's may still be showing a previous user's volume; without this,
        // two streams could write to one meter.
        LPRxUtils.dispose(item.volumeSubscription);
        LPRxUtils.dispose(holder.volumeSubscription);
        if (item.audioOn) {
            holder.volumeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.volumeView, View.VISIBLE);
            holder.muteIcon.setVisibility(View.GONE);
            // Shows the last stored volume at once, before the stream's first value arrives.
            holder.volumeView.setVolume(item.volume);
            // Values are moved to the main thread because they change a view, and the same
            // disposable is stored on the item and the holder.
            holder.volumeSubscription = presenter.observeVolume(item.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(vol -> holder.volumeView.setVolume(vol));
            item.volumeSubscription = holder.volumeSubscription;
        }
        else {
            // With audio off no stream is started, so the subscriptions cancelled above stay
            // cancelled and the row gets no volume updates.
            holder.volumeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.volumeView, View.GONE);
            holder.muteIcon.setVisibility(View.VISIBLE);
        }

        if (item.handRaised) {
            holder.handIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.handIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public AudioPanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(LayoutIds.item_audio_panel, parent, false);
        return new AudioPanelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return presenter.getCount();
    }
}
