/*
 * Reads the chapter extra once in onCreate, titles the screen with it and loads its url.
 */
package com.bririno.watchanimeonl21.L_watch_video_screen_Ani7;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;

/**
 * Plays an episode: its page, from the "ChapContent" extra, opens in a WebView under its name.
 */
public class WatchAni7Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_activity);
        // The extra is required: with no extras, or with no ChapContent entry, this throws before
        // anything is shown.
        ComicNomalDetailChap chap = (ComicNomalDetailChap) getIntent().getExtras().getSerializable("ChapContent");
        ((TextView) findViewById(R.id.tvTitle)).setText(chap.comicChapName);
        WebView webView = findViewById(R.id.webViewWatch);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser; JavaScript is switched on for pages that need scripts.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(chap.comicUrlChap);
    }
}
