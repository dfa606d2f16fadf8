/*
 * Shows the images the user has picked as a row of thumbnails in a RecyclerView. The view is
 * backed directly by the caller's list of GLImage objects. addGLImage and removeGLImage change
 * that list and then redraw every item. Each bind loads the image path through Glide, as an
 * animated GIF or as a still bitmap. Clicks on the delete area and on the thumbnail go to the
 * optional HolderEventListener.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.utils.FileUtil;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.util.Iterator;
import java.util.List;

public class InputPicturesAdapter extends RecyclerView.Adapter<InputPicturesAdapter.GalleryItemViewHolder> {

    /**
     * Kept by reference, so add and remove change the caller's own list, and getPictures returns
     * that same list. Changes made to it from outside show only after a notify call.
     */
    private List<GLImage> pictures;
    private Context context;
    private HolderEventListener holderEventListener;

    public InputPicturesAdapter(Context context, List<GLImage> pictures){
        this.context = context;
        this.pictures = pictures;
    }


    /**
     * Every change calls notifyDataSetChanged, so all items are bound again and each click lambda
     * picks up its current position.
     */
    public void addGLImage(GLImage image){
        pictures.add(image);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    public List<GLImage> getPictures() {
        return pictures;
    }

    /**
     * Removes every entry equal to the argument, not just the first one. Null entries are skipped,
     * so equals is never called on a null element.
     */
    public void removeGLImage(GLImage image) {
        if(image == null)
            return;
        Iterator<GLImage> it = pictures.iterator();
        while(it.hasNext()){
            GLImage glImage = it.next();
            if(glImage == null)
                continue;
            if(glImage.equals(image)){
                it.remove();
            }
        }
        // Runs even when nothing matched, which only costs a needless redraw.
        notifyDataSetChanged();
    }

    /**
     * Delete clicks pass the image object and thumbnail clicks pass the adapter position. The
     * listener can therefore remove by identity and open a viewer by index.
     */
    public interface HolderEventListener{
        void onImageViewDelClick(GLImage delGLImage);
        void onImageViewClick(int position);
    }

    public void setEventListener(HolderEventListener listener){
        holderEventListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryItemViewHolder holder, int position) {
        final GLImage glImage = pictures.get(position);
        // The GIF decision rests only on the file extension of the path, so a GIF stored without
        // that extension is loaded as a still bitmap.
        if (ImageUtil.isGif(FileUtil.getExtensionName(glImage.getPath()))) {
            Glide.with(context).asGif().apply(GlideUtils.getImageLoadErrorRequestOptions()).load(glImage.getPath()).into(holder.avatarImageView);
        } else {
            Glide.with(context).asBitmap().load(glImage.getPath()).apply(GlideUtils.getImageLoadErrorRequestOptions()).into(holder.avatarImageView);
        }
        ((View)holder.avatarDelIV.getParent()).setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            if(holderEventListener != null){
                holderEventListener.onImageViewDelClick(glImage);
            }
        });
        // Captures the position at bind time. This stays correct because every change made through
        // this adapter rebinds all items.
        holder.avatarImageView.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            if(holderEventListener != null){
                holderEventListener.onImageViewClick(position);
            }
        });
    }

    @NonNull
    @Override
    public InputPicturesAdapter.GalleryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout_* attributes on the item's root element are
        // ignored and RecyclerView supplies default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_select_images_item, null);
        return new GalleryItemViewHolder(view);
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImageView;
        ImageView avatarDelIV;


        public GalleryItemViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.contact_select_area_image);
            avatarDelIV = itemView.findViewById(R.id.contact_select_area_image_del);

        }
    }
}
