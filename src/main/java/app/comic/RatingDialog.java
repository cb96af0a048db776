/*
 * Wires the two buttons of the caller-supplied layout in onCreate. Both buttons end by dismissing
 * the dialog; only Rate writes a preference and leaves for the store.
 */
package app.comic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bririno.watchanimeonl21.R;

/**
 * Asks for a rating. Its content view is R.layout.rating_dialog, set by the caller before show().
 * Rate opens the store page and stores KEY_RATED, which stops later prompts; Later only closes.
 */
public class RatingDialog extends Dialog {
    /**
     * The activity, not the dialog's context, is used both to store the flag and to launch the
     * store page.
     */
    private final Activity activity;

    public RatingDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the content view set before show() is already in
        // place for these lookups.
        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().putBoolean(activity, "KEY_RATED", true);
                AppHelper.getInstance().openStorePage(activity, AppConstants.packageName);
                dismiss();
            }
        });
        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
