package com.ys.module.activity.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ys.module.util.app.ActivityCollectorUtils;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: sets the layout from setLayoutId(), binds the views with Butter Knife,
 * then calls init(). Each live screen is kept in ActivityCollectorUtils.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 0x7F01;

    protected String TAG = getClass().getSimpleName();

    private PermissionsCall permissionsCall;

    protected abstract int setLayoutId();

    /** Runs after the layout is set and bound. */
    protected abstract void init();

    /** Runs after init(), with the state the screen was restored from (null on a fresh start). */
    public void init(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtils.addActivity(this);
        if (isSystemTitle()) {
            translucentStatusBar(false);
        }
        setContentView(setLayoutId());
        ButterKnife.bind(this);
        init();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtils.removeActivity(this);
    }

    /**
     * True when the screen shows its own colour through a transparent status bar
     * (see translucentStatusBar). False keeps the theme's status bar.
     */
    public boolean isSystemTitle() {
        return false;
    }

    /**
     * Makes the status bar transparent and lays the content out behind it; a TitleBar with
     * titleTop set pads itself by the status bar height. dark false asks for dark status icons.
     */
    protected void translucentStatusBar(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (!dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Enter animation pair {enter, exit} used when this screen starts another; null for none. */
    protected int[] getOverridePendingTransitionEnter() {
        return null;
    }

    /** Animation pair {enter, exit} used when this screen finishes; null for none. */
    protected int[] getOverridePendingTransitionExit() {
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyTransition(getOverridePendingTransitionEnter());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyTransition(getOverridePendingTransitionEnter());
    }

    @Override
    public void finish() {
        super.finish();
        applyTransition(getOverridePendingTransitionExit());
    }

    private void applyTransition(int[] anim) {
        if (anim != null && anim.length >= 2) {
            overridePendingTransition(anim[0], anim[1]);
        }
    }

    /** Starts cls with no extras. */
    public void showActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** True when every permission in permissions is granted. */
    public boolean hasPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted. call.okPermissions runs when all are granted,
     * call.notPermissions with the refused ones otherwise.
     */
    public void requestPermission(String[] permissions, PermissionsCall call) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (call != null) call.okPermissions();
            return;
        }
        permissionsCall = call;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) return;
        PermissionsCall call = permissionsCall;
        permissionsCall = null;
        if (call == null) return;
        ArrayList<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        // An empty result means the request was interrupted: nothing was granted.
        if (permissions.length > 0 && refused.isEmpty()) {
            call.okPermissions();
        } else {
            call.notPermissions(refused);
        }
    }

    public interface PermissionsCall {
        void okPermissions();

        void notPermissions(ArrayList<String> permissions);
    }
}
