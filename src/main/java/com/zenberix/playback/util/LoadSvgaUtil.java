package com.zenberix.playback.util;

import android.content.Context;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.e_2;
import com.opensource.svgaplayer.h_2;

import java.io.IOException;
import java.io.InputStream;

public class LoadSvgaUtil {
    private static LoadSvgaUtil svgaUtil;
    /**
     * Created on first call, with no locking.
     */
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
        final SVGAParser parser = new SVGAParser(context);
        try {
            // fileName is relative to assets. A missing file throws IOException, which is logged,
            // and the view is left unchanged.
            InputStream stream = context.getResources().getAssets().open(fileName);
            if (stream != null) {
                parser.v(stream, "svga", new SVGAParser.c_2() {
                    @Override
                    public void onComplete(h_2 videoItem) {
                        // A null result or a parse error leaves the view showing whatever it had
                        // before.
                        if (videoItem == null) {
                            return;
                        }
                        e_2 drawable = new e_2(videoItem);
                        view.setImageDrawable(drawable);
                        view.f();
                    }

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
