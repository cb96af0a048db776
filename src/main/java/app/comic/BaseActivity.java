/*
 * Base screen that sets the subclass's layout, asks for storage access when write permission is
 * missing, and runs a fixed sequence of setup hooks only when the internet is available.
 * Subclasses supply the layout id and initView; the other hooks are optional. Without a connection
 * none of the hooks run, and a no-internet dialog is shown instead.
 */
package app.comic;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shows an explanation dialog first. Only a click on its button asks the platform for four
     * permissions under request code 200, and only on API 23 or higher, where runtime requests
     * exist.
     */
    private void requestStoragePermission() {
        AppHelper.getInstance().showDialog(this, "Access External Storage",
                "We need to access your external storage to save follow movies, please turn it on !",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.MEDIA_CONTENT_CONTROL};

                            requestPermissions(PERMISSIONS, 200);
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any hook runs, so initView can find views inside the content
        // root.
        setContentView(getLayoutId());

        // Only write access is tested. The check does not block the rest of onCreate, so loading
        // goes on while the dialog is showing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }

        if (AppHelper.getInstance().isInternetAvailable(this)) {
            preInit();
            // android.R.id.content is the frame holding the layout set above, so initView gets the
            // root of the subclass's views.
            initView(findViewById(android.R.id.content));
            initData();
            setupListeners();
            loadData();
            afterInit();
        } else {
            AppHelper.getInstance().createNoInternetDialog(this, this).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 200 is the storage permission request
            case 200:
                // Only the first permission's result is checked. A denial shows the dialog again
                // while the platform still lets the user be asked, and not after a final denial.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0]))
                        requestStoragePermission();
                }
                break;
            // Any request code other than 200 shows the storage dialog again, whatever its results
            // were.
            default:
                requestStoragePermission();
                break;
        }
    }

    public abstract void initView(View view);

    /**
     * Hooks run after initView, in this order; all are empty by default.
     */
    public void initData() {
    }

    public void setupListeners() {
    }

    public void loadData() {
    }

    /**
     * Optional hooks that run before initView and after loadData; both are empty by default.
     */
    public void preInit() {
    }

    public void afterInit() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract int getLayoutId();
}
