/*
 * Searches titles as the user types and shows the results in a one-column grid. Each text change
 * restarts a one-second Timer. When it fires, searchComics creates the presenter on first use and
 * calls startSearch, and the answer arrives in onSearchResults, which builds the adapter once and
 * afterwards swaps its list contents. The result label reads Animes or Mangas from
 * AppConstants.currentType, and resetSearch clears the results when that type has changed since
 * searchType was last set. An app promo is shown when AppConstants.inviteAppJson is non-empty.
 */
package com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comic.ComicGridAdapter;
import app.comic.ComicListPresenter;
import app.comic.ComicListPresenterImpl;
import app.comic.BaseFragment;
import app.comic.AppHelper;
import app.comic.ComicListView;
import app.comic.AppConstants;

import com.google.gson.Gson;
import com.bririno.watchanimeonl21.B_home_Ani7.HomeAni7Fragment;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.AdsApp;
import com.bririno.watchanimeonl21.model_Ani7.Comic;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeSearchAni7Fragment extends BaseFragment implements ComicListView {
    ComicListPresenter presenter;
    ComicGridAdapter adapter;
    RecyclerView resultList;
    public SearchView searchView;
    private ProgressBar progressBar;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout adsLayout;
    ImageView thumbnail;
    TextView titleView;
    TextView descView;
    Button downloadButton;
    /**
     * The type in force when the current results were requested; resetSearch compares it with
     * AppConstants.currentType.
     */
    String searchType = "";
    TextView resultLabel;
    /**
     * Held in a one-element array so the anonymous listener can swap in a new Timer. A cancelled
     * Timer cannot schedule again, so every restart needs a fresh one.
     */
    final Timer[] timers = {new Timer()};

    @Override
    public void onTopComics(List<Comic> topComics) {

    }

    @Override
    public void onComicsLoaded(List<Comic> comics) {

    }

    @Override
    public void onSearchResults(List<Comic> searchResults) {
        // With KEY_CHECK_FIREBASE set, the same results are also passed to
        // HomeAni7Fragment.populateSecondSet before display.
        if( AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false) ){
            HomeAni7Fragment.populateSecondSet(searchResults);
        }

        // The first results become the adapter's list. Later results clear and refill that list,
        // and null later results leave it empty.
        if (adapter == null) {
            adapter = new ComicGridAdapter(searchResults, getActivity());
            resultList.setAdapter(adapter);
            resultList.setLayoutManager(layoutManager);
        } else {
            adapter.comics.clear();
            if (searchResults != null) {
                adapter.comics.addAll(searchResults);
            }
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNewComics(List<Comic> newComics) {

    }

    @Override
    public void onHotComics(List<Comic> hotComics) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.home_search_fragment;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void initData() {
        super.initData();
        searchType = AppConstants.currentType;
    }

    @Override
    public void bindViews(View view) {
        resultList = view.findViewById(R.id.rvSearch);
        progressBar = view.findViewById(R.id.progress);
        resultLabel = view.findViewById(R.id.tvShowResult);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        adsLayout = view.findViewById(R.id.ads_app);
        thumbnail = view.findViewById(R.id.imgThumb);
        titleView = view.findViewById(R.id.tvTitle);
        descView = view.findViewById(R.id.tvDesc);
        downloadButton = view.findViewById(R.id.btnDownloadNow);
        searchView = view.findViewById(R.id.search_view);
    }

    @Override
    public void setupSearch() {
        // The label follows the current type; onResume and resetSearch repeat this so it stays
        // right after a type switch.
        if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
            resultLabel.setText("Search result (Animes)");
        }else{
            resultLabel.setText("Search result (Mangas)");
        }

        // If searchView was not found, setting the listener throws and the fragment is popped off
        // the back stack.
        try{
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String s) {
                    // Clearing the text neither starts a search nor cancels one already waiting.
                    if (s.length() > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        // restart the delay so only the last typed query is searched
                        timers[0].cancel();
                        timers[0] = new Timer();
                        // For example, typing na and then nar within a second cancels the first
                        // timer, so only nar is searched, 1000 ms after the last change.
                        timers[0].schedule(new TimerTask() {
                            @Override
                            public void run() {
                                searchComics(s);
                            }
                        }, 1000);
                    }
                    return false;
                }
            });
        }catch (NullPointerException error){
            getFragmentManager().popBackStack();
        }

        // Only a non-empty JSON string is parsed into AdsApp and shown in the ads views.
        if(AppConstants.inviteAppJson != null && AppConstants.inviteAppJson.length() > 0){
            AdsApp ads = new Gson().fromJson(AppConstants.inviteAppJson, AdsApp.class);
            AppHelper.getInstance().showAdsApp(ads, adsLayout, thumbnail, titleView, descView, downloadButton, getActivity());
        }
    }

    public void searchComics(String query) {
        // Created on the first search, not in initData.
        if (presenter == null) {
            presenter = new ComicListPresenterImpl(getContext(), this);
        }
        presenter.startSearch(query, "");
    }

    @Override
    public void onResume() {
if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
            resultLabel.setText("Search result (Animes)");
        }else{
            resultLabel.setText("Search result (Mangas)");
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // no delayed search runs, and no timer thread lives on, once the screen is gone
        timers[0].cancel();
        super.onDestroyView();
    }

    public void resetSearch() {
        // Nothing happens while the type is unchanged. On a change, the old results and the query
        // text are cleared if an adapter exists, and the label is switched; searchType updates
        // even when no adapter exists yet.
        if(!searchType.equals(AppConstants.currentType)){
            if(adapter != null){
                adapter.comics.clear();
                adapter.notifyDataSetChanged();
                searchView.setQuery("", false);
            }
            searchType = AppConstants.currentType;
            if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
                resultLabel.setText("Search result (Animes)");
            }else{
                resultLabel.setText("Search result (Mangas)");
            }
        }
    }
}
