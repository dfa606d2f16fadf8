/*
 * Loads an SVGA animation from the app's assets and plays it in an SVGAImageView. Through one
 * shared instance, loadSVGA opens the asset, decodes it with SVGAParser, and on success sets the
 * decoded drawable on the view and starts it.
 */
package com.zenberix.playback.util;

import android.content.Context;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.IOException;
import java.io.InputStream;

public class LoadSvgaUtil {
    /**
     * Created on the first getInstance call. It holds no state, so all it shares is this one
     * object.
     */
    private static LoadSvgaUtil svgaUtil;
    public static LoadSvgaUtil getInstance() {
        if (svgaUtil == null) {
            svgaUtil = new LoadSvgaUtil();
        }
        return svgaUtil;
    }
    private LoadSvgaUtil() {
    }
    /**
     * 加载SVGA动画
     *  @param context   上下文
     * @param fileName  assets目录下的动画路径
     * @param view  绘制动画的view
     */
    public void loadSVGA(Context context, String fileName, SVGAImageView view) {
        // A new parser is made on every call, using the given context.
        final SVGAParser parser = new SVGAParser(context);
        try {
            // A missing asset throws an IOException, which is caught below, so the view is left as
            // it was.
            InputStream stream = context.getResources().getAssets().open(fileName);
            if (stream != null) {
                parser.decodeFromInputStream(stream, fileName, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        // A null result is ignored, so the view is left as it was.
                        if (videoItem == null) {
                            return;
                        }
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        view.setImageDrawable(drawable);
                        view.startAnimation();
                    }

                    // A parse failure is ignored as well, so the view shows whatever it showed
                    // before.
                    @Override
                    public void onError() {
                    }
                }, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
