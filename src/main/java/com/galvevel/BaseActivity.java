package com.galvevel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Screens that read or write video files ask for storage permission through this class.
 */
public class BaseActivity extends AppCompatActivity {

    public interface PermissonDelegate {
        void onAllow();
    }

    private static final int REQUEST_STORAGE = 101;
    private PermissonDelegate permissonDelegate;

    /**
     * Calls onAllow at once when storage access is held, otherwise asks for it and calls onAllow
     * once the user grants it. From API 33 the storage permissions are gone, so it runs at once.
     */
    public void checkAndRequestPermissions(PermissonDelegate delegate) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            delegate.onAllow();
        } else {
            // Only the latest delegate is kept; a second request made before the answer replaces
            // the first.
            permissonDelegate = delegate;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_STORAGE);
        }
    }

    private static String[] storagePermissions() {
        // No permission to check, so missing stays empty and onAllow runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return new String[0];
        // From Q on, only read access is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE || permissonDelegate == null) return;
        // Any denial leaves the delegate uncalled and still stored.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // Empty results come from an interrupted request and are treated as no answer.
        if (grantResults.length > 0) {
            PermissonDelegate delegate = permissonDelegate;
            // Cleared before the call, so a new request made inside onAllow keeps its own
            // delegate.
            permissonDelegate = null;
            delegate.onAllow();
        }
    }
}
