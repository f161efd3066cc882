package com.dorvomex.sdk.internal.maps.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Base of view controllers that own one view of a known type. Lookups, the context and the
 * resources all come from that view.
 *
 * @param <T> the type of the view controlled
 */
public abstract class TypedViewController<T extends View> {

    private final T itemView;

    protected TypedViewController(T itemView) {
        this.itemView = itemView;
    }

    public T itemView() {
        return itemView;
    }

    /**
     * Finds a view by id within the controlled view; null when there is none.
     */
    public View find(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Context getApplicationContext() {
        return itemView.getContext().getApplicationContext();
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    /**
     * Subclasses release what they hold; the base holds nothing to release.
     */
    public void close() {
    }
}
