/*
 * Fills the info tab from a detail that must be set on the field before the view is created, since
 * bindViews reads it.
 */
package app.comic;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;

/**
 * The first tab of the detail screen: the comic's thumbnail, name and description.
 */
public class ComicSourceAFragment extends BaseFragment {
    public ComicNomalDetail comicDetail;

    @Override
    public int getLayoutId() {
        return R.layout.detail_info_fragment;
    }

    @Override
    public void bindViews(View view) {
        // The name and description go through Html.fromHtml, so page entities and tags show as
        // plain styled text; a null description leaves the layout's own text.
        ImageHelper.with(getActivity()).load(comicDetail.comicUrlThumbnail, view.findViewById(R.id.imgThumb));
        ((TextView) view.findViewById(R.id.tvTitle)).setText(Html.fromHtml(comicDetail.comicName));
        if (comicDetail.comicDescription != null) {
            ((TextView) view.findViewById(R.id.tvDesc)).setText(Html.fromHtml(comicDetail.comicDescription));
        }
    }
}
