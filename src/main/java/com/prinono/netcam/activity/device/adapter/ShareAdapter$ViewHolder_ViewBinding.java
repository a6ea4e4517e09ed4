/*
 * Fills the text and delete views of a ShareAdapter row holder from the item view, and clears them
 * on unbind.
 */
package com.prinono.netcam.activity.device.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;

public class ShareAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareAdapter.ViewHolder target;

  public ShareAdapter$ViewHolder_ViewBinding(ShareAdapter.ViewHolder target, View source) {
    this.target = target;

    // The field tv_share_user is bound to the view whose id is R.id.tv.
    target.tv_share_user = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv_share_user'", TextView.class);
    target.layDel = Utils.findRequiredView(source, R.id.layDel, "field 'layDel'");
  }

  @Override
  public void unbind() {
    ShareAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_share_user = null;
    target.layDel = null;
  }
}
