/*
 * Main screen: a navigation drawer whose header holds a two-button source selector, a toolbar
 * selector for anime or manga, and a fragment container. The chosen type and the source for each
 * type live in static AppConstants fields, which loadSourceSettings fills from AppHelper storage
 * with defaults. Each selector change updates both the field and storage, restyles the buttons,
 * closes the drawer and calls fragmentRefresher, which refreshes the fragment named by currentTab.
 * Drawer items swap in fragments and set currentTab. onCreate also registers two broadcast
 * receivers that onDestroy unregisters, starts Unity Ads, and can show a rating dialog and a
 * one-time guide tip.
 */
package com.bririno.watchanimeonl21;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.GuideTipBuilder;
import app.comic.RatingDialog;
import app.comic.RefreshListener;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.bririno.watchanimeonl21.Ani7_receiver.UpdateReceiver;
import com.bririno.watchanimeonl21.B_home_Ani7.HomeAni7Fragment;
import com.bririno.watchanimeonl21.B_home_Ani7.sub_fragment_3.HomeSearchAni7Fragment;
import com.bririno.watchanimeonl21.D_bookmark_Ani7.BookMarkAni7Fragment;
import com.bririno.watchanimeonl21.E_download_Ani7.DownloadAni7Fragment;
import com.bririno.watchanimeonl21.F_more_Ani7.TypeAni7Fragment;
import com.bririno.watchanimeonl21.common_Ani7.threadpool_anima.ThreadPoolMangaReceiver;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import info.hoang8f.android.segmented.SegmentedGroup;

public class AnimaMainNavActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IUnityAdsListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    UpdateReceiver updateReceiver;
    ThreadPoolMangaReceiver threadPoolReceiver;
    SegmentedGroup quickMenuGroup;
    SegmentedGroup animeOrMangaGroup;

    /**
     * Assigned near the end of onCreate, after both selector listeners that call it are attached.
     */
    RefreshListener fragmentRefresher;

    Activity activity;

    /**
     * Only "home", "genres" and "search" trigger a refresh. Bookmark, download and rate set it to
     * "", so selector changes leave those screens untouched.
     */
    public String currentTab="home";

    //Fragment
    HomeAni7Fragment homeFragment=new HomeAni7Fragment();
    /**
     * Created up front so a refresh on the "genres" tab always has an instance. Choosing the More
     * item replaces it with the newly added fragment.
     */
    TypeAni7Fragment genresFragment=new TypeAni7Fragment();
    /**
     * Null until the search item is picked, and that same branch sets currentTab to "search".
     */
    HomeSearchAni7Fragment searchFragment;

    //Unity Ads
    private void initUnityAds(){
        // The listener is added before initialize so this activity is registered for the SDK's
        // callbacks from the start.
        UnityAds.addListener(this);
        UnityAds.initialize(this, AppConstants.unityAdsId ,AppConstants.UNITY_TEST_MODE);
    }



    //Load some settings
    private void loadSourceSettings(){
        //Read source of ANIME and MANGA
        AppConstants.currentSourceAnime=AppHelper.getInstance().getString(this,AppConstants.sourceAKey,"");
        // An empty string means nothing is stored yet. The default is written back so later reads
        // find it. Example: on the first run sourceAKey is missing, the read returns "", and
        // sourceADefault is both stored and used.
        if(AppConstants.currentSourceAnime.length()==0){
            //set default
            AppHelper.getInstance().putString(this,AppConstants.sourceAKey,AppConstants.sourceADefault);
            AppConstants.currentSourceAnime=AppConstants.sourceADefault;
        }
        AppConstants.currentSourceManga=AppHelper.getInstance().getString(this,AppConstants.sourceBKey,"");
        if(AppConstants.currentSourceManga.length()==0){
            //set default
            AppHelper.getInstance().putString(this,AppConstants.sourceBKey,AppConstants.sourceBDefault);
            AppConstants.currentSourceManga=AppConstants.sourceBDefault;
        }

        // get last user-choosen type
        AppConstants.currentType=AppHelper.getInstance().getString(this,AppConstants.typeKey,"");
        if(AppConstants.currentType.length()==0){
            AppHelper.getInstance().putString(this,AppConstants.typeKey,AppConstants.typeAnimeValue);
            AppConstants.currentType=AppConstants.typeAnimeValue;
        }
    }
    /**
     * first is the source A button and last is the source B button. The chosen one is checked and
     * drawn white and bold; the other is drawn gray and normal. For anime, last is chosen only
     * when the anime source equals sourceAAltValue. Otherwise last is chosen only when the type is
     * manga and the manga source equals sourceBAltValue. Every other case, including an unknown
     * type, selects first. Each type keeps its own source, so this must run again whenever the
     * type changes.
     */
    private void updateTabStyles(RadioButton first, RadioButton last){
        if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
            if(AppConstants.currentSourceAnime.equals(AppConstants.sourceAAltValue)){
                last.setChecked(true);
                last.setTextColor(getResources().getColor(android.R.color.white));
                first.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                last.setTypeface(null, Typeface.BOLD);
                first.setTypeface(null,Typeface.NORMAL);
            }else{
                first.setChecked(true);
                first.setTextColor(getResources().getColor(android.R.color.white));
                last.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                first.setTypeface(null, Typeface.BOLD);
                last.setTypeface(null,Typeface.NORMAL);
            }
        }else{
            if(AppConstants.currentType.equals(AppConstants.typeMangaValue) && AppConstants.currentSourceManga.equals(AppConstants.sourceBAltValue)){
                last.setChecked(true);
                last.setTextColor(getResources().getColor(android.R.color.white));
                first.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                last.setTypeface(null, Typeface.BOLD);
                first.setTypeface(null,Typeface.NORMAL);
            }else{
                first.setChecked(true);
                first.setTextColor(getResources().getColor(android.R.color.white));
                last.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                first.setTypeface(null, Typeface.BOLD);
                last.setTypeface(null,Typeface.NORMAL);
            }
        }
    }
    //Support Method

    public void openFacebookPage(){
        String url = "https://facebook.com/"+AppConstants.facebookPageName;

        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+AppConstants.facebookPageId)));
        }catch (Exception e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void showRatingDialog(){
        //Dialog
        RatingDialog dialog = new RatingDialog(activity, activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        // The dialog can't be dismissed by tapping outside it or by pressing back, so it closes
        // only through its own layout.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Copying the window's current attributes keeps them all and changes only width and
        // height, which are applied once the dialog is showing.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);

        activity=this;

        AppHelper.getInstance().getBoolean(this,"KEY_FIRST_LOGIN",true);

        // When true, the anime/manga selector is hidden and the guide tip is skipped further down.
        boolean checkFirebase= AppHelper.getInstance().getBoolean(this,"KEY_CHECK_FIREBASE",false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Load user settings
        loadSourceSettings();


        //Drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer indicator with whether the drawer is open.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);



        //App Bar and toolbar
        quickMenuGroup = navigationView.getHeaderView(0).findViewById(R.id.rgQuickMenu);
        animeOrMangaGroup = toolbar.findViewById(R.id.rgChooseAnimeOrManga);

        //Update default tab in first time
        final RadioButton sourceARadio = quickMenuGroup.findViewById(R.id.rbSourceA);
        final RadioButton sourceBRadio = quickMenuGroup.findViewById(R.id.rbSourceB);

        final RadioButton anime = animeOrMangaGroup.findViewById(R.id.rbAnime);
        final RadioButton manga = animeOrMangaGroup.findViewById(R.id.rbManga);

        // The radios are checked here before any change listener is attached, so restoring the
        // saved state triggers neither a refresh nor a storage write.
        if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
            anime.setChecked(true);
            anime.setTextColor(getResources().getColor(android.R.color.white));
            manga.setTextColor(getResources().getColor(R.color.white));
            anime.setTypeface(null,Typeface.BOLD);
            manga.setTypeface(null,Typeface.NORMAL);
        }else{
            manga.setChecked(true);
            manga.setTextColor(getResources().getColor(android.R.color.white));
            anime.setTextColor(getResources().getColor(R.color.white));
            manga.setTypeface(null,Typeface.BOLD);
            anime.setTypeface(null,Typeface.NORMAL);
        }
        updateTabStyles(sourceARadio,sourceBRadio);

        //Setup Menu and Tab action
        quickMenuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch (checkedId) {
                    case R.id.rbSourceA:
                        sourceARadio.setTextColor(getResources().getColor(android.R.color.white));
                        sourceBRadio.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                        sourceARadio.setTypeface(null,Typeface.BOLD);
                        sourceBRadio.setTypeface(null,Typeface.NORMAL);
                        if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
                            AppConstants.currentSourceAnime=AppConstants.sourceADefault;
                            AppHelper.getInstance().putString(activity,AppConstants.sourceAKey,AppConstants.sourceADefault);
                        }else{
                            AppConstants.currentSourceManga=AppConstants.sourceBDefault;
                            AppHelper.getInstance().putString(activity,AppConstants.sourceBKey,AppConstants.sourceBDefault);
                        }

                        drawer.closeDrawer(GravityCompat.START);
                        //refresh current tab
                        fragmentRefresher.onRefresh();
                        break;
                    case R.id.rbSourceB:
                        sourceBRadio.setTextColor(getResources().getColor(android.R.color.white));
                        sourceARadio.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
                        sourceBRadio.setTypeface(null,Typeface.BOLD);
                        sourceARadio.setTypeface(null,Typeface.NORMAL);
                        if(AppConstants.currentType.equals(AppConstants.typeAnimeValue)){
                            AppConstants.currentSourceAnime=AppConstants.sourceAAltValue;
                            AppHelper.getInstance().putString(activity,AppConstants.sourceAKey,AppConstants.sourceAAltValue);
                        }else{
                            AppConstants.currentSourceManga=AppConstants.sourceBAltValue;
                            AppHelper.getInstance().putString(activity,AppConstants.sourceBKey,AppConstants.sourceBAltValue);
                        }
                        drawer.closeDrawer(GravityCompat.START);
                        //refresh current tab
                        fragmentRefresher.onRefresh();
                        break;
                }
            }
        });

        //Setup main tab action
        animeOrMangaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch (checkedId) {
                    case R.id.rbAnime:
                        anime.setTextColor(getResources().getColor(android.R.color.white));
                        manga.setTextColor(getResources().getColor(R.color.white));
                        anime.setTypeface(null,Typeface.BOLD);
                        manga.setTypeface(null,Typeface.NORMAL);
                        AppConstants.currentType=AppConstants.typeAnimeValue;
                        AppHelper.getInstance().putString(activity,AppConstants.typeKey,AppConstants.typeAnimeValue);
                        updateTabStyles(sourceARadio,sourceBRadio);
                        drawer.closeDrawer(GravityCompat.START);
                        //refresh current tab
                        fragmentRefresher.onRefresh();
                        break;
                    case R.id.rbManga:
                        manga.setTextColor(getResources().getColor(android.R.color.white));
                        anime.setTextColor(getResources().getColor(R.color.white));
                        manga.setTypeface(null,Typeface.BOLD);
                        anime.setTypeface(null,Typeface.NORMAL);
                        AppConstants.currentType=AppConstants.typeMangaValue;
                        AppHelper.getInstance().putString(activity,AppConstants.typeKey,AppConstants.typeMangaValue);
                        updateTabStyles(sourceARadio,sourceBRadio);
                        drawer.closeDrawer(GravityCompat.START);
                        //refresh current tab
                        fragmentRefresher.onRefresh();
                        break;
                }
            }
        });


        //Init Unity ads
        initUnityAds();


        //Open app count
        int launchCount=Integer.parseInt(AppHelper.getInstance().getString(this,AppConstants.launchCountKey,"0"));


        //Request storage and camera permissions

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 identifies this permission request in any result callback.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.MEDIA_CONTENT_CONTROL},
                    200);
        }




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.MEDIA_CONTENT_CONTROL},
                    200);
        }


        //Register (Receiver: service download images and message to user)
        IntentFilter filter = new IntentFilter("sendBroadcastComplete");
        threadPoolReceiver=new ThreadPoolMangaReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // When isTotal is true, an indefinite snackbar stays up until its OK action
                // dismisses it. Otherwise a long snackbar appends the ChapName extra to the
                // finished-chapter message. Both are anchored to the toolbar selector and use
                // green text.
                if(extras.getBoolean("isTotal")){
                    final Snackbar snackbar = Snackbar
                            .make(animeOrMangaGroup, getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }else{
                    final Snackbar snackbar = Snackbar
                            .make(animeOrMangaGroup, getResources().getString(R.string.download_finish_chapter)+extras.getString("ChapName"), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        };
        registerReceiver(threadPoolReceiver, filter);

        // Network change listeners and receiver
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        updateReceiver = new UpdateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                    }
                }
            }
        };
        registerReceiver(updateReceiver, filter);

        // Load default home tab; a re-created activity already holds its restored fragments
        if (savedInstanceState == null) {
            AppHelper.getInstance().addFragment(getSupportFragmentManager(), this.homeFragment, R.id.fragmentContainer);
        } else {
            // After recreation the fragment manager has already restored its fragments, so the
            // home field is pointed at the restored instance and refreshes reach the fragment on
            // screen. currentTab goes back to its "home" initializer at this point.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeAni7Fragment) {
                    homeFragment = (HomeAni7Fragment) fragment;
                }
            }
        }

        // Setup fragment refresh listener
        fragmentRefresher=new RefreshListener() {
            @Override
            public void onRefresh() {
                // Dispatches on currentTab. Any other value, including "", refreshes nothing.
                if (currentTab.equals("home")) {
                    homeFragment.refresh();
                }else if(currentTab.equals("genres")){
                    genresFragment.refresh();
                }else if(currentTab.equals("search")){
                        //home search
                    searchFragment.resetSearch();
                }
            }
        };


        //Ask to rate
        boolean isRated= AppHelper.getInstance().getBoolean(activity,"KEY_RATED",false);
        // The dialog appears on launches 3, 6, 9 and so on, until KEY_RATED is stored as true.
        // Example: launch 6 gives 6 > 2 and 6 % 3 == 0, so it shows; launch 7 does not.
        if(launchCount>2 && launchCount%3 ==0 && !isRated ){
            showRatingDialog();
        }


        if(checkFirebase){
            //Hide abs selector
            animeOrMangaGroup.setVisibility(View.GONE);
        }


        // Show guide
        boolean isFirstShowTipAnimeOrManga= AppHelper.getInstance().getBoolean(this,"KEY_FIRST_SHOW_TIPS_ANIME_OR_MANGA",false);

        // The flag is set right after the tip is shown, so the tip appears only on the first
        // launch where checkFirebase is false.
        if(!isFirstShowTipAnimeOrManga && !checkFirebase){
            GuideTipBuilder guideTipBuilder=new GuideTipBuilder(this);
            guideTipBuilder.setAnchor(this.animeOrMangaGroup);
            guideTipBuilder.setTitle("Guide");
            guideTipBuilder.setMessage("You can choose WATCH ANIME or READ MANGA. (Click Ok to hide this guide) ");
            guideTipBuilder.setDuration(500);
            guideTipBuilder.setWidth(130);
            guideTipBuilder.setButtonText("OK");
            guideTipBuilder.build().show(this);

            AppHelper.getInstance().putBoolean(this,"KEY_FIRST_SHOW_TIPS_ANIME_OR_MANGA",true);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the two registerReceiver calls in onCreate.
        unregisterReceiver(updateReceiver);
        unregisterReceiver(threadPoolReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        AppHelper.getInstance().setViewEnabled(quickMenuGroup,true);
        AppHelper.getInstance().setActivityFlag(this,true);
        int id = item.getItemId();

        // Home replaces the container's content with a fresh instance. Search, bookmark, download
        // and More add their fragment to the container instead. Each branch that creates a
        // fragment also updates the field that the refresher calls.
        if (id == R.id.nav_home) {
            currentTab="home";
            homeFragment=new HomeAni7Fragment();
            AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), homeFragment, R.id.fragmentContainer);
        }else if (id == R.id.nav_search) {
            currentTab="search";
            searchFragment=new HomeSearchAni7Fragment();
            AppHelper.getInstance().addFragment(getSupportFragmentManager(), searchFragment, R.id.fragmentContainer);
        }else if (id == R.id.nav_bookmark) {
            currentTab="";
            AppHelper.getInstance().addFragment(getSupportFragmentManager(), new BookMarkAni7Fragment(), R.id.fragmentContainer);
        }else if (id == R.id.nav_download) {
            currentTab="";
            DownloadAni7Fragment downloadFragment=new DownloadAni7Fragment();
            AppHelper.getInstance().addFragment(getSupportFragmentManager(), downloadFragment, R.id.fragmentContainer);
        }else if (id == R.id.nav_more) {
            currentTab="genres";
            genresFragment=new TypeAni7Fragment();
            AppHelper.getInstance().addFragment(getSupportFragmentManager(), genresFragment, R.id.fragmentContainer);
        }else if (id == R.id.nav_rate) {
            currentTab="";
            showRatingDialog();
        } else if (id == R.id.nav_fb) {
            // The Facebook item only opens an external page, yet it sets currentTab to "home", so
            // later selector changes refresh the home fragment.
            currentTab="home";
            openFacebookPage();
        } else{
            currentTab="home";
            AppHelper.getInstance().handleDefaultNavigation(this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Unity
        UnityAds.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items.
        return true;
    }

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
