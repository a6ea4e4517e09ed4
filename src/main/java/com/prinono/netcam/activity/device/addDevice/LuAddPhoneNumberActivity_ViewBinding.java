/*
 * ButterKnife binding that looks up the title bar and phone field into LuAddPhoneNumberActivity's
 * fields and sends confirm-button clicks to confirmBtnAction. unbind undoes this and may be called
 * only once.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class LuAddPhoneNumberActivity_ViewBinding implements Unbinder {
  private LuAddPhoneNumberActivity target;

  private View btnConfirmView;

  public LuAddPhoneNumberActivity_ViewBinding(LuAddPhoneNumberActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public LuAddPhoneNumberActivity_ViewBinding(final LuAddPhoneNumberActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.et_phone_number = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'et_phone_number'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmBtnAction'");
    btnConfirmView = view;
    // ButterKnife's debouncing listener ignores a click that comes right after another, so a
    // double tap calls confirmBtnAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmBtnAction(v);
      }
    });
  }

  @Override
  public void unbind() {
    LuAddPhoneNumberActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.et_phone_number = null;

    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
