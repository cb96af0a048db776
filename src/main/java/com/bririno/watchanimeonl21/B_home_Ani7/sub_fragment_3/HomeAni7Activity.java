/*
 * Shows a three-column grid of titles for one category URL passed in the launching Intent, loaded
 * a page at a time. loadData requests page 1 with the bare URL. After that, EndlessScrollListener
 * calls onLoadMore as the user nears the end, and the next page is requested as URL?page=N.
 * onComicsLoaded uses the page counter to tell the first page, which builds the adapter, from
 * later pages, which are appended. A receiver for "sendBroadcastComplete" is registered in
 * initView and removed in onDestroy.
 */
package com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.ComicGridAdapter;
import app.comic.ComicListPresenter;
import app.comic.ComicListPresenterImpl;
import app.comic.BaseActivity;
import app.comic.OnLoadMoreListener;
import app.comic.EndlessScrollListener;
import app.comic.AppHelper;
import app.comic.ComicListView;
import app.comic.AppConstants;

import com.google.android.material.snackbar.Snackbar;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.common_Ani7.threadpool_anima.ThreadPoolMangaReceiver;
import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.util.List;

public class HomeAni7Activity extends BaseActivity implements ComicListView, View.OnClickListener {
    ComicListPresenter presenter;
    ComicGridAdapter adapter;
    RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Number of the last page requested. It is raised before each request, so it is already 2 or
     * more when an appended page arrives.
     */
    private int page = 1;
    public String title;
    public boolean showHeader;
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private TextView titleTypeView;
    String categoryUrl;
    ProgressDialog progressDialog;
    ThreadPoolMangaReceiver receiver;
    Activity activity;

    /**
     * Of the ComicListView callbacks, only onComicsLoaded acts on this screen.
     */
    @Override
    public void onTopComics(List<Comic> topComics) {

    }

    @Override
    public void onNewComics(List<Comic> newComics) {

    }

    @Override
    public void onHotComics(List<Comic> hotComics) {

    }

    @Override
    public void onSearchResults(List<Comic> searchResults) {

    }

    @Override
    public void onComicsLoaded(List<Comic> comics) {
        progressDialog.dismiss();
        // Later pages need the adapter built by page 1. The loading row added in onLoadMore is
        // removed before the new items are added, and setLoaded lets the scroll listener ask for
        // the next page.
        if (page > 1) {
            adapter.removeLoadingItem();
            adapter.addComics(comics);
            adapter.notifyDataSetChanged();
            scrollListener.setLoaded();
        } else {
            // Page 1 replaces any adapter. An empty first page shows the no-internet error dialog,
            // while an empty later page just appends nothing.
            adapter = new ComicGridAdapter(comics, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            if(comics.size() == 0){
                AppHelper.getInstance().showDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.no_internet_or_error_system));
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        progressDialog.show();
        // Page 1 uses the category URL without a page parameter and "1" as the second argument;
        // later pages pass "0".
        presenter.startNormal(categoryUrl, "1");
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.rvNormal);
        headerLayout = view.findViewById(R.id.rlHeader);
        backButton = view.findViewById(R.id.btnBack);
        titleTypeView = view.findViewById(R.id.tvTitleTypeComic);
        // The same GridLayoutManager is later handed to EndlessScrollListener, which needs that
        // type.
        layoutManager = new GridLayoutManager(this, 3);
        activity = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.load_data));

        // Same handling as the detail screen: isTotal true gives an indefinite green Snackbar with
        // OK, and any other intent gives a long one naming ChapName.
        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        receiver = new ThreadPoolMangaReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle extras=intent.getExtras();
                if(extras.getBoolean("isTotal")){
                    final Snackbar snackbar = Snackbar.make(backButton, activity.getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }else{
                    Snackbar snackbar = Snackbar.make(backButton, activity.getResources().getString(R.string.download_finish_chapter) + extras.getString("ChapName"), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }

            }
        };
        this.registerReceiver(receiver,intentFilter);
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new ComicListPresenterImpl(this, this);
        Bundle bundle = getIntent().getExtras();
        // Uses headerLayout and titleTypeView, so initView must already have run. Without
        // EXTRA_SHOW_HEADER, the header's visibility is left as it was.
        categoryUrl = bundle.getString(AppConstants.EXTRA_CATEGORY_URL);
        showHeader = bundle.getBoolean(AppConstants.EXTRA_SHOW_HEADER);
        title = bundle.getString(AppConstants.EXTRA_TITLE);
        if(showHeader){
            headerLayout.setVisibility(View.VISIBLE);
            titleTypeView.setText(title);
        }
    }

    @Override
    public void setupListeners() {
        backButton.setOnClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        // The cast holds because initView created a GridLayoutManager; a different manager would
        // throw ClassCastException here.
        scrollListener = new EndlessScrollListener((GridLayoutManager) layoutManager);
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging stops at 1000: with page at 999, the request for page 1000 goes out, and
                // after that onLoadMore does nothing. For example, category URL U at page 2
                // requests U?page=2.
                if (page < 1000) {
                    adapter.addLoadingItem();
                    page = page + 1;
                    presenter.startNormal(categoryUrl +"?page=" + page, "0");
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_nomal_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
