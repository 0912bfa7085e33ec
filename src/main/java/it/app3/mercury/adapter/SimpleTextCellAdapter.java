/*
 * Wraps the caller's list of strings without copying it; row ids are the positions, and each row
 * is a TextView from dto_spinner_item.
 */
package it.app3.mercury.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.app3.mercury.R;

import java.util.List;

/**
 * Spinner adapter showing one text per row, in the look of the app's other spinners.
 */
public class SimpleTextCellAdapter extends BaseAdapter {

    private final List<String> items;

    public SimpleTextCellAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the spinner hands back; the cast needs the layout's root to be a
        // TextView, and attachToRoot false leaves adding the row to the spinner.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.dto_spinner_item, parent, false));
        textView.setText(items.get(position));
        return textView;
    }
}
