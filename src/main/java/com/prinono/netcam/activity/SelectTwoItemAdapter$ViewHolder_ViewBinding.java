/*
 * Connects the row views of SelectTwoItemAdapter.ViewHolder to its fields. The constructor finds
 * the name item, the description text, the clickable row and the check mark by id in the row's
 * view, and unbind nulls all four. ButterKnife.bind reaches this class through the holder's binary
 * name plus _ViewBinding.
 */
package com.prinono.netcam.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.item.YscocoItemRelativiLayout;

public class SelectTwoItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectTwoItemAdapter.ViewHolder target;

  @UiThread
  public SelectTwoItemAdapter$ViewHolder_ViewBinding(SelectTwoItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", YscocoItemRelativiLayout.class);
    // The row layout must hold a TextView with id tv_des. Otherwise this lookup throws and the
    // holder cannot be built.
    target.tv_des = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tv_des'", TextView.class);
    target.ll_item = Utils.findRequiredView(source, R.id.ll_item, "field 'll_item'");
    target.iv_check = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'iv_check'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTwoItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_name = null;
    target.tv_des = null;
    target.ll_item = null;
    target.iv_check = null;
  }
}
