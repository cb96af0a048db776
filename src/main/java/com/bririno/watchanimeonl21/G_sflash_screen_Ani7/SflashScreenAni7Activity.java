/*
 * Splash screen that checks connectivity, records the day of the month, asks for storage
 * permission, and then fetches a JSON config whose URL is built from the package name before it
 * decides how to continue. Config values go into AppConstants static fields and AppHelper
 * preferences that other screens read. These include the KEY_CHECK_FIREBASE flag, which the genre
 * list reads to switch item clicks off. Depending on the config and on how many entries a stored
 * READ_CONTINUE map holds, the flow opens the main activity or shows an update prompt, a
 * maintenance notice, or a prompt to install another app. openMainActivity starts the main screen
 * at most once.
 */
package com.bririno.watchanimeonl21.G_sflash_screen_Ani7;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.comic.AppConstants;
import app.comic.AppException;
import app.comic.AppHelper;
import app.comic.JsonRequest;
import app.comic.RequestHelper;
import app.comic.ResponseCallbacks;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.bririno.watchanimeonl21.AnimaMainNavActivity;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.AdsApp;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class SflashScreenAni7Activity extends AppCompatActivity {

    /**
     * Set by the first openMainActivity call. Success, error and dialog-button paths all call that
     * method, so this flag stops a second launch.
     */
    public boolean mainLaunched = false;

    /**
     * load remote config
     */
    private void loadConfig(final Activity activity) {
        // The path segment is the package name with dots turned into underscores, e.g.
        // com_bririno_watchanimeonl21.
        String configUrl = "https://config-store.example/" +
                getPackageName().replace(".", "_") + "/config.json";
        JsonRequest configRequest = new JsonRequest(0, configUrl, null, new ResponseCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the exact string "false" applies the config straight away; any other
                    // value goes to the history check. If the key is missing, getString throws and
                    // the catch opens the main activity.
                    if (response.getString("check_firebase").equals("false")) {
                        applyConfig(activity, response);
                    } else {
                        // The stored READ_CONTINUE JSON is parsed into a string map with Gson.
                        // Holding more than 3 entries, i.e. 4 or more, applies the config as
                        // normal.
                        String jsonThuHutList = AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.animePrefName);
                        TypeToken<LinkedHashTreeMap<String, String>> token = new TypeToken<LinkedHashTreeMap<String, String>>() {
                        };
                        LinkedHashTreeMap<String, String> treeMap = new Gson().fromJson(jsonThuHutList, token.getType());
                        if (treeMap != null && treeMap.size() > 3) {
                            applyConfig(activity, response);
                        } else {
                            // With 3 or fewer stored entries, the flag is set to true and
                            // applyConfig is skipped, so no ad limits or download counts are
                            // written on this run. The links value is split on '#', so "a#b#c"
                            // appends three entries to AppConstants.linkList.
                            AppHelper.getInstance().putBoolean(activity, "KEY_CHECK_FIREBASE", true);
                            AppConstants.linkList.addAll(Arrays.asList(response.getString("links").split("#")));
                            openMainActivity();
                        }
                    }
                } catch (Exception e) {
                    // a config without an expected key, or a stored value that does not parse
                    openMainActivity();
                }
            }
        }, new ResponseCallbacks.ErrorListener() {
            @Override
            public void onErrorResponse(AppException error) {
                // When the request fails, the same history test runs. With 4 or more entries,
                // applyConfig gets a null response and uses only its built-in defaults; otherwise
                // the flag is set and nothing is added to linkList.
                String jsonThuHutList = AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.animePrefName);
                TypeToken<LinkedHashTreeMap<String, String>> token = new TypeToken<LinkedHashTreeMap<String, String>>() {};
                LinkedHashTreeMap<String, String> treeMap = new Gson().fromJson(jsonThuHutList, token.getType());
                if (treeMap != null && treeMap.size() > 3) {
                    applyConfig(activity, null);
                } else {
                    AppHelper.getInstance().putBoolean(activity, "KEY_CHECK_FIREBASE", true);
                    openMainActivity();
                }
            }
        });
        RequestHelper.getQueue(this).add(configRequest);
    }

    /**
     * open main activity if it is not opened
     */
    private void openMainActivity() {
        if (!mainLaunched) {
            mainLaunched = true;
            Intent intent = new Intent(this, AnimaMainNavActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Finishing the splash removes it from the back stack, so Back from the main screen
            // does not return here.
            finish();
        }

    }

    /**
     * apply config and show maintain message
     */
    private void applyConfig(Activity activity, JSONObject response) {
        // Always reset to false first, so a true value stored on an earlier run is cleared
        // whenever a config is applied.
        AppHelper.getInstance().putBoolean(activity, "KEY_CHECK_FIREBASE", false);


        String version;


        // version starts as the installed version name and acts as the fallback for the config's
        // "version" key. A config without that key therefore matches the installed version and
        // skips the update prompt. If the lookup fails, version is null.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(AppConstants.packageName, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            version = null;
        }

        // Defaults that stay in effect when response is null or a key is absent, since optString
        // returns the given fallback for a missing key.
        String maintainApp = "false";
        String limitAnime = "3";
        String limitManga = "6";
        String showAds = "";
        String noDownload = "15";

        String message = "This app is removed from the google play without any cause, we won’t support this app anymore. Please install this new app. Sorry for inconvenience!";
        String linkThayThe = "";
        String inviteInstallOtherApp = "";
        String unityAdsId = AppConstants.unityAdsId;
        String appsJson = "";
        String fanInterId = "";
        String fanBannerId = "";


        if (response != null) {
            try {
                version = response.optString("version", version);
                maintainApp = response.optString("maintain_app", maintainApp);
                limitAnime = response.optString("limit_display_ads_anime", limitAnime);
                limitManga = response.optString("limit_display_ads_manga", limitManga);
                showAds = response.optString("display_ads", showAds);
                linkThayThe = response.optString("link_app_thay_the", linkThayThe);
                noDownload = response.optString("so_lan_download_chap", noDownload);
                message = response.optString("mess_noti_in_app", message);
                inviteInstallOtherApp = response.optString("invite_install_other_app", inviteInstallOtherApp);
                unityAdsId = response.optString("unity_ads_id", unityAdsId);
                appsJson = response.optString("apps", appsJson);
                fanInterId = response.optString("fan_inters_id", fanInterId);
                fanBannerId = response.optString("fan_banner_id", fanBannerId);
            } catch (Exception ex) {

            }
        }

        // storing fan_id
        AppConstants.fanBannerId = fanBannerId;
        // These statics are written on every applyConfig call, even with empty defaults, which
        // replaces any earlier values.
        AppConstants.fanInterstitialId = fanInterId;
        // storing apps list
        AppConstants.appsJson = appsJson;
        // storing unity ads id
        AppConstants.unityAdsId = unityAdsId;
        // storing invite app details
        if (inviteInstallOtherApp.length() > 0) {
            // Parsed only when the config supplied a non-empty string. The raw JSON is stored only
            // when its show field is exactly "true"; otherwise inviteAppJson keeps whatever it
            // held before.
            AdsApp app = new Gson().fromJson(inviteInstallOtherApp, AdsApp.class);
            if (app.show.equals("true")) {
                AppConstants.inviteAppJson = inviteInstallOtherApp;
            }
        }


        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(AppConstants.packageName, 0);
            String currentVersion = pInfo.versionName;
            if (!version.equals(currentVersion)) {
                AppHelper.getInstance().showDialog(this, "Update New Version", "New version available on Google Play Store. Please update app !", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Stored as strings and only reached when the version check passed.
        AppHelper.getInstance().putString(activity, "KEY_LIMIT_DISPLAY_ADS_ANIME", limitAnime);
        AppHelper.getInstance().putString(activity, "KEY_LIMIT_DISPLAY_ADS_MANGA", limitManga);
        AppHelper.getInstance().putString(activity, "KEY_HAVE_DISPLAY_ADS", showAds);
        AppHelper.getInstance().putString(activity, "KEY_NO_DOWN_CHAP", noDownload);

        // Exact match on "true". The dialog's button still continues to the main activity, so
        // maintenance mode only shows the message first.
        if (maintainApp.equals("true")) {
            AppHelper.getInstance().showDialog(activity, getResources().getString(R.string.maintain_title), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openMainActivity();
                }
            });
            return;
        }

        // No replacement package configured, so the flow goes straight to the main screen.
        if (linkThayThe.length() == 0) {
            openMainActivity();
            return;
        }


        // A copy is needed because linkThayThe is reassigned above and so cannot be captured by
        // the anonymous listener.
        String finalLinkThayThe = linkThayThe;
        // The first button opens the store page for the replacement package id and leaves the
        // splash open. The second closes the splash without opening the main activity.
        AppHelper.getInstance().showTwoButtonDialog(activity, getResources().getString(R.string.install_new_app), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + finalLinkThayThe)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + finalLinkThayThe)));
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
    }

    /**
     * Request storage permission on Android 6 or upper
     */
    private void requestStoragePermission() {
        // The dialog's button issues the system request with code 200, which
        // onRequestPermissionsResult matches. On platforms before API 23 the button requests
        // nothing.
        AppHelper.getInstance().showDialog(this, "Access External Storage", "We need to access your external storage to save your favorite movie and manga , please turn it on !", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.MEDIA_CONTENT_CONTROL};
                    requestPermissions(permissions, 200);
                }
            }
        });
    }

    /**
     * start animations
     */
    private void startAnimations() {
        // Reset and clearAnimation make each animation restart from its beginning: alpha fades the
        // root layout and translate moves the logo.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        animation.reset();
        ConstraintLayout rootLayout = findViewById(R.id.llRoot);
        rootLayout.clearAnimation();
        rootLayout.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.translate);
        animation.reset();
        ImageView target = findViewById(R.id.logo);
        target.clearAnimation();
        target.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sflash_screen);
        // Without connectivity, only the no-internet dialog is shown and none of the later steps
        // run.
        if (!AppHelper.getInstance().isInternetAvailable(this)) {
            AppHelper.getInstance().createNoInternetDialog(this, this).show();
            return;
        }

        // Set before applyConfig runs, because applyConfig looks up the installed version and
        // builds store links from this value.
        AppConstants.packageName = "com.bririno.watchanimeonl21";

        startAnimations();

        Calendar calendar = Calendar.getInstance();
        // Only the day of the month, 1 to 31, is stored, as a string, e.g. "7".
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        AppHelper.getInstance().initString(this, "KEY_DAY_TODAY", "");
        AppHelper.getInstance().putString(this, "KEY_DAY_TODAY", today + "");
        if (!AppHelper.getInstance().isInternetAvailable(this)) {
            // This branch runs only if connectivity drops between the two checks. It opens the
            // main activity directly after 2000 ms without loading any config.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(SflashScreenAni7Activity.this, AnimaMainNavActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
            return;
        }
        // Without write permission, the config load waits for the permission result; otherwise it
        // starts now.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            loadConfig(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches requestStoragePermission. Any other request code shows the permission dialog
        // again.
        if (requestCode == 200) {
            //check if the permission is accepted or not
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //permission ok
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: the config loads. If the permission was denied but can still be
                    // asked for, the dialog repeats; otherwise the config loads anyway.
                    loadConfig(this);
                } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    requestStoragePermission();
                } else {
                    // denied for good, or never granted on this platform: go on without it
                    loadConfig(this);
                }
            }
        } else {
            requestStoragePermission();
        }
    }
}
