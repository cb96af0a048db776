/*
 * Shows one comic chapter's page images and lets the reader move between chapters. onCreate reads
 * the chapter and comic from the intent extras and asks the presenter to load the chapter. The
 * presenter answers through showChapImages, which feeds the image URLs to a vertical list or a
 * horizontal pager and prefetches them with Fresco. A WebView mode builds an HTML page of img tags
 * and fetches each image through OkHttp with a Referer header. Chapter clicks update the shared
 * currentChap, save reading progress as Gson JSON in preferences, count clicks toward an
 * interstitial ad and may switch background music tracks.
 */
package com.bririno.watchanimeonl21.C_content_comic_image_Ani7;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.comic.AppHelper;
import app.comic.AppConstants;
import app.comic.ChapListAdapter;
import app.comic.ChapPagerAdapter;
import app.comic.ChapPresenter;
import app.comic.ChapPresenterImpl;
import app.comic.ChapView;
import app.comic.GuideTipBuilder;
import app.comic.ImageShowListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.common_Ani7.threadpool_anima.ThreadPoolMangaReceiver;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity is the ChapView the presenter reports results to, and the single click listener for
 * the header and footer controls, which onClick tells apart by view id.
 */
public class ContentComicImageActivity extends AppCompatActivity implements ChapView, View.OnClickListener
{
    InterstitialAd interstitialAd;
    ListView listView;
    ViewPager viewPager;
    ChapPresenter chapPresenter;
    TextView chapTitleView;
    TextView viewStyleText;
    ImageView backButton;
    ImageView viewStyleIcon;
    ImageView reloadIcon;
    ImageView musicIcon;
    LinearLayout nextChapLayout;
    LinearLayout previousChapLayout;
    LinearLayout viewStyleLayout;
    ComicNomalDetail comicDetail;
    ComicNomalDetailChap currentChap;
    ChapListAdapter listAdapter;
    ChapPagerAdapter pagerAdapter;
    RelativeLayout containerLayout;
    RelativeLayout headerLayout;
    ThreadPoolMangaReceiver receiver;
    /**
     * Chapter-change clicks, stored as a string under KEY_NO_CLICK_MANGA and read back in
     * onCreate. An ad is shown only when this is above 1 and a multiple of adChapLimit.
     */
    int noClickCount;
    /**
     * Set to this in onCreate and used by the anonymous listeners and the prefetch thread to reach
     * resources and a Context.
     */
    Activity hostActivity;
    /**
     * Created with the piano track in onCreate and replaced in playRandomMusic. onPause, onResume
     * and onDestroy all stop it.
     */
    MediaPlayer musicPlayer;
    WebView webView;
    /**
     * Each setupWebView call replaces this with a new dialog. It is dismissed by the
     * WebChromeClient once progress passes 80, or just before an interstitial is shown.
     */
    public ProgressDialog loadingDialog;
    /**
     * This holds the last non-empty image list and is the source for the WebView HTML. It is empty
     * until the first images arrive.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Created when the activity is constructed on the main thread, so its posted runnables change
     * views on the UI thread.
     */
    Handler handler= new Handler();
    /**
     * The click interval between ads; it is overwritten in onCreate from
     * KEY_LIMIT_DISPLAY_ADS_MANGA and used as a divisor in the ad listener.
     */
    int adChapLimit= 10;
    /**
     * The action of the most recent touch event, read 110 ms after each ACTION_DOWN to tell a
     * quick tap from a press or drag.
     */
    int lastTouchAction;

    /**
     * Sets the next and previous buttons from currentChap's position in comicChaps, where next
     * moves to the lower index. With 5 chapters and the current one at index 4, iterations 0 to 3
     * show both buttons and iteration 4 hides previous. A match at index 0 hides next and stops
     * the loop, which also covers a one-chapter list. A middle match leaves both visible, because
     * later iterations take the else branch.
     */
    private void updateChapButtons()
    {
        int index= 0;
        int count= comicDetail.comicChaps.size();

        for(ComicNomalDetailChap chap: comicDetail.comicChaps)
        {
            if(chap.comicUrlChap.equals(currentChap.comicUrlChap) && index == 0)
            {
                nextChapLayout.setVisibility(View.GONE);
                previousChapLayout.setVisibility(View.VISIBLE);
                break;
            }
            else if(chap.comicUrlChap.equals(currentChap.comicUrlChap) && index == (count - 1))
            {
                previousChapLayout.setVisibility(View.GONE);
                nextChapLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                previousChapLayout.setVisibility(View.VISIBLE);
                nextChapLayout.setVisibility(View.VISIBLE);
            }

            index++;
        }

    }

    /**
     * Shows imageUrls in the WebView, so setupWebView must have assigned webView and configured it
     * first. Loading about:blank first clears the previous chapter's page.
     */
    private void loadImagesToWebView()
    {
        webView.loadUrl("about:blank");
        String imgSet= "";

        for (String item : imageUrls) {
            // imageUrls can be the same list that showChapImages appended the end-of-chapter
            // drawable URI to. That local resource entry is skipped, so only remote images become
            // img tags.
            if(!item.contains("android.resource"))
            {
                // htmlEncode escapes quotes and ampersands in the URL so it cannot close the
                // single-quoted src attribute.
                imgSet += "<img src='" + TextUtils.htmlEncode(item) + "' onerror='this.parentNode.removeChild(this)'>";
            }
        }

        final String mimeType = "text/html; charset=utf-8";
        final String encoding = "UTF-8";
        String html = buildHtml(imgSet);

        // The page is passed as a string rather than a URL, so every image request goes through
        // the WebViewClient's shouldInterceptRequest set in setupWebView.
        webView.loadData(html, mimeType, encoding);
        // Remove images that fail to load. The page loads later, so each img also carries its own
        // onerror above.
        webView.loadUrl("javascript:(function() { \n" +
                "var imgs = document.getElementsByTagName('img')\n" +
                "    for(var i=0,j=imgs.length;i<j;i++){\n" +
                "        imgs[i].onerror = function(e){\n" +
                "        this.parentNode.removeChild(this);\n" +
                "    }\n" +
                "}})()");
    }

    /**
     * Wraps the img tags in a minimal page. The viewport meta lets the user zoom, and the
     * max-width rule scales wide pages down to the screen width while keeping the aspect ratio.
     */
    private String buildHtml(String imgSet)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>").append("<head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1 , user-scalable=yes\">");
        sb.append("<style>img{max-width: 100%; width:auto; height: auto;}</style>");
        sb.append("</head>").append("<body>");
        sb.append(imgSet);
        sb.append("</body>").append("</html>");
        return sb.toString();
    }



    /**
     * Warms Fresco's cache with a full network fetch at high priority, so the list and pager can
     * show these images sooner. The subscriber only prints the outcome, and nothing is returned to
     * the caller.
     */
    private void prefetchImage(Uri uri, Context context)
    {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        // CallerThreadExecutor runs the subscriber callbacks on whichever thread delivers the
        // result, which is enough here because they only print.
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context).subscribe(new BaseBitmapDataSubscriber()
        {

            @Override
            public void onFailureImpl(DataSource dataSource)
            {
                System.out.println("Download_Image--false");
            }

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap)
            {
                System.out.println("Download_Image--success" + bitmap);
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Swaps in a new player on one of four tracks, chosen by nextInt(4), which gives 0 to 3 with
     * one case each. The old player is stopped and released first so its native resources are
     * freed before the reference is replaced.
     */
    private void playRandomMusic()
    {
        if(musicPlayer != null)
        {
            musicPlayer.stop();
            musicPlayer.release();
            Random random= new Random();
            int rNumber= random.nextInt(4);

            switch (rNumber)
            {
                case 0:
                {
                    musicPlayer= MediaPlayer.create(this, R.raw.piano_relax);
                    break;
                }
                case 1:
                {
                    musicPlayer= MediaPlayer.create(this, R.raw.baroque_relax);
                    break;
                }
                case 2:
                {
                    musicPlayer= MediaPlayer.create(this, R.raw.eletrosamba_relax);
                    break;
                }
                case 3:
                {
                    musicPlayer= MediaPlayer.create(this, R.raw.jazz_space_relax);
                    break;
                }
            }
        }

        // Starts whichever player the field now holds: the new random track, or the existing one
        // if the field was null on entry.
        musicPlayer.start();
    }


    /**
     * Switches reading to the WebView mode. It configures zoom, layout, JavaScript and no caching,
     * and installs the request interceptor and the progress client. It then shows a loading dialog
     * and hides the list, the pager and the view-style toggle, which only switches between the
     * other two modes. It must run before loadImagesToWebView.
     */
    private void setupWebView()
    {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalFadingEdgeEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Hardware layers are used from KitKat on; older releases fall back to a software layer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }
        else
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // With caching off, a reload refetches every image, which the reload button relies on to
        // replace images that failed or came out blurred.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient()
        {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
               // Fetch http(s) resources with the Referer header the image hosts expect
               if(request.getUrl().toString().startsWith("http"))
                {
                    // The WebView calls this interceptor off the main thread, which is why
                    // execute() can block here. A new OkHttpClient is built for each request.
                    OkHttpClient httpClient= new OkHttpClient();
                    Request httpRequest;

                    // The Referer is chosen from the comic's page URL, not from the image URL.
                    // Comics whose page URL contains either host name get the matching referer,
                    // and all others get the default one.
                    if(comicDetail.comicUrlContent.contains("manganelo") || comicDetail.comicUrlContent.contains("manganato"))
                    {
                        httpRequest= new Request.Builder()
                                .url(request.getUrl().toString())
                                .addHeader("Referer", AppConstants.manganeloReferer)
                                .build();
                    }
                    else
                    {
                        httpRequest=new Request.Builder()
                                .url(request.getUrl().toString())
                                .addHeader("Referer", AppConstants.defaultReferer)
                                .build();
                    }


                    Response httpResponse= null;

                    try
                    {
                        httpResponse= httpClient.newCall(httpRequest).execute();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // A failed call leaves httpResponse null, and returning the default result
                    // lets the WebView load the URL itself without the header.
                    if(httpResponse == null)
                    {
                        return super.shouldInterceptRequest(view, request);
                    }
                    else
                    {
                        // The MIME type is left null and the encoding comes from the
                        // content-encoding header, defaulting to "utf-8". The body stream goes
                        // straight to the WebView, which reads it.
                        return new WebResourceResponse(null,
                                httpResponse.header("content-encoding", "utf-8"), httpResponse.body().byteStream());
                    }
                }
                else
                {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                // Each progress update above 80 posts its own delayed dismiss, so the dialog
                // closes 2 seconds after the page is mostly loaded. Later dismiss calls on the
                // closed dialog repeat the same action.
                if(newProgress > 80)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadingDialog.dismiss();

                        }
                    }, 2000);
                }
            }
        });

        // A fresh dialog is shown on each call; it is closed by the progress callback above.
        loadingDialog= new ProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getResources().getString(R.string.load_data));
        loadingDialog.show();

        listView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        viewStyleLayout.setVisibility(View.GONE);
    }

    /**
     * Builds and loads a new interstitial on each chapter click, replacing the field. Whether it
     * is shown is decided when loading ends, based on noClickCount at that moment.
     */
    private void loadInterstitialAd()
    {
        this.interstitialAd = new InterstitialAd(this, AppConstants.fanInterstitialId );

        InterstitialAdListener adListener= new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {

            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {

            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                // With adChapLimit 10, only the counts 10, 20, 30 and so on get past this check,
                // so failures on other clicks are ignored.
                if(!((noClickCount > 1 && noClickCount % adChapLimit == 0) ))
                {
                    return;
                }

                // The interstitial failed on a counted click, so Unity Ads is tried instead. If it
                // is not ready, the count steps back, for example from 10 to 9, so the next click
                // reaches 10 again and retries. The lowered value is only saved on that next
                // click.
                if(UnityAds.isReady(getString(R.string.unity_inter)))
                {
                    showUnityInterstitial();
                }
                else
                {
                    noClickCount--;
                }
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // The same gate as in onError: a loaded ad is shown only on the counted clicks,
                // and for other clicks it is loaded but never shown.
                if(!((noClickCount > 1 && noClickCount % adChapLimit == 0)))
                {
                    return;
                }

                // The loading dialog is closed first so it does not stay over the ad.
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }
        };
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig=this.interstitialAd.buildLoadAdConfig().withAdListener(adListener).build();
        this.interstitialAd.loadAd(loadAdConfig);

    }

    /**
     * The presenter's callback with a chapter's title and image URLs. It reads webView, so it
     * relies on onCreate having assigned that field before the callback. While the WebView is
     * hidden, the images go to the list and pager adapters. Once the WebView mode is active, it
     * reloads the WebView instead.
     */
    @Override
    public void showChapImages(String title, final List<String> listImage)
    {
        // An empty or null result leaves imageUrls holding the previous non-empty list, so a later
        // WebView load shows those images again.
        if(listImage != null && listImage.size() > 0)
        {
            imageUrls= listImage;
        }

        chapTitleView.setText(hostActivity.getResources().getString(R.string.chap) + " " + Html.fromHtml(title));

        if(webView.getVisibility() == View.GONE)
        {
            // The end-of-chapter drawable is added to the caller's list itself. Because imageUrls
            // can be that same list, loadImagesToWebView filters the entry back out.
            listImage.add(Uri.parse("android.resource://" + AppConstants.packageName + "/" + R.drawable.img_chapter_end).toString());
            System.out.println("total image = " + listImage.size());

            // Prefetches on a background thread in two waves: indices 0 to 4 first, then, after 3
            // seconds, index 5 onward. With 12 URLs, 0 to 4 go first and 5 to 11 follow. Both
            // loops require more than 4 URLs, so a list of 4 or fewer, end image included, is not
            // prefetched at all.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listImage.size(); i++)
                    {
                        if(i <= 4 &&(listImage.size() > 4) )
                        {
                            prefetchImage(Uri.parse(listImage.get(i)), hostActivity);
                        }
                    }

                    try
                    {
                        Thread.sleep(3000);

                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < listImage.size(); i++)
                    {
                        if(i > 4 && (listImage.size() > 4))
                        {
                            prefetchImage(Uri.parse(listImage.get(i)), hostActivity);
                        }
                    }
                }
            }).start();

            // The adapters are created once and then reused. Later chapters replace their contents
            // in place and scroll back to the first image.
            if(listAdapter == null)
            {
                listAdapter= new ChapListAdapter(this, listImage);
                listView.setAdapter(listAdapter);
            }
            else
            {
                listAdapter.images.clear();
                listAdapter.images.addAll(listImage);
                listAdapter.notifyDataSetChanged();
                listView.setSelectionAfterHeaderView();

            }

            // Reset on each chapter. When the list adapter fires it, reading switches to the
            // WebView once; calls while the WebView is visible do nothing.
            listAdapter.showListener = new ImageShowListener()
            {
                @Override
                public void show()
                {
                    if(webView.getVisibility() == View.GONE)
                    {
                        setupWebView();
                        loadImagesToWebView();
                    }
                }
            };

            if(pagerAdapter == null)
            {
                pagerAdapter= new ChapPagerAdapter(this, listImage);
                viewPager.setAdapter(pagerAdapter);
            }
            else
            {
                pagerAdapter.images.clear();
                pagerAdapter.images.addAll(listImage);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, true);
            }

            // Keeps one page on each side of the current pager page built, which limits how many
            // large bitmaps stay in memory.
            viewPager.setOffscreenPageLimit(1);

            // An empty title is taken as a failed load, and an error dialog is shown even though
            // the adapters were already updated.
            if(title == null || title.length() == 0)
            {
                AppHelper.getInstance().showDialog(this, hostActivity.getResources().getString(R.string.error), hostActivity.getResources().getString(R.string.no_internet_or_error_system));
            }
        }
        else
        {
            // Reached when the WebView is already visible, so the new images replace its page.
            setupWebView();
            loadImagesToWebView();
        }
    }

    /**
     * Sees every touch before the child views do. A tap toggles the header, while a press or drag
     * leaves it alone. The event is always passed on unchanged, so scrolling and zooming are not
     * affected.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        lastTouchAction= event.getAction();
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 110 ms later the latest touch action is checked. The header toggles only if the
            // finger has been lifted by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // If the finger is still down or moving at the 110 ms check, lastTouchAction
                    // is not ACTION_UP and nothing changes. A down followed by an up at 80 ms
                    // toggles the header.
                    if(lastTouchAction == MotionEvent.ACTION_UP)
                    {
                        if(headerLayout.getVisibility() == View.VISIBLE)
                        {
                            headerLayout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            headerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 110);
        }

        return super.dispatchTouchEvent(event);

    }

    /**
     * Shows the Unity interstitial only when the placement reports ready; otherwise it does
     * nothing.
     */
    public void showUnityInterstitial()
    {
        boolean ready= UnityAds.isReady(getString(R.string.unity_inter));
        if (ready) {
            UnityAds.show(this, getString(R.string.unity_inter));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The next button moves to the lower index in comicChaps, hence getPreviousChapUrl.
            // That call already moves currentChap, so updateChapButtons afterwards reflects the
            // new chapter.
            case R.id.llNextChap:
            {
                noClickCount++;
                // The count is saved before the ad loads, so it carries over to later sessions of
                // this screen.
                AppHelper.getInstance().putString(this, "KEY_NO_CLICK_MANGA", noClickCount + "");
                loadInterstitialAd();

                String urlNextChap = this.getPreviousChapUrl();

                // An empty URL means there is no neighbour; nothing is saved or loaded then, and
                // the buttons are still refreshed.
                if(urlNextChap.length() > 0)
                {
                    saveReadProgress(comicDetail.comicUrlContent, urlNextChap);
                    chapPresenter.loadChap(urlNextChap);
                }

                // Music is on only while the global musicComicUrl equals this comic's URL; each
                // chapter change then switches to another random track.
                if(AppConstants.musicComicUrl.equals(comicDetail.comicUrlContent))
                {
                    playRandomMusic();
                }

                updateChapButtons();
                break;
            }
            // Mirrors the next case but moves to the higher index through getNextChapUrl.
            case R.id.llPreviousChap:
            {
                noClickCount++;
                AppHelper.getInstance().putString(this, "KEY_NO_CLICK_MANGA", noClickCount + "");
                loadInterstitialAd();

                String urlPreviousChap = this.getNextChapUrl();

                if(urlPreviousChap.length() > 0)
                {
                    saveReadProgress(comicDetail.comicUrlContent, urlPreviousChap);
                    chapPresenter.loadChap(urlPreviousChap);
                }

                if(AppConstants.musicComicUrl.equals(comicDetail.comicUrlContent))
                {
                    playRandomMusic();
                }

                updateChapButtons();
                break;
            }

            // The stored flag names the current mode, where true means the pager. The click flips
            // the mode and saves the new value, and the icon and label are set to offer the other
            // mode.
            case R.id.llViewStyle:
            {
                boolean useVerticalViewPager= AppHelper.getInstance().getBoolean(this, "KEY_COMIC_VIEW_STYLE", false);

                if(useVerticalViewPager)
                {
                    // Clearing to 0 first makes the ImageView drop its previous drawable before
                    // the new one is set.
                    viewStyleIcon.setImageResource(0);
                    viewStyleIcon.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                    viewStyleText.setText(hostActivity.getResources().getString(R.string.read_hozi));
                    viewPager.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    AppHelper.getInstance().putBoolean(this, "KEY_COMIC_VIEW_STYLE", false);
                }
                else
                {
                    viewStyleIcon.setImageResource(0);
                    viewStyleIcon.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
                    viewStyleText.setText(hostActivity.getResources().getString(R.string.read_vertical));
                    viewPager.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    AppHelper.getInstance().putBoolean(this, "KEY_COMIC_VIEW_STYLE", true);
                }

                break;
            }

            case R.id.imgBack:
            {
                finish();
                break;
            }

            // Rebuilds the WebView mode from imageUrls; with caching off, every image is fetched
            // again.
            case R.id.imgReload:
            {
                setupWebView();
                loadImagesToWebView();
                break;
            }

            case R.id.imgMusic:
            {
                // musicComicUrl is a static field, so the on/off state is shared across screens
                // and is tied to one comic at a time. Clearing it to "" turns music off for this
                // comic.
                String urlContentCurrent= this.comicDetail.comicUrlContent;
                if(AppConstants.musicComicUrl.equals(urlContentCurrent))
                {
                    musicPlayer.stop();
                    musicIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);
                    AppConstants.musicComicUrl= "";
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Tăng âm lượng loa để có thể nghe rõ hơn", Toast.LENGTH_LONG).show();
                    AppConstants.musicComicUrl= urlContentCurrent;
                    musicIcon.setImageResource(R.drawable.ic_volume_off_black_24dp);
                    playRandomMusic();

                }

                break;
            }

        }
    }

    /**
     * Order matters here: views and the presenter are set up before loadChap, the extras must hold
     * ChapContent and comicNomalDetail, and webView is assigned only near the end. The two
     * counters are stored as strings and parsed to ints, with "10" and "0" as defaults.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hostActivity= this;
        this.adChapLimit= Integer.parseInt(AppHelper.getInstance().getString(this, "KEY_LIMIT_DISPLAY_ADS_MANGA", "10"));

        setContentView(R.layout.content_comic_image_activity);
        this.noClickCount= Integer.parseInt(AppHelper.getInstance().getString(this, "KEY_NO_CLICK_MANGA", "0"));

        viewPager= findViewById(R.id.viewPager);
        listView= findViewById(R.id.recycler_view);
        chapTitleView= findViewById(R.id.tvChapTitle);
        backButton= findViewById(R.id.imgBack);

        backButton.setOnClickListener(this);
        nextChapLayout= findViewById(R.id.llNextChap);
        previousChapLayout= findViewById(R.id.llPreviousChap);
        viewStyleLayout= findViewById(R.id.llViewStyle);
        viewStyleLayout.setOnClickListener(this);
        viewStyleIcon= findViewById(R.id.imgViewStyle);
        viewStyleText= findViewById(R.id.tvViewStyle);
        containerLayout= findViewById(R.id.rlContainer);
        headerLayout= findViewById(R.id.rlHeader);
        reloadIcon= findViewById(R.id.imgReload);
        reloadIcon.setOnClickListener(this);
        musicIcon= findViewById(R.id.imgMusic);
        musicIcon.setOnClickListener(this);
        chapPresenter= new ChapPresenterImpl(this, this);

        Bundle bundle= getIntent().getExtras();
        currentChap= (ComicNomalDetailChap) bundle.getSerializable("ChapContent");
        // currentChap is the object the neighbour lookups later change in place, so it always
        // tracks the chapter on screen.
        chapPresenter.loadChap(currentChap.comicUrlChap);

        comicDetail= (ComicNomalDetail) bundle.getSerializable("comicNomalDetail");

        boolean isChapNewest= bundle.getBoolean("ChapNewest");

        // Opened as the newest chapter, the screen hides both navigation buttons, saves no
        // progress and skips updateChapButtons.
        if(isChapNewest)
        {
            previousChapLayout.setVisibility(View.GONE);
            nextChapLayout.setVisibility(View.GONE);
        }
        else
        {
            saveReadProgress(comicDetail.comicUrlContent, currentChap.comicUrlChap);
        }

        // Listens for the download service's completion broadcasts until onDestroy unregisters the
        // receiver.
        IntentFilter intentFilter= new IntentFilter("sendBroadcastComplete");

        receiver= new ThreadPoolMangaReceiver(){
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle bundle= intent.getExtras();

                // isTotal marks that all chapters are done and gets a snackbar that stays until
                // OK. A single chapter gets a long snackbar with its name appended.
                if(bundle.getBoolean("isTotal"))
                {
                    final Snackbar snackbar= Snackbar.make(containerLayout, hostActivity.getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            snackbar.dismiss();

                        }
                    });
                    View sbView= snackbar.getView();
                    TextView textView= sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }
                else
                {
                    Snackbar snackbar= Snackbar.make(containerLayout, hostActivity.getResources().getString(R.string.download_finish_chapter) + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                    View sbView= snackbar.getView();
                    TextView textView= sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }

            }
        };

        this.registerReceiver(receiver , intentFilter);

        if(!isChapNewest)
        {
            updateChapButtons();
        }

        boolean useVerticalViewPager= AppHelper.getInstance().getBoolean(this, "KEY_COMIC_VIEW_STYLE", false);

        if(useVerticalViewPager)
        {
            viewStyleIcon.setImageResource(0);
            viewStyleIcon.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
            viewStyleText.setText(hostActivity.getResources().getString(R.string.read_vertical));
            viewPager.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            viewStyleIcon.setImageResource(0);
            viewStyleIcon.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
            viewStyleText.setText(hostActivity.getResources().getString(R.string.read_hozi));
            viewPager.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Prepared but not started here; onResume stops it again, so music plays only after the
        // music button or a chapter change.
        this.musicPlayer= MediaPlayer.create(this, R.raw.piano_relax);

        // The header hides itself 2 seconds after opening; a tap brings it back through
        // dispatchTouchEvent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(headerLayout.getVisibility() == View.VISIBLE)
                {
                    headerLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, 2000);

        // The guide pointing at the reload icon is shown only until the flag is saved, so it
        // appears once per install.
        if(!AppHelper.getInstance().getBoolean(this, "KEY_FIRST_SHOW_TIPS", false))
        {
            GuideTipBuilder tipBuilder= new GuideTipBuilder(this);
            tipBuilder.setAnchor(reloadIcon);
            tipBuilder.setTitle("Guide");
            tipBuilder.setMessage("If image not load or blur, you click icon on the bottom right (circled) to RELOAD. (Click Ok to hide this guide) ");
            tipBuilder.setDuration(500);
            tipBuilder.setWidth(130);
            tipBuilder.setButtonText("OK");

            tipBuilder.build().show(this);

            AppHelper.getInstance().putBoolean(this, "KEY_FIRST_SHOW_TIPS", true);
        }

        webView= findViewById(R.id.webViewRead);
        loadInterstitialAd();

        // The chapter buttons get their listener last, after comicDetail and currentChap are set,
        // which onClick needs.
        this.previousChapLayout.setOnClickListener(this);
        this.nextChapLayout.setOnClickListener(this);
    }

    /**
     * Unregisters the receiver registered in onCreate and frees the player's native resources
     * before the activity goes away.
     */
    @Override
    protected void onDestroy()
    {
        this.unregisterReceiver(receiver);
        this.musicPlayer.stop();
        this.musicPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.musicPlayer.stop();
    }

    /**
     * Stops music on return as well, so it stays off until the reader turns it on again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        this.musicPlayer.stop();
    }

    /**
     * Finds currentChap in comicChaps and, if it has a lower neighbour, copies that neighbour's
     * URL and name into currentChap and returns the URL. For a match at index 3 it returns entry
     * 2's URL. A match at index 0 or no match returns "".
     */
    public String getPreviousChapUrl()
    {
        int count= this.comicDetail.comicChaps.size();

        for (int i = 0; i < count; i++) {
            if(currentChap.comicUrlChap.equals(comicDetail.comicChaps.get(i).comicUrlChap))
            {
                int neighbour= i - 1;
                if(neighbour >= 0)
                {
                    currentChap.comicUrlChap= comicDetail.comicChaps.get(neighbour).comicUrlChap;
                    currentChap.comicChapName= comicDetail.comicChaps.get(neighbour).comicChapName;
                    return comicDetail.comicChaps.get(neighbour).comicUrlChap;
                }
            }
        }

        return "";
    }

    /**
     * Same lookup toward the higher index: a match at index 3 of 5 moves currentChap to entry 4. A
     * match at the last index or no match returns "" and leaves currentChap as it was.
     */
    public String getNextChapUrl()
    {
        int count= this.comicDetail.comicChaps.size();

        for (int i = 0; i < count; i++) {
            if(currentChap.comicUrlChap.equals(comicDetail.comicChaps.get(i).comicUrlChap))
            {
                int neighbour= i + 1;
                if(neighbour < count)
                {
                    currentChap.comicUrlChap= comicDetail.comicChaps.get(neighbour).comicUrlChap;
                    currentChap.comicChapName= comicDetail.comicChaps.get(neighbour).comicChapName;
                    return comicDetail.comicChaps.get(neighbour).comicUrlChap;
                }
            }
        }

        return "";
    }

    /**
     * Keeps one saved chapter per comic in a JSON map stored under READ_CONTINUE in the manga
     * preferences file. Saving a chapter of a comic that is already in the map overwrites the
     * earlier one.
     */
    public void saveReadProgress(String urlComic, String urlChap)
    {
        String jsonOriginal= AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.mangaPrefName);
        TypeToken<LinkedHashTreeMap<String, String>> tokenMap= new TypeToken<LinkedHashTreeMap<String, String>>() {};
        LinkedHashTreeMap<String, String> linkedHashTreeMap= new Gson().fromJson(jsonOriginal, tokenMap.getType());

        // Nothing stored yet, or a value that parses to null, starts an empty map instead.
        if(linkedHashTreeMap == null)
        {
            linkedHashTreeMap= new LinkedHashTreeMap<>();
        }

        linkedHashTreeMap.put(urlComic, urlChap);

        // The whole map is written back each time, so other comics' entries are kept.
        String json= new Gson().toJson(linkedHashTreeMap, tokenMap.getType());
        AppHelper.getInstance().putString("READ_CONTINUE", json, AppConstants.mangaPrefName);
    }
}
