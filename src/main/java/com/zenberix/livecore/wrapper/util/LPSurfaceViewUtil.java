package com.zenberix.livecore.wrapper.util;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class LPSurfaceViewUtil {

    public static boolean isSurfaceView(View view) {
        return view instanceof SurfaceView;
    }

    /**
     * The view itself when it is a SurfaceView, else the first one found depth-first among its
     * children; null when there is none.
     */
    public static SurfaceView getFirstSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = getFirstSurfaceView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
