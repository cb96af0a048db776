/*
 * Backs the paged reader: each page is a new ImageView, created when the pager asks for it and
 * removed when it leaves the range of pages the pager keeps.
 */
package app.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The images of a chapter, one page each.
 */
public class ChapPagerAdapter extends PagerAdapter {
    public List<String> images;
    private final Context context;

    public ChapPagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // No view is reused, so a page that comes back into range is rebuilt and its image loaded
        // again.
        ImageHelper.with(context).load(images.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt when the images change to another chapter.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Without this, notifyDataSetChanged would keep the old pages and show the previous
        // chapter's images.
        return POSITION_NONE;
    }
}
