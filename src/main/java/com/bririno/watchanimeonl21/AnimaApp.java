/*
 * Sets up process-wide libraries when the app process starts. attachBaseContext installs multidex
 * first. onCreate then initializes the Audience Network ads SDK and Fresco image loading over an
 * OkHttp client that adds fixed user-agent and Referer headers to each image request. It also
 * bumps a launch counter kept through AppHelper and clears the cache directory on every twentieth
 * launch. Last, it starts AppsFlyer with a listener that only logs attribution results.
 */
package com.bririno.watchanimeonl21;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.comic.AppConstants;
import app.comic.AppHelper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AnimaApp extends Application {
    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops and
     * returns false at the first child that can't be removed, leaving later children in place. It
     * returns false for null or for a path that is neither a directory nor a file, such as one
     * that doesn't exist.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for(int i = 0; i < children.length; ++i) {
                boolean deleted = deleteDir(new File(dir, children[i]));
                if (!deleted) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public void clearCache(Context context) {
        try {
            // The cache directory itself is deleted along with its contents. Any exception is
            // caught and dropped so that clearing the cache cannot abort startup.
            File cacheDir = context.getCacheDir();
            deleteDir(cacheDir);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before the content providers and onCreate, so classes in secondary dex files can be
        // loaded by then.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        // Every image request Fresco makes passes through this client. The interceptor rebuilds
        // each request with two extra headers before letting it proceed.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request().newBuilder().addHeader("user-agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36").addHeader("Referer", AppConstants.referer).build();
                return chain.proceed(request);
            }
        }).build()).build());
        // The count is stored as a string, parsed and incremented on each process start. The first
        // launch reads the default "0" and stores "1". A stored "19" becomes 20, and 20 % 20 == 0,
        // so that launch clears the cache.
        int launchCount = Integer.parseInt(AppHelper.getInstance().getString(this, AppConstants.launchCountKey, "0")) + 1;
        AppHelper.getInstance().putString(this, AppConstants.launchCountKey, "" + launchCount);
        // Clear the cache every 20 launches
        if (launchCount % 20 == 0) {
            clearCache(this);
        }


        /*Setup AppsFlyerLib here*/

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            // None of the four callbacks change app state; they only write attribution data or
            // errors to the log.
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init registers the key and listener, and it has to run before startTracking begins
        // tracking.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
