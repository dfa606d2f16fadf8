/*
 * Shows a message image by routing a path to one of three inherited loaders: network URL, local
 * file path, or a resource fallback when there is no path. The overload that takes a request
 * listener stores it in the inherited field and then runs the same routing. A separate helper
 * sizes the view's layout params to a thumbnail that fits within given bounds.
 */
package com.ixtavan.ei.message.widget.imageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;

public class RoundImageView extends MsgThumbImageView {
  public RoundImageView(Context context) {
    super(context);
  }

  public RoundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 展示图片到本view中
   *
   * @param path 先通过path获取bitmap
   * @param uri  url或者uri
   */
  public void loadImage(String path, String uri, int imgWidth, int imgHeight, int width, int height,
                        GlideRequestListener requestListener) {
    // Stored before delegating so the listener is already in place when the load below starts.
    this.requestListener = requestListener;
    loadImage(path, uri, imgWidth, imgHeight, width, height);
  }

  /**
   * 展示图片到本view中
   *
   * @param path 先通过path获取bitmap
   * @param uri  url或者uri
   */
  public void loadImage(String path, String uri, int imgWidth, int imgHeight, int width, int height) {
    // A null path skips both branches and uses the resource loader with only width and height, so
    // uri, imgWidth and imgHeight are ignored in that case.
    if (path != null) {
      // Only strings the platform recognises as network URLs take this branch; any other non-null
      // string is treated as a local file path. Note that uri is passed between width and height
      // in both calls.
      if (URLUtil.isNetworkUrl(path)) {
        loadAsUrl(path, imgWidth, imgHeight, width, uri, height);
        return;
      }

      loadAsPath(path, imgWidth, imgHeight, width, uri, height);
      return;
    }

    loadAsResource(width, height);
  }


  /**
   * 根据bitmap的尺寸等比压缩，作为最终呈现的bitmap，并设置view的大小为最终bitmap的大小
   */
  private void setImageSize(String path, int maxWidth, int maxHeight) {
    int[] size = null;
    if (path != null) {
      size = BitmapDecoder.decodeBound(new File(path));
    }
    // A null path, or bounds that could not be read, fall back to the maximum bounds themselves,
    // so the thumbnail size is computed as if the image already matched them.
    if (size == null) {
      size = new int[]{maxWidth, maxHeight};
    }

    if (size != null) {
      ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(size[0], size[1], maxWidth, maxHeight);
      setLayoutParams(imageSize.width, imageSize.height);
    }
  }

  /**
   * Edits the existing params in place and sets them back so the view re-applies them. The view
   * must already have layout params, since none are created here.
   */
  protected void setLayoutParams(int width, int height) {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    setLayoutParams(layoutParams);
  }
}
