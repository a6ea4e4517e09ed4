/*
 * Fills WebViewKarlActivity's title bar and WebView fields with views looked up by id, and sets
 * them to null again on unbind.
 */
package com.prinono.netcam.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class WebViewKarlActivity_ViewBinding implements Unbinder {
  private WebViewKarlActivity target;

  public WebViewKarlActivity_ViewBinding(WebViewKarlActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public WebViewKarlActivity_ViewBinding(WebViewKarlActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.web_view = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'web_view'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewKarlActivity target = this.target;
    // unbind works once; target is cleared below, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.web_view = null;
  }
}
