/*
 * Wraps a root view and a currently selected child so that view setters can be chained: id picks
 * the child from the root, and every later call acts on that child until id is called again.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class Query {

    private final View contentView;
    /**
     * Stays null until id runs, and becomes null again when id finds nothing; each setter then
     * does nothing.
     */
    protected View view;

    Query(View view) {
        this.contentView = view;
    }

    public static Query with(View view) {
        return new Query(view);
    }

    public Query clicked(View.OnClickListener listener) {
        if (view != null)
            view.setOnClickListener(listener);
        return this;
    }

    public View contentView() {
        return this.contentView;
    }

    public Query enable(boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
        return this;
    }

    public Query gone() {
        if (view != null) {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
        return this;
    }

    public Query id(int id) {
        // Searches under the root view on every call; QueryPlus overrides this to reuse earlier
        // lookups.
        this.view = contentView.findViewById(id);
        return this;
    }

    public Query image(int resId) {
        // The instanceof test also rejects null, and a selected view that is not an ImageView is
        // left untouched; text and textColor skip non-TextViews the same way.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public Query invisible() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
        }
        return this;
    }

    public Query text(CharSequence text) {
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public Query textColor(int textColor) {
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        return this;
    }

    public View view() {
        return view;
    }

    /**
     * Takes a raw View visibility constant such as View.GONE; gone, invisible and visible are
     * shortcuts for the three constants.
     */
    public Query visibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
        }
        return this;
    }

    public Query visible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
        return this;
    }
}
