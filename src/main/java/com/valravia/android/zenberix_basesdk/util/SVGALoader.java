/*
 * Decodes SVGA animations from an input stream and plays them in an SVGAImageView. loadIS takes
 * the stream from the skin manager's assets, and loadSVGA takes it from the app's own assets. Both
 * create a new SVGAParser per call. On a finished decode they set an SVGADrawable and start the
 * animation. Decode errors are ignored, leaving the view as it was.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;

import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.InputStream;

public class SVGALoader {

    /**
     * Overwritten by every loadIS call; loadSVGA uses a local parser instead.
     */
    private SVGAParser parser;
    private static SVGALoader loader = null;

    /**
     * Creates the shared instance lazily, with a second check inside the lock so that concurrent
     * first calls build only one loader.
     */
    public static SVGALoader getInstance() {
        if (loader == null) {
            synchronized (SVGALoader.class) {
                if (loader == null) {
                    loader = new SVGALoader();
                }
            }
        }
        return loader;
    }

    public void loadIS(Context context, String url, final SVGAImageView view) {
        parser = new SVGAParser(context);
        InputStream is = SkinManager.getInstance().getAssetsInputStream(url);
        // A missing skin asset ends the call quietly, with no callback and no change to the view.
        if (is == null) return;

        parser.decodeFromInputStream(is, url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                view.setImageDrawable(drawable);
                view.startAnimation();
            }

            @Override
            public void onError() {
            }
        }, true);
    }

    /**
     * 加载SVGA
     *
     * @param path
     */
    public void loadSVGA(Context context, String path, final SVGAImageView view) {
        SVGAParser parser = new SVGAParser(context);
        try {
            // AssetManager.open throws on a missing path rather than returning null, so that case
            // lands in the catch below and is only printed.
            InputStream is = context.getResources().getAssets().open(path);
            if (is != null) {
                parser.decodeFromInputStream(is, path, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        view.setImageDrawable(drawable);
                        view.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                }, true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
