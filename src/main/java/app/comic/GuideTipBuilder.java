/*
 * Builds a popup tip in steps. The setters store the anchor, texts, delay and width; build
 * inflates the layout and creates the popup from them; show posts the display on the anchor after
 * the delay. build must run before show because show uses the popup that build creates, and
 * setters called after build no longer change the tip.
 */
package app.comic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririno.watchanimeonl21.R;

/**
 * A guide tip: after the delay it shows a title, a message and a button below its anchor view;
 * the button closes it.
 */
public class GuideTipBuilder {
    private final Activity activity;
    private View anchor;
    private String title;
    private String message;
    private String buttonText;
    private long duration;
    private int width;
    private PopupWindow popup;

    public GuideTipBuilder(Activity activity) {
        this.activity = activity;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The delay in ms before the tip shows.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The width of the tip in dp.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public GuideTipBuilder build() {
        View content = LayoutInflater.from(activity).inflate(R.layout.guide_tip, null);
        ((TextView) content.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) content.findViewById(R.id.tvDesc)).setText(message);
        Button button = content.findViewById(R.id.btnOk);
        button.setText(buttonText);
        // Converts dp to pixels: 250 dp at density 2.0 gives 500 px.
        int widthPx = (int) (width * activity.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(content, widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        return this;
    }

    public void show(final Activity host) {
        // postDelayed on the anchor runs the task on the main thread once the delay has passed,
        // and the popup opens just below the anchor.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips showing the tip when the activity is already finishing by the time the
                // delay ends.
                if (!host.isFinishing()) {
                    popup.showAsDropDown(anchor);
                }
            }
        }, duration);
    }
}
