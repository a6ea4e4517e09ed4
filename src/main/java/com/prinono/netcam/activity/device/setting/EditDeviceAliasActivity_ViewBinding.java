/*
 * Binds the title bar and text field of EditDeviceAliasActivity and routes taps on the confirm
 * button to confirmBtnAction.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telberix.res.widget.EditDelText;
import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class EditDeviceAliasActivity_ViewBinding implements Unbinder {
  private EditDeviceAliasActivity target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View btnConfirm;

  public EditDeviceAliasActivity_ViewBinding(EditDeviceAliasActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditDeviceAliasActivity_ViewBinding(final EditDeviceAliasActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditDelText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmBtnAction'");
    btnConfirm = view;
    // DebouncingOnClickListener drops a tap that follows another too quickly, so a double tap
    // confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmBtnAction();
      }
    });
  }

  @Override
  public void unbind() {
    EditDeviceAliasActivity target = this.target;
    // Clearing target first makes a second unbind throw here instead of touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.et_content = null;

    btnConfirm.setOnClickListener(null);
    btnConfirm = null;
  }
}
