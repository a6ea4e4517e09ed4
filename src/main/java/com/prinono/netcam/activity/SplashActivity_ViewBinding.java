/*
 * Attaches SplashActivity's ad container and app layout fields to views found by id, either in a
 * given view or in the window's decor view, and clears them on unbind. If an id is absent or the
 * view has another type, the lookup throws.
 */
package com.prinono.netcam.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.layAd = Utils.findRequiredViewAsType(source, R.id.layAd, "field 'layAd'", LinearLayout.class);
    target.layApp = Utils.findRequiredViewAsType(source, R.id.layApp, "field 'layApp'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layAd = null;
    target.layApp = null;
  }
}
