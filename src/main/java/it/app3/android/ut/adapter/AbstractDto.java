package it.app3.android.ut.adapter;

import android.content.Context;
import android.view.View;

/**
 * A row of a SimpleDtoAdapter: wraps one item, creates its view once and fills it, also when the
 * view is reused for another row.
 */
public abstract class AbstractDto<T> {
    private final T item;

    public AbstractDto(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    /** The adapter's item id for this row. */
    public abstract int getId();

    public abstract View createView(Context ctx, SimpleDtoAdapter<T, AbstractDto<T>> adapter);

    public abstract void fillView(Context ctx, View convertView, SimpleDtoAdapter<T, AbstractDto<T>> adapter);
}
