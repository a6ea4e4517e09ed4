/*
 * Connects an EditEmailActivity to its layout: the title bar is assigned to tb_title, and clicks
 * on the confirm button call config() through a listener that drops rapid repeat clicks. unbind
 * removes both links and may run only once.
 */
package com.prinono.netcam.activity.userInfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class EditEmailActivity_ViewBinding implements Unbinder {
  private EditEmailActivity target;

  /**
   * Kept so unbind can detach the click listener from the button.
   */
  private View btnConfirm;

  public EditEmailActivity_ViewBinding(EditEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditEmailActivity_ViewBinding(final EditEmailActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'config'");
    btnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.config();
      }
    });
  }

  @Override
  public void unbind() {
    EditEmailActivity target = this.target;
    // A repeated unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;

    btnConfirm.setOnClickListener(null);
    btnConfirm = null;
  }
}
