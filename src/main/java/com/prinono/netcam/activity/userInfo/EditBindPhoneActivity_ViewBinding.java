/*
 * Binds the title bar view found by id under a root view into the tb_title field of an
 * EditBindPhoneActivity, and sets that field back to null on unbind.
 */
package com.prinono.netcam.activity.userInfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class EditBindPhoneActivity_ViewBinding implements Unbinder {
  private EditBindPhoneActivity target;

  public EditBindPhoneActivity_ViewBinding(EditBindPhoneActivity target) {
    // Uses the window's decor view as the search root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public EditBindPhoneActivity_ViewBinding(EditBindPhoneActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
  }

  @Override
  public void unbind() {
    EditBindPhoneActivity target = this.target;
    // A second unbind call throws, because the first one already set the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
  }
}
