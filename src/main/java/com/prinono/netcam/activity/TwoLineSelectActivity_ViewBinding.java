/*
 * Fills TwoLineSelectActivity's title bar and list fields with views looked up by id, and sets
 * them to null again on unbind.
 */
package com.prinono.netcam.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class TwoLineSelectActivity_ViewBinding implements Unbinder {
  private TwoLineSelectActivity target;

  public TwoLineSelectActivity_ViewBinding(TwoLineSelectActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public TwoLineSelectActivity_ViewBinding(TwoLineSelectActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TwoLineSelectActivity target = this.target;
    // unbind works once; target is cleared below, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.rv_list = null;
  }
}
