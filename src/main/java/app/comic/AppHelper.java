/*
 * Gathers UI and storage helpers behind one lazily created instance: preferences, the network
 * check, dialogs, fragment swaps, touch and enabled state, and the store page. The two kinds of
 * preference calls share state: each context call caches the application context, and the
 * name-based calls read that cache, so at least one context call must come first. Most dialog
 * helpers show at once, but the no-internet dialog is returned for the caller to show.
 */
package app.comic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bririno.watchanimeonl21.K_Apps_Ani7.AppsAni7Fragment;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.AdsApp;

/**
 * Shared helpers: preferences, fragments, dialogs and the store page. The calls that take a
 * context first use the app's default preference file; the calls that end with a preference name
 * use that file, through the application context of the latest context call.
 */
public class AppHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppHelper instance;
    /**
     * Set by every context-taking preference call and read by the name-taking ones, so those need
     * a context call to have run first.
     */
    private Context appContext;

    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        // The application context lives as long as the process, so caching it here does not keep a
        // screen alive.
        appContext = context.getApplicationContext();
        // A file named after the package plus "_preferences" is the same file Android uses for the
        // app's default shared preferences.
        return appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences preferences(String prefName) {
        return appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores the value only when nothing is stored under the key yet.
     */
    public void initString(Context context, String key, String value) {
        // Any stored value, even an empty string, is left alone, so calling this on every start
        // sets the default once and never overwrites a later change.
        if (!preferences(context).contains(key)) {
            putString(context, key, value);
        }
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reads appContext, so a context-taking call must have run before this one.
     */
    public String getString(String key, String defaultValue, String prefName) {
        return preferences(prefName).getString(key, defaultValue);
    }

    public void putString(String key, String value, String prefName) {
        preferences(prefName).edit().putString(key, value).apply();
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline; a
        // network that exists but is not connected counts as offline too.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Its only button closes the activity.
     */
    public Dialog createNoInternetDialog(Context context, final Activity activity) {
        // The dialog is only built here, not shown; because it cannot be cancelled, Back does
        // nothing, and leaving it always finishes the activity.
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.no_internet_or_error_system))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
    }

    /**
     * A message with an OK button; Back closes it too.
     */
    public void showDialog(Context context, String title, String message) {
        // A null listener still closes the dialog when OK is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The dialog cannot be cancelled, so only its button, which runs okListener, closes it.
     */
    public void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .show();
    }

    public void showTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Both buttons close the dialog after their listener; with cancel turned off, Back and
        // touches outside it do not.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .show();
    }

    public void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // commit queues the transaction to run later on the main thread instead of running it at
        // once.
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * replace removes every fragment in the container before it adds this one, unlike add, which
     * places it on top of them.
     */
    public void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * The drawer items without a screen of their own show the apps list.
     */
    public void handleDefaultNavigation(FragmentActivity activity) {
        // This adds rather than replaces, so the apps list sits over any fragment already in the
        // container.
        addFragment(activity.getSupportFragmentManager(), new AppsAni7Fragment(), R.id.fragmentContainer);
    }

    /**
     * The name as plain text, without HTML tags or entities.
     */
    public String formatName(String name) {
        // Example: "Tom &amp; Jerry <b>2</b>" becomes "Tom & Jerry 2".
        return Html.fromHtml(name).toString();
    }

    /**
     * Enables or disables the view and every view inside it.
     */
    public void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first into each child, so groups nested at any depth are reached.
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * With touchable true the window takes touches again, otherwise it ignores them.
     */
    public void setActivityFlag(Activity activity, boolean touchable) {
        if (touchable) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // While this flag is set the window receives no touch events, so a caller must clear
            // it again to restore input.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Fills the invite block with the app and shows it; its button opens the app's store page.
     */
    public void showAdsApp(final AdsApp ads, RelativeLayout layout, ImageView thumbnail, TextView title, TextView desc, Button button, final Activity activity) {
        layout.setVisibility(View.VISIBLE);
        // The thumbnail loads through ImageHelper with the activity as its context; the two text
        // views take the AdsApp fields as they are.
        ImageHelper.with(activity).load(ads.urlThumnailApp, thumbnail);
        title.setText(ads.nameApp);
        desc.setText(ads.descApp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package is read from the same AdsApp object when the button is pressed.
                openStorePage(activity, ads.packageApp);
            }
        });
    }

    /**
     * Opens the store app on the package's page, or the store's web page when no store app is
     * installed.
     */
    public void openStorePage(Context context, String packageId) {
        try {
            // The market scheme is handled only by an installed store app; with none,
            // startActivity throws ActivityNotFoundException and the web address is opened
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }
}
