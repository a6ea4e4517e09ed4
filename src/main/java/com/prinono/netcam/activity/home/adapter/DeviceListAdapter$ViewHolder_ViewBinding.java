/*
 * Connects the device list's ViewHolder fields to the views in one inflated list item, and later
 * releases them. The constructor looks up each view by id in the source view and stores it in the
 * matching field on the holder. unbind clears every one of those fields and can succeed only once
 * per binding.
 */
package com.prinono.netcam.activity.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class DeviceListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; it is set to null by unbind, which marks the binding as
   * already cleared.
   */
  private DeviceListAdapter.ViewHolder target;

  /**
   * Each lookup goes through Butterknife's required-view helpers, which throw if the id is absent
   * from the layout. The typed variants also cast the view to the given class, so layout and field
   * types must agree.
   */
  public DeviceListAdapter$ViewHolder_ViewBinding(DeviceListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.view_item = Utils.findRequiredView(source, R.id.view_item, "field 'view_item'");
    target.name = Utils.findRequiredViewAsType(source, R.id.item_video_name, "field 'name'", TextView.class);
    target.imgGou = Utils.findRequiredViewAsType(source, R.id.imgGou, "field 'imgGou'", ImageView.class);
    target.iv_cache_pic = Utils.findRequiredViewAsType(source, R.id.iv_cache_pic, "field 'iv_cache_pic'", RoundedImageView.class);
    target.imgPlay = Utils.findRequiredView(source, R.id.imgPlay, "field 'imgPlay'");
    target.layOff = Utils.findRequiredView(source, R.id.layOff, "field 'layOff'");
    target.laySleep = Utils.findRequiredView(source, R.id.laySleep, "field 'laySleep'");
    target.layClose = Utils.findRequiredView(source, R.id.layClose, "field 'layClose'");
    target.rl_flow_recharge = Utils.findRequiredView(source, R.id.rl_flow_recharge, "field 'rl_flow_recharge'");
    target.rl_cloud_info = Utils.findRequiredView(source, R.id.rl_cloud_info, "field 'rl_cloud_info'");
    target.ll_sd_info = Utils.findRequiredView(source, R.id.ll_sd_info, "field 'll_sd_info'");
    target.rl_setting = Utils.findRequiredView(source, R.id.rl_setting, "field 'rl_setting'");
    target.iv_battery = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'iv_battery'", ImageView.class);
    target.ll_battery = Utils.findRequiredViewAsType(source, R.id.ll_battery, "field 'll_battery'", LinearLayout.class);
    target.tv_battery = Utils.findRequiredViewAsType(source, R.id.tv_battery, "field 'tv_battery'", TextView.class);
    target.view_shared = Utils.findRequiredViewAsType(source, R.id.view_shared, "field 'view_shared'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The holder is copied to a local and the field is cleared before the views are released. A
    // second call therefore finds null and throws rather than silently doing nothing.
    DeviceListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing each view reference lets the item's views be collected independently of the holder
    // object.
    target.view_item = null;
    target.name = null;
    target.imgGou = null;
    target.iv_cache_pic = null;
    target.imgPlay = null;
    target.layOff = null;
    target.laySleep = null;
    target.layClose = null;
    target.rl_flow_recharge = null;
    target.rl_cloud_info = null;
    target.ll_sd_info = null;
    target.rl_setting = null;
    target.iv_battery = null;
    target.ll_battery = null;
    target.tv_battery = null;
    target.view_shared = null;
  }
}
