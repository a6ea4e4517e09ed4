/*
 * Wires RegisterEmailActivity's views: the constructor looks up required views under a source
 * view, stores two of them in the activity's fields, and sends clicks on three views to
 * target.click through debouncing listeners. unbind undoes this.
 */
package com.prinono.netcam.activity.account;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.item.YscocoItemRelativiLayout;

public class RegisterEmailActivity_ViewBinding implements Unbinder {
  private RegisterEmailActivity target;

  private View ivPwdView;

  private View ivBackView;

  private View registerByMobileView;

  public RegisterEmailActivity_ViewBinding(RegisterEmailActivity target) {
    // Uses the activity window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterEmailActivity_ViewBinding(final RegisterEmailActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.iv_pwd, "field 'iv_pwd' and method 'click'");
    target.iv_pwd = Utils.castView(view, R.id.iv_pwd, "field 'iv_pwd'", ImageView.class);
    ivPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.rl_country_code = Utils.findRequiredViewAsType(source, R.id.rl_country_code, "field 'rl_country_code'", YscocoItemRelativiLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'click'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_by_mobile, "method 'click'");
    registerByMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterEmailActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pwd = null;
    target.rl_country_code = null;

    // Each listener is removed and each kept view reference dropped, so the views no longer point
    // back to the activity.
    ivPwdView.setOnClickListener(null);
    ivPwdView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    registerByMobileView.setOnClickListener(null);
    registerByMobileView = null;
  }
}
