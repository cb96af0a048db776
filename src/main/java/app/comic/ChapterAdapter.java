/*
 * Shows one page of chapter names in a simple list and highlights the chosen row; the base
 * ArrayAdapter and the chapters field share one list.
 */
package app.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;

import java.util.List;

/**
 * The chapter names of one page. chapters is the list the rows show, so changing it and calling
 * notifyDataSetChanged changes the page. The selected row is marked.
 */
public class ChapterAdapter extends ArrayAdapter<ComicNomalDetailChap> {
    public List<ComicNomalDetailChap> chapters;
    public ComicNomalDetail comicDetail;
    private int selectedPosition = -1;

    public ChapterAdapter(List<ComicNomalDetailChap> chapters, Context context) {
        // The same list goes to the base class, so getCount and the rows stay in step when the
        // list is edited in place.
        super(context, android.R.layout.simple_list_item_1, chapters);
        this.chapters = chapters;
    }

    /**
     * -1 marks no row.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class sets the text from toString, and the next line replaces it with the
        // chapter name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(chapters.get(position).comicChapName);
        // A recycled row is reset to transparent, so an old highlight never stays on a reused
        // view.
        row.setBackgroundResource(position == selectedPosition ? R.color.colorAccent : android.R.color.transparent);
        return row;
    }
}
