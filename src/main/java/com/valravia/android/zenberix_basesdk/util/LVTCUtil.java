/*
 * Keeps a static map from tag to BaseBusinessView and uses it to mount, unmount and look up those
 * views inside an Activity's ViewGroup found by id. Loading adds the content view, registers it
 * under its tag and calls layout(). Deleting calls onDestroy, removes the view and drops its
 * entry. The map is a plain HashMap shared process-wide, so calls belong on one thread.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.android.zenberix_basesdk.base.BaseBusinessView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LVTCUtil {

    /**
     * There is one entry per tag; findViewByTag returns null for a tag with no entry.
     */
    private static HashMap<String, BaseBusinessView> viewMap = new HashMap<>();


    public static BaseBusinessView findViewByTag(String tag) {
        if (viewMap != null) {
            return viewMap.get(tag);
        }
        return null;
    }


    public static boolean deleteViewToContent(Activity context, BaseBusinessView subView, int contentId) {
        try {
            View contentView = context.findViewById(contentId);
            // A zero id, a missing view or a non-ViewGroup container makes this method do nothing
            // and still return true; the other two methods treat these cases the same way.
            if (contentId != 0 && contentView != null) {
                if (contentView instanceof ViewGroup) {
                    if (((ViewGroup) contentView).indexOfChild(subView.getContentView()) != -1) {
                        // onDestroy runs before removal and only if the view is a child of this
                        // container, while the map entry below is dropped either way.
                        subView.onDestroy();
                        ((ViewGroup) contentView).removeView(subView.getContentView());
                    }
                    if (viewMap != null && viewMap.get(subView.getViewTag()) != null) {
                        viewMap.remove(subView.getViewTag());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public static boolean deleteAllViewToContent(Activity context, int contentId) {
        try {
            View contentView = context.findViewById(contentId);
            Iterator<Map.Entry<String, BaseBusinessView>> it = viewMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BaseBusinessView> item = it.next();
                if (contentId != 0 && contentView != null) {
                    if (contentView instanceof ViewGroup) {
                        // Only views that are children of this container are destroyed and
                        // unregistered; entries for views elsewhere stay in the map.
                        if (((ViewGroup) contentView).indexOfChild(item.getValue().getContentView()) != -1) {
                            item.getValue().onDestroy();
                            ((ViewGroup) contentView).removeView(item.getValue().getContentView());
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while looping over the map.
                            it.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * This only forgets the entries: it calls no onDestroy and removes no view from its container.
     */
    public static void clearAllViews() {
        if (viewMap != null) {
            viewMap.clear();
        }
    }

    public static boolean loadViewToContent(Activity context, BaseBusinessView subView, int contentId) {
        try {
            View contentView = context.findViewById(contentId);
            if (contentId != 0 && contentView != null) {
                if (contentView instanceof ViewGroup) {
                    if (((ViewGroup) contentView).indexOfChild(subView.getContentView()) != -1) {
                        ((ViewGroup) contentView).removeView(subView.getContentView());
                    }
                    // The old entry is dropped before addView. If addView then throws because the
                    // content view still has a parent elsewhere, the method returns false with the
                    // tag unregistered.
                    if (viewMap != null && viewMap.get(subView.getViewTag()) != null) {
                        viewMap.remove(subView.getViewTag());
                    }
                    ((ViewGroup) contentView).addView(subView.getContentView());
                    if (viewMap != null) {
                        // If a different view already used this tag, its entry is overwritten, but
                        // its content view stays in the container.
                        viewMap.put(subView.getViewTag(), subView);
                    }
                    subView.layout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
