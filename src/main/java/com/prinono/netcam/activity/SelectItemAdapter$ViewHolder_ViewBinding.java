/*
 * Connects the row views of SelectItemAdapter.ViewHolder to its fields. The constructor finds the
 * name item, the clickable row and the check mark by id inside the row's view, and unbind clears
 * them again. ButterKnife.bind in the holder's constructor finds this class by the holder's binary
 * name plus _ViewBinding.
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

public class SelectItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectItemAdapter.ViewHolder target;

  @UiThread
  public SelectItemAdapter$ViewHolder_ViewBinding(SelectItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so a row
    // layout without these ids fails as soon as the holder is built.
    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", YscocoItemRelativiLayout.class);
    target.ll_item = Utils.findRequiredView(source, R.id.ll_item, "field 'll_item'");
    target.iv_check = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'iv_check'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_name = null;
    target.ll_item = null;
    target.iv_check = null;
  }
}
