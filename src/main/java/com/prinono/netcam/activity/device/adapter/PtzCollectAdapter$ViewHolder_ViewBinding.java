/*
 * Fills the three view fields of a PtzCollectAdapter row holder from the inflated item view, and
 * clears them again on unbind so the holder no longer references those views.
 */
package com.prinono.netcam.activity.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;

public class PtzCollectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PtzCollectAdapter.ViewHolder target;

  public PtzCollectAdapter$ViewHolder_ViewBinding(PtzCollectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout, and the error message names the
    // field that could not be bound.
    target.rl_item = Utils.findRequiredView(source, R.id.rl_item, "field 'rl_item'");
    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", TextView.class);
    target.iv_collect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'iv_collect'", ImageView.class);
  }

  @Override
  public void unbind() {
    PtzCollectAdapter.ViewHolder target = this.target;
    // Unbinding is allowed only once, because the first call sets target to null and any later
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_item = null;
    target.item_name = null;
    target.iv_collect = null;
  }
}
