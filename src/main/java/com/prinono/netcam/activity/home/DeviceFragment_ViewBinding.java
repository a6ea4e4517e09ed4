/*
 * Binds DeviceFragment's view fields to the views with matching ids inside the given root, and
 * nulls them all again on unbind. The constructor fills fifteen fields: the add button, the empty
 * and add layouts, the banner, the device list with its refresh layout, and the text view plus the
 * group of ap_ views. Each lookup is required, so a layout missing any of these ids fails during
 * binding. unbind can run only once, because it drops its reference to the fragment before
 * clearing the fields.
 */
package com.prinono.netcam.activity.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
    this.target = target;

    // Fields assigned through findRequiredView are typed only as View; the others are checked
    // against the named class.
    target.btn_add_device = Utils.findRequiredView(source, R.id.btn_add_device, "field 'btn_add_device'");
    target.layNoDevs = Utils.findRequiredView(source, R.id.layNoDevs, "field 'layNoDevs'");
    target.layAdd = Utils.findRequiredView(source, R.id.layAdd, "field 'layAdd'");
    target.layBanner = Utils.findRequiredViewAsType(source, R.id.layBanner, "field 'layBanner'", FrameLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.video_list, "field 'mListView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.notify_text, "field 'mInfoView'", TextView.class);
    // The ap_ views form one block: its frame, name, play and picture images, battery group with
    // icon and text, and a status text.
    target.lay_ap_device = Utils.findRequiredViewAsType(source, R.id.lay_ap_device, "field 'lay_ap_device'", FrameLayout.class);
    target.ap_tv_name = Utils.findRequiredViewAsType(source, R.id.ap_tv_name, "field 'ap_tv_name'", TextView.class);
    target.ap_img_play = Utils.findRequiredViewAsType(source, R.id.ap_img_play, "field 'ap_img_play'", ImageView.class);
    target.ap_img_pic = Utils.findRequiredViewAsType(source, R.id.ap_img_pic, "field 'ap_img_pic'", ImageView.class);
    target.ap_ll_battery = Utils.findRequiredView(source, R.id.ap_ll_battery, "field 'ap_ll_battery'");
    target.ap_iv_battery = Utils.findRequiredViewAsType(source, R.id.ap_iv_battery, "field 'ap_iv_battery'", ImageView.class);
    target.ap_tv_battery = Utils.findRequiredViewAsType(source, R.id.ap_tv_battery, "field 'ap_tv_battery'", TextView.class);
    target.ap_tv_status = Utils.findRequiredViewAsType(source, R.id.ap_tv_status, "field 'ap_tv_status'", TextView.class);
  }

  /**
   * Every field set in the constructor is nulled here, so the fragment keeps no view references
   * after unbinding.
   */
  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // Throws on a second call, since the target reference is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_add_device = null;
    target.layNoDevs = null;
    target.layAdd = null;
    target.layBanner = null;
    target.mListView = null;
    target.mRefreshLayout = null;
    target.mInfoView = null;
    target.lay_ap_device = null;
    target.ap_tv_name = null;
    target.ap_img_play = null;
    target.ap_img_pic = null;
    target.ap_ll_battery = null;
    target.ap_iv_battery = null;
    target.ap_tv_battery = null;
    target.ap_tv_status = null;
  }
}
