/*
 * Shows each GenreItem's name in a plain one-line row, replacing the text the base adapter takes
 * from toString.
 */
package app.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per genre, showing its name.
 */
public class GenreAdapter extends ArrayAdapter<GenreItem> {
    public GenreAdapter(Context context, List<GenreItem> genres) {
        super(context, android.R.layout.simple_list_item_1, genres);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).name);
        return row;
    }
}
