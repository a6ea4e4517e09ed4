/*
 * Connects an EditNickNameActivity to its layout by id: the title bar goes into tb_title, and the
 * confirm button calls config() through a debouncing click listener, so quick double taps trigger
 * it once. unbind clears the field, removes the listener and works once only.
 */
package com.prinono.netcam.activity.userInfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class EditNickNameActivity_ViewBinding implements Unbinder {
  private EditNickNameActivity target;

  /**
   * Holds the button after binding so its listener can be removed later.
   */
  private View btnConfirm;

  public EditNickNameActivity_ViewBinding(EditNickNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditNickNameActivity_ViewBinding(final EditNickNameActivity target, View source) {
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
    EditNickNameActivity target = this.target;
    // Calling unbind again throws, because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;

    btnConfirm.setOnClickListener(null);
    btnConfirm = null;
  }
}
