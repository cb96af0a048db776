/*
 * Backs a list of AppItem rows. getView inflates R.layout.app_item for a row that has no recycled
 * view, keeps a ViewHolder in the view's tag, then fills the title, description and thumbnail from
 * the item at that position. Images load through ImageHelper, either from the item's thumbnail URL
 * or, for the rank badges, from an android.resource URI built from AppConstants.packageName and a
 * drawable id. The constructor keeps the caller's list reference, so the adapter reads that same
 * list rather than a copy.
 */
package app.comic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.watchanimeonl21.K_Apps_Ani7.model_b.AppItem;
import com.bririno.watchanimeonl21.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    List<AppItem> items;
    Activity activity;

    public AppListAdapter(Activity activity, List<AppItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AppItem item = items.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // With a null root, the inflated layout gets no layout parameters from a parent.
            convertView = inflater.inflate(R.layout.app_item, null);
            holder = new ViewHolder();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Views are looked up again on every call, recycled or not, so the holder always points at
        // this row's own views.
        holder.title = convertView.findViewById(R.id.tvTitle);
        holder.title.setText(item.nameApp);
        holder.thumb = convertView.findViewById(R.id.imgThumb);
        holder.icon = convertView.findViewById(R.id.imgNo);

        holder.desc = convertView.findViewById(R.id.tvDesc);
        holder.desc.setText(item.descApp);

        // The thumbnail goes into imgThumb; the badge below loads into the separate imgNo view.
        ImageHelper.with(activity).load(item.urlThumnailApp, holder.thumb);
        // Numbered badge for the first five positions, by resource id
        switch (position) {
            case 0:
                ImageHelper.with(activity).load("android.resource://" + AppConstants.packageName + "/" + R.drawable.ic_no_1, holder.icon);
                break;
            case 1:
                ImageHelper.with(activity).load("android.resource://" + AppConstants.packageName + "/" + R.drawable.ic_no_2, holder.icon);
                break;
            case 2:
                ImageHelper.with(activity).load("android.resource://" + AppConstants.packageName + "/" + R.drawable.ic_no_3, holder.icon);
                break;
            case 3:
                ImageHelper.with(activity).load("android.resource://" + AppConstants.packageName + "/" + R.drawable.ic_no_4, holder.icon);
                break;
            case 4:
                ImageHelper.with(activity).load("android.resource://" + AppConstants.packageName + "/" + R.drawable.ic_no_5, holder.icon);
                break;
            default:
                // a recycled row keeps the badge of the row it showed before
                holder.icon.setImageDrawable(null);
                break;
        }


        return convertView;
    }

    public class ViewHolder {
        TextView title;
        ImageView thumb;
        ImageView icon;
        TextView desc;
    }
}
