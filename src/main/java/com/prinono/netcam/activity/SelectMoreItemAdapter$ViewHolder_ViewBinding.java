/*
 * Connects the row views of SelectMoreItemAdapter.ViewHolder to its fields. The constructor finds
 * the name item, the clickable row and the check mark by id in the row's view, and unbind sets
 * them back to null. ButterKnife.bind reaches this class through the holder's binary name plus
 * _ViewBinding.
 */
package com.prinono.netcam.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.item.YscocoItemRelativiLayout;

public class SelectMoreItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectMoreItemAdapter.ViewHolder target;

  @UiThread
  public SelectMoreItemAdapter$ViewHolder_ViewBinding(SelectMoreItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", YscocoItemRelativiLayout.class);
    target.ll_item = Utils.findRequiredView(source, R.id.ll_item, "field 'll_item'");
    target.iv_check = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'iv_check'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMoreItemAdapter.ViewHolder target = this.target;
    // unbind works once. A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_name = null;
    target.ll_item = null;
    target.iv_check = null;
  }
}
