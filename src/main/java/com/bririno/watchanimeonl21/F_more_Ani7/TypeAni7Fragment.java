/*
 * Loads the genre list for the current content type, drops entries whose names look adult, and
 * opens a listing screen for the genre the user taps. The BaseFragment hooks do the work:
 * createPresenter wires a GenreLoader back to this fragment as its listener, bindViews finds the
 * views and builds the progress dialog, setupListeners wires the two header buttons and sets the
 * title, and loadData starts the loader. loadData uses presenter and loadingDialog, so
 * createPresenter and bindViews must have run before it. The loader answers through
 * onGenresLoaded, and refresh reruns the title and the load.
 */
package com.bririno.watchanimeonl21.F_more_Ani7;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.BaseFragment;
import app.comic.GenreAdapter;
import app.comic.GenreItem;
import app.comic.GenreListener;
import app.comic.GenreLoader;
import app.comic.Loader;
import app.comic.RatingDialog;

import com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3.HomeAni7Activity;
import com.bririno.watchanimeonl21.R;

import java.util.ArrayList;
import java.util.List;

public class TypeAni7Fragment extends BaseFragment implements GenreListener , View.OnClickListener{
    GenreAdapter adapter;
    Loader presenter;
    ListView comicList;
    ImageView fanpageButton;
    ImageView rateButton;
    TextView titleText;

    /**
     * Built in bindViews, shown by loadData and dismissed as the first step of onGenresLoaded, so
     * each load shows and hides it once.
     */
    ProgressDialog loadingDialog;

    /**
     * update title
     */
    private void updateTitle() {
        // Picks one of four labels. The anime type compares currentSourceAnime with
        // sourceADefault, and any other type compares currentSourceManga with sourceBDefault; a
        // match gives the Source A label and anything else gives Source B.
        if (AppConstants.currentType.equals(AppConstants.typeAnimeValue)) {
            if (AppConstants.currentSourceAnime.equals(AppConstants.sourceADefault)) {
                titleText.setText(getActivity().getResources().getString(R.string.comic_type) + " from Source A (Anime)");
            } else {
                titleText.setText(getActivity().getResources().getString(R.string.comic_type) + " from Source B (Anime)");
            }
        } else {
            if (AppConstants.currentSourceManga.equals(AppConstants.sourceBDefault)) {
                titleText.setText(getActivity().getResources().getString(R.string.comic_type) + " from Source A (Manga)");
            } else {
                titleText.setText(getActivity().getResources().getString(R.string.comic_type) + " from Source B (Manga)");
            }
        }
    }


    @Override
    public void onGenresLoaded(final List<GenreItem> genres) {
        // Dismissed before any other step, so the dialog also closes when the result is empty or
        // filtered down to nothing and the error dialog below appears.
        loadingDialog.dismiss();
        // result for selected type
        List<GenreItem> allGenres = new ArrayList<>(genres);
        // remove adult category
        genres.clear();
        for (GenreItem item : allGenres) {
            // Plain substring tests: "18" and "16" match anywhere in the name, so "Top 160" is
            // dropped as well as "18+". Only "adult" and "sex" are matched case-insensitively,
            // through toLowerCase.
            if(item.name.contains("18") || item.name.contains("16") || item.name.toLowerCase().contains("adult") || item.name.toLowerCase().contains("sex")){
                continue;
            }
            genres.add(item);
        }


        adapter = new GenreAdapter(getActivity(), genres);
        comicList.setAdapter(adapter);
        // Read with a default of false. The splash screen writes this flag; when it is true, rows
        // get no click listener and tapping a genre does nothing.
        boolean checkFirebase = AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false);
        if (checkFirebase) {
            comicList.setOnItemClickListener(null);
        } else {
            comicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent(getActivity(), HomeAni7Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Bundle bundle = new Bundle();
                    // genres is the filtered list, so position maps to the item the adapter drew
                    // in that row.
                    bundle.putString(AppConstants.EXTRA_CATEGORY_URL, genres.get(position).url);
                    bundle.putBoolean(AppConstants.EXTRA_SHOW_HEADER, true);
                    bundle.putString(AppConstants.EXTRA_TITLE, genres.get(position).name);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        }

        // Zero entries also happens when every genre was filtered out, and that case shows the
        // same no-internet-or-error dialog.
        if (genres.size() == 0) // error
        {
            AppHelper.getInstance().showDialog(getContext(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // The result arrives through onGenresLoaded on this fragment, which was registered as the
        // listener in createPresenter.
        presenter.start();
        loadingDialog.show();
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        presenter = new GenreLoader(getActivity(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.more_fragment;
    }



    @Override
    public void bindViews(View view) {
        comicList = view.findViewById(R.id.lvTypeComic);
        fanpageButton = view.findViewById(R.id.tvFanpage);
        rateButton = view.findViewById(R.id.tvRate);
        titleText = view.findViewById(R.id.tvTitleComic);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.load_data));
    }



    @Override
    public void setupListeners() {
        fanpageButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        updateTitle();
    }

    public void openFacebookPage() {
        String urlFb = "https://facebook.com/" + AppConstants.facebookPageName;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + AppConstants.facebookPageId)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb)));
        }
    }

    /**
     * show rating dialog
     */
    public void showRatingDialog() {
        RatingDialog rDialog = new RatingDialog(getActivity(), getActivity());
        rDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rDialog.setContentView(R.layout.rating_dialog);
        rDialog.setCanceledOnTouchOutside(false);
        rDialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the dialog's current window attributes and then widens it to the full width. The
        // attributes are applied after show() so that the rating layout spans the screen.
        lp.copyFrom(rDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        rDialog.show();
        rDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFanpage: {
                openFacebookPage();
                break;
            }
            case R.id.tvRate: {
                showRatingDialog();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Updates the title first, then reloads. Each call shows the progress dialog again and
     * replaces the adapter with a new one.
     */
    public void refresh() {
        updateTitle();
        loadData();
    }


}
