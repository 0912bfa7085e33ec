package it.app3.android.ut.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter for lists and spinners whose rows are AbstractDto objects: each row draws itself, in the
 * list and in a spinner's drop-down alike. A recycled view is filled again, not created anew.
 */
public class SimpleDtoAdapter<T, D extends AbstractDto<T>> extends ArrayAdapter<D> {

    public SimpleDtoAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleDtoAdapter<T, AbstractDto<T>> adapter = (SimpleDtoAdapter<T, AbstractDto<T>>) (SimpleDtoAdapter<?, ?>) this;
        D dto = getItem(position);
        View view = convertView != null ? convertView : dto.createView(getContext(), adapter);
        dto.fillView(getContext(), view, adapter);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
