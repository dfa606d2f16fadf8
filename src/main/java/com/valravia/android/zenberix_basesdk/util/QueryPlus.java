/*
 * Extends Query with a per-instance cache of id lookups, background and image-loading setters, and
 * a click Observable for the selected view.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import io.reactivex.Observable;

public class QueryPlus extends Query {

    /**
     * Maps view ids to found views for this wrapper only; nothing removes entries, so an id keeps
     * selecting its cached view even if the root's children change.
     */
    private SparseArray<View> viewRefCache = new SparseArray<>();

    private QueryPlus(View view) {
        super(view);
    }

    public static QueryPlus with(View view) {
        return new QueryPlus(view);
    }

    public QueryPlus background(int color) {
        view().setBackgroundColor(color);
        return this;
    }

    public QueryPlus backgroundDrawable(Drawable background) {
        ViewCompat.setBackground(view, background);
        return this;
    }

    /**
     * Returns a fresh Observable on each call through RxUtils.clicks, which requires a selected
     * view.
     */
    public Observable<String> clicked() {
        return RxUtils.clicks(view);
    }

    public QueryPlus image(Context context, String url) {
        if (view instanceof ImageView) {
            ImageLoader.loadImage(context, url, (ImageView) view);
        }
        return this;
    }

    @Override
    public QueryPlus id(int id) {
        // On a miss the lookup goes through Query.id and the result is cached. A null result is
        // stored too, but get then returns null again, so a missing id is searched for every time.
        View cacheView = viewRefCache.get(id);
        if (cacheView != null) {
            view = cacheView;
        } else {
            super.id(id);
            viewRefCache.put(id, super.view());
        }
        return this;
    }
}
