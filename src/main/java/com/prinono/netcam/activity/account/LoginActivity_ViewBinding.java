/*
 * Connects a LoginActivity to its views: it looks up views under a source view, stores them in the
 * activity's fields and routes their clicks to the activity's methods. The constructor fills the
 * fields and keeps each clicked view, so that unbind can later detach those listeners and clear
 * the references.
 */
package com.prinono.netcam.activity.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131558638;

  private View view2131558635;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no source given, lookups search the activity's whole window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // One lookup supplies both the field and the click target; the message string names both in
    // case the view is absent.
    view = Utils.findRequiredView(source, R.id.iv_loginPass, "field 'iv_loginPass' and method 'click'");
    target.iv_loginPass = Utils.castView(view, R.id.iv_loginPass, "field 'iv_loginPass'", ImageView.class);
    view2131558638 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.tv_country_code = Utils.findRequiredViewAsType(source, R.id.tv_country_code, "field 'tv_country_code'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_regist, "method 'registBtnAction'");
    view2131558635 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registBtnAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first means a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_loginPass = null;
    target.tv_country_code = null;

    // Removing the listeners stops the views from still holding the old target through them.
    view2131558638.setOnClickListener(null);
    view2131558638 = null;
    view2131558635.setOnClickListener(null);
    view2131558635 = null;
  }
}
