/*
 * Binds SdCardInfoActivity's title bar, progress view and remaining-space text to their layout ids
 * through ButterKnife, and nulls those fields again on unbind.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.view.CompletedView;
import com.ys.module.titlebar.TitleBar;

public class SdCardInfoActivity_ViewBinding implements Unbinder {
  private SdCardInfoActivity target;

  public SdCardInfoActivity_ViewBinding(SdCardInfoActivity target) {
    // Without a source view, the lookups run against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SdCardInfoActivity_ViewBinding(SdCardInfoActivity target, View source) {
    this.target = target;

    // Each lookup fails if the view is missing or has the wrong type, and the quoted field name
    // appears in that error.
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.complay_view = Utils.findRequiredViewAsType(source, R.id.complay_view, "field 'complay_view'", CompletedView.class);
    target.tv_remaining_space = Utils.findRequiredViewAsType(source, R.id.tv_remaining_space, "field 'tv_remaining_space'", TextView.class);
  }

  @Override
  public void unbind() {
    SdCardInfoActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.complay_view = null;
    target.tv_remaining_space = null;
  }
}
