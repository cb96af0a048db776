/*
 * Backs the list reader: each row is a full-width image whose height follows the image's aspect
 * ratio, loaded by url whenever the row is shown.
 */
package app.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The images of a chapter, one row each. An image that fails to load tells showListener.
 */
public class ChapListAdapter extends BaseAdapter {
    public List<String> images;
    /**
     * Set by the owner after construction; if it stays null, load errors are ignored.
     */
    public ImageShowListener showListener;
    private final Context context;

    public ChapListAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only new rows get layout params; a recycled row keeps its own and just loads a new url.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
        }
        ImageHelper.with(context).load(images.get(position), imageView, new ImageCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // Runs once for each image that fails, so several failures call show several
                // times.
                if (showListener != null) {
                    showListener.show();
                }
            }
        });
        return imageView;
    }
}
