/*
 * Shows the detail screen for one title passed in the launching Intent as a Comic. initData copies
 * the Comic's fields, bumps a stored view counter and registers a download-broadcast receiver.
 * loadData asks the DetailPresenter for the full detail and shows a progress dialog, which
 * onDetailLoaded closes. onDetailLoaded keeps the result in comicDetail, which the two tab
 * fragments, isBookmarked and setBookmark all read, so those paths have nothing to work on before
 * it has run. Bookmarks live as one JSON map from content URL to BookmarkEntry under the key
 * COMIC_MARK, in one of two preference stores chosen by the URL.
 */
package com.bririno.watchanimeonl21.A_detail_Ani7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;

import app.comic.BookmarkEntry;
import app.comic.ChapterListFragment;
import app.comic.AppConstants;
import app.comic.DetailListener;
import app.comic.DetailPresenter;
import app.comic.DetailPresenterImpl;
import app.comic.BaseActivity;
import app.comic.AppHelper;
import app.comic.ComicSourceAFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.common_Ani7.threadpool_anima.ThreadPoolMangaReceiver;
import com.bririno.watchanimeonl21.model_Ani7.Comic;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Type;

import info.hoang8f.android.segmented.SegmentedGroup;

public class DetailOfAni7Activity extends BaseActivity implements View.OnClickListener, DetailListener, IUnityAdsListener {
    DetailPresenter presenter;
    ImageView backButton;
    TextView bookmarkButton;
    TextView titleView;
    SegmentedGroup sourceGroup;
    TextView sourceLabel;
    /**
     * Copied from the Intent's Comic in initData; the name and description later overwrite
     * whatever the presenter returns.
     */
    private String comicUrl;
    private String comicName;
    private String comicDescription;
    private String comicThumbnail;
    ThreadPoolMangaReceiver receiver;
    private Comic comic;
    ProgressDialog progressDialog;
    /**
     * The stored view count after this visit, kept as a string under KEY_READ_COMIC.
     */
    int readCount;
    Activity activity;
    /**
     * Null until onDetailLoaded runs; after that it is the object handed to every fragment this
     * screen creates.
     */
    public ComicNomalDetail comicDetail;

    /**
     * Registers this activity for UnityAds callbacks; it is called once, from initData.
     */
    private void registerUnityAds() {
        UnityAds.addListener(this);
    }

    /**
     * Closes the progress dialog first, so it also goes away on the error path. When the stored
     * flag KEY_CHECK_FIREBASE is true, the presenter's result is dropped and replaced by a new
     * detail that holds only the Intent's URL and name.
     */
    @Override
    public void onDetailLoaded(ComicNomalDetail comicNomalDetail) {
        progressDialog.dismiss();
        if( AppHelper.getInstance().getBoolean(this, "KEY_CHECK_FIREBASE", false) ){
            comicNomalDetail = new ComicNomalDetail();
            comicNomalDetail.comicUrlContent = comicUrl;
            comicNomalDetail.comicName = comicName;
        }
        comicDetail = comicNomalDetail;
        // The name and description always come from the Intent, so the empty-name check below
        // tests the Intent's name, not the loaded one.
        comicDetail.comicName = comicName;
        comicDetail.comicDescription = comicDescription;
        // The loaded thumbnail wins; the Intent's thumbnail fills in only when the loaded one is
        // null or empty.
        if(comicDetail.comicUrlThumbnail == null || comicDetail.comicUrlThumbnail.length() == 0){
            comicDetail.comicUrlThumbnail = comicThumbnail;
        }

        if(comicDetail.comicName == null || comicDetail.comicName.length() == 0){
            AppHelper.getInstance().showDialog(this, getResources().getString(R.string.error), "This comic error");
        }else{
            // isBookmarked reads comicDetail, so it may only be called after the assignment above;
            // the button text set here is what onClick later reads back as the follow state.
            if(isBookmarked()){
                bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
                bookmarkButton.setText(getResources().getString(R.string.unfollow));
            }else{
                bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
                bookmarkButton.setText(getResources().getString(R.string.follow));
            }

            if (comicDetail.comicName != null && comicDetail.comicName.length() > 0) {
                // Here comicNomalDetail is the same object as comicDetail. The label suffix is
                // picked by the first substring that the content URL contains, tested in this
                // order; a URL matching none of the four gets SOURCE B of MANGA.
                if(comicNomalDetail.comicUrlContent.contains("gogoanimes")){
                    sourceLabel.setText(Html.fromHtml(comicDetail.comicName + "(SOURCE A of ANIME)"));
                }else if(comicNomalDetail.comicUrlContent.contains("gogo-stream")){
                    sourceLabel.setText(Html.fromHtml(comicDetail.comicName + "(SOURCE B of ANIME)"));
                }else if(comicNomalDetail.comicUrlContent.contains("manganelo") ||
                        comicNomalDetail.comicUrlContent.contains("manganato")){
                    sourceLabel.setText(Html.fromHtml(comicDetail.comicName + "(SOURCE A of MANGA)"));
                }else{
                    sourceLabel.setText(Html.fromHtml(comicDetail.comicName + "(SOURCE B of MANGA)"));
                }
            }

            if (comicName != null && comicName.length() > 0) {
                titleView.setText(Html.fromHtml(comicName));
            }

            // Source A is the tab shown first, so its fragment fills the frame as soon as the
            // detail arrives.
            ComicSourceAFragment sourceAFragment = new ComicSourceAFragment();
            sourceAFragment.comicDetail = comicDetail;
            AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), sourceAFragment, R.id.frameLayout);
        }

    }

    /**
     * Needs presenter and comicUrl from initData and progressDialog from initView; the result
     * comes back through onDetailLoaded.
     */
    @Override
    public void loadData() {
        super.loadData();
        presenter.loadDetail(comicUrl);
        progressDialog.show();
    }

    @Override
    public void initView(View view) {
        sourceLabel = view.findViewById(R.id.tvTitle);
        backButton = view.findViewById(R.id.btnBack);
        bookmarkButton = view.findViewById(R.id.btnBookMark);
        titleView = view.findViewById(R.id.tvTitleComic);
        sourceGroup = view.findViewById(R.id.rgQuickMenu);
        activity = this;
        progressDialog = new ProgressDialog(this);
        // Only an outside touch is blocked; the dialog stays until onDetailLoaded dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.load_data));
    }

    @Override
    public void initData() {
        super.initData();
        // The extras and the Comic extra must both be present, and the cast needs the extra to be
        // a Comic.
        comic = (Comic) getIntent().getExtras().getSerializable(AppConstants.EXTRA_COMIC);
        comicUrl = comic.comicUrlContent;
        comicName = comic.comicName;
        comicDescription = comic.comicDesc;
        comicThumbnail = comic.comicUrlThumbnail;
        presenter = new DetailPresenterImpl(this, this);
        // The counter is stored as a decimal string: a stored "4" becomes 5 and is saved back as
        // "5". A stored value that is not an integer makes parseInt throw NumberFormatException.
        readCount = Integer.parseInt(AppHelper.getInstance().getString(this, "KEY_READ_COMIC", "0"));
        readCount = readCount + 1;
        AppHelper.getInstance().putString(this, "KEY_READ_COMIC", "" + readCount);
        registerUnityAds();

        // Listens for the "sendBroadcastComplete" action. An intent with isTotal true shows a
        // green indefinite Snackbar with an OK button; any other intent shows a long one with the
        // ChapName extra appended to the finished-chapter text.
        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        receiver = new ThreadPoolMangaReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle extras=intent.getExtras();
                if(extras.getBoolean("isTotal")){
                    // Declared final so the OK handler can dismiss this same Snackbar; backButton
                    // only serves as the view the Snackbar attaches to.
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
        // Stays registered until onDestroy unregisters it.
        this.registerReceiver(receiver,intentFilter);
    }

    @Override
    public void setupListeners() {
        backButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);

        RadioButton sourceARadio = sourceGroup.findViewById(R.id.rbSourceA);
        RadioButton sourceBRadio = sourceGroup.findViewById(R.id.rbSourceB);
        // Only source B is styled here, as the unselected tab.
        sourceBRadio.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
        sourceBRadio.setTypeface(null, Typeface.NORMAL);
        sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Each switch builds a new fragment that shares the same comicDetail. That field
                // stays null until onDetailLoaded has run, and until then the tabs stay on source A.
                if (comicDetail == null) {
                    radioGroup.check(R.id.rbSourceA);
                    return;
                }
                // Each case moves the bold white style to the chosen tab and replaces the frame
                // with a fresh fragment; source B shows a ChapterListFragment.
                switch (i) {
                    case R.id.rbSourceA:
                        sourceARadio.setTextColor(getResources().getColor(android.R.color.white));
                        sourceBRadio.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                        sourceARadio.setTypeface(null, Typeface.BOLD);
                        sourceBRadio.setTypeface(null, Typeface.NORMAL);
                        ComicSourceAFragment comicAFragment = new ComicSourceAFragment();
                        comicAFragment.comicDetail = comicDetail;
                        AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), comicAFragment, R.id.frameLayout);
                        break;
                    case R.id.rbSourceB:
                        sourceBRadio.setTextColor(getResources().getColor(android.R.color.white));
                        sourceARadio.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                        sourceBRadio.setTypeface(null, Typeface.BOLD);
                        sourceARadio.setTypeface(null, Typeface.NORMAL);
                        ChapterListFragment chapterListFragment = new ChapterListFragment();
                        chapterListFragment.comicDetail = comicDetail;
                        AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), chapterListFragment, R.id.frameLayout);
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_manga_activity;
    }

    /**
     * Manga URLs, those containing any of three host substrings, are looked up in MANGA_PREF, and
     * every other URL in COMIC_PREF. setBookmark uses the same split, so the two methods always
     * touch the same store.
     */
    public boolean isBookmarked() {
        String json = "";
        if(comicDetail.comicUrlContent.contains("manganelo") ||
                comicDetail.comicUrlContent.contains("manganato") ||
                comicDetail.comicUrlContent.contains("mangakatana")){
            json = AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.MANGA_PREF);
        }else{
            json = AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.COMIC_PREF);
        }
        Type type = new TypeToken<LinkedHashTreeMap<String, BookmarkEntry>>(){}.getType();
        LinkedHashTreeMap<String, BookmarkEntry> comics = new Gson().fromJson(json, type);
        // When nothing parses to a map, an empty one stands in and the answer is false.
        if (comics == null) {
            comics = new LinkedHashTreeMap<>();
        }
        // The key is the exact content URL, so the same title under another URL counts as not
        // bookmarked.
        BookmarkEntry bookmarkEntry = comics.get(comicDetail.comicUrlContent);
        return bookmarkEntry != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnBookMark:
                // The current state is read from the button text, so the text must match the
                // stored state. onDetailLoaded sets the text from isBookmarked; before it has run
                // there is no detail to follow.
                if (comicDetail == null) {
                    break;
                }
                // Text equal to the follow string means not yet bookmarked: the button flips to
                // unfollow and the entry is saved. Any other text removes the entry.
                if(bookmarkButton.getText().toString().equals(getResources().getString(R.string.follow))){
                    bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
                    bookmarkButton.setText(getResources().getString(R.string.unfollow));
                    setBookmark(true);
                    Toast.makeText(this, getResources().getString(R.string.followed), Toast.LENGTH_SHORT).show();
                }else{
                    bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
                    bookmarkButton.setText(getResources().getString(R.string.follow));
                    setBookmark(false);
                    Toast.makeText(this, getResources().getString(R.string.unfollow), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.receiver);
    }

    /**
     * Sets this activity as the UnityAds listener again each time the screen comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        UnityAds.setListener(this);
    }

    /**
     * Reads the whole map, changes one entry and writes the whole map back. Marking replaces any
     * entry already kept for the same URL, and unmarking an absent URL still rewrites the map
     * unchanged.
     */
    public void setBookmark(boolean mark) {
        String json = "";
        if(comicDetail.comicUrlContent.contains("manganelo") ||
                comicDetail.comicUrlContent.contains("manganato") ||
                comicDetail.comicUrlContent.contains("mangakatana")){
            json = AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.MANGA_PREF);
        }else{
            json = AppHelper.getInstance().getString("COMIC_MARK", "", AppConstants.COMIC_PREF);
        }
        Type type = new TypeToken<LinkedHashTreeMap<String, BookmarkEntry>>(){}.getType();
        LinkedHashTreeMap<String, BookmarkEntry> comics = new Gson().fromJson(json, type);
        if (comics == null) {
            comics = new LinkedHashTreeMap<>();
        }
        BookmarkEntry bookmarkEntry = new BookmarkEntry();
        // The name and the title both get the formatted comic name.
        bookmarkEntry.name = AppHelper.getInstance().formatName(comicDetail.comicName);
        bookmarkEntry.title = AppHelper.getInstance().formatName(comicDetail.comicName);
        bookmarkEntry.url = comicDetail.comicUrlContent;
        bookmarkEntry.thumbnail = comicDetail.comicUrlThumbnail;
        if (mark) {
            comics.put(comicDetail.comicUrlContent, bookmarkEntry);
        } else {
            comics.remove(comicDetail.comicUrlContent);
        }
        // HTML escaping is off, so characters such as & and = in URLs are written as they are
        // rather than as unicode escapes.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String newBookmark = gson.toJson(comics, type);
        // Written back to the store it was read from, chosen by the same three substrings.
        if(comicDetail.comicUrlContent.contains("manganelo") ||
                comicDetail.comicUrlContent.contains("manganato") ||
                comicDetail.comicUrlContent.contains("mangakatana")){
            AppHelper.getInstance().putString("COMIC_MARK", newBookmark, AppConstants.MANGA_PREF);
        }else{
            AppHelper.getInstance().putString("COMIC_MARK", newBookmark, AppConstants.COMIC_PREF);
        }
    }




    /**
     * The four IUnityAdsListener callbacks below take no action on this screen.
     */
    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
