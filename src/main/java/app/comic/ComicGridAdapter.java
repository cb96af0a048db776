/*
 * RecyclerView adapter for a grid of Comic items with a loading footer. A null entry in comics
 * marks the loading row: getItemViewType maps null to TYPE_LOADING, which creates a
 * progress_loading view, and maps anything else to a home_item_grid_3_col card. addLoadingItem
 * posts the null append through a Handler, while removeLoadingItem removes the last entry at once,
 * so a removal must follow an add that has already run. Item rows show either a random bundled
 * artwork (when the stored KEY_CHECK_FIREBASE flag is true) or the comic's thumbnail, and a tap
 * opens DetailOfAni7Activity with the Comic attached.
 */
package app.comic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bririno.watchanimeonl21.A_detail_Ani7.DetailOfAni7Activity;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.util.List;
import java.util.Random;

public class ComicGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, changed in place by addComics and the loading-row methods; a null entry
     * stands for the loading row.
     */
    public List<Comic> comics;
    FragmentActivity activity;

    /**
     * View type ids; getItemViewType chooses between them only by whether the entry is null.
     */
    int TYPE_ITEM = 0;
    int TYPE_LOADING = 1;


    public ComicGridAdapter(List<Comic> comics, FragmentActivity activity) {
        this.comics = comics;
        this.activity = activity;

    }

    public void addComics(List<Comic> more) {
        this.comics.addAll(more);
        // notifyDataSetChanged rebinds every row, not only the appended range.
        notifyDataSetChanged();
    }

    public void addLoadingItem() {
        // new Handler() binds to the calling thread's Looper, so the caller's thread must have
        // one; the append then runs on a later turn of that thread, not during this call.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                comics.add(null);
                // After the add, size() - 1 is the position of the null just appended.
                notifyItemInserted(comics.size() - 1);
            }
        });
    }

    public void removeLoadingItem() {
        // This takes the last entry to be the loading row, so it must follow a completed
        // addLoadingItem; on an empty list remove(-1) throws IndexOutOfBoundsException.
        comics.remove(comics.size() - 1);
        // After the removal, size() equals the removed row's old index.
        notifyItemRemoved(comics.size());
    }

    @Override
    public int getItemCount() {
        return comics.size();
    }

    @Override
    public int getItemViewType(int position) {
        return comics.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding; only item rows are filled.
        if (getItemViewType(position) == TYPE_ITEM) {
            final Comic comic = comics.get(position);
            ComicViewHolder itemHolder = (ComicViewHolder) holder;

            // The flag is read on every bind, so a change to the stored value shows as rows are
            // rebound.
            boolean isArt = AppHelper.getInstance().getBoolean(activity, "KEY_CHECK_FIREBASE", false);

            if (isArt) {
                Random r = new Random();
                int low = 0;
                int high = 7;
                // result = nextInt(7) + 0 lies in 0..6; for example, 3 selects img_art_7.
                int result = r.nextInt(high - low) + low;
                // Random placeholder artwork, by resource id
                Uri imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_1);
                switch (result) {
                    case 0:
                        imgPath = Uri.parse("android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_1);
                        break;
                    case 1:
                        imgPath = Uri.parse("android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_5);
                        break;
                    case 2:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_6);
                        break;
                    case 3:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_7);
                        break;
                    case 4:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_8);
                        break;
                    case 5:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_9);
                        break;
                    case 6:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_10);
                        break;
                    case 7:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_11);
                        break;
                    case 8:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_12);
                        break;
                    case 9:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_2);
                        break;
                    case 10:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_3);
                        break;
                    case 11:
                        imgPath = Uri.parse("android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_4);
                        break;
                    case 12:
                        imgPath = Uri.parse( "android.resource://" + AppConstants.packageName + "/" + R.drawable.img_art_11);
                        break;
                }
                // A new random pick happens on each bind, so a row scrolled back into view may
                // show a different picture.
                ImageHelper.with(activity).load(imgPath.toString(), itemHolder.thumb);
            } else {
                ImageHelper.with(activity).load(comic.comicUrlThumbnail, itemHolder.thumb);
            }

            // The name is parsed as HTML, so entities and tags in it render instead of showing
            // literally.
            itemHolder.title.setText(Html.fromHtml(comic.comicName));
            itemHolder.desc.setText(comic.comicDescTimeUpdate);
            // Each bind installs a fresh listener that captures this position's comic, replacing
            // the one left by the view's earlier binding.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, DetailOfAni7Activity.class);
                    // FLAG_ACTIVITY_NO_ANIMATION skips the window transition into the detail
                    // screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Bundle bundle = new Bundle();
                    // The Comic travels as a Serializable under AppConstants.EXTRA_COMIC, the key
                    // the receiving activity has to read.
                    bundle.putSerializable(AppConstants.EXTRA_COMIC, comic);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_grid_3_col, parent, false);
            return new ComicViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_loading, parent, false);
            return new LoadingViewHolder(v);
        }
        // Only the two type ids above produce a holder.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // All items report id 0.
        return 0;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    public class ComicViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;
        TextView desc;

        public ComicViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.imgThumb);
            title = view.findViewById(R.id.tvTitle);
            desc = view.findViewById(R.id.tvDesc);
        }
    }
}
