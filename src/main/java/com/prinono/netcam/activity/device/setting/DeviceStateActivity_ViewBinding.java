/*
 * Connects DeviceStateActivity's annotated view fields to the inflated layout and clears them
 * again, following the Butter Knife Unbinder contract. The constructor looks up each view by id
 * and casts it to its field type, and unbind nulls that same set of fields.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.titlebar.TitleBar;

public class DeviceStateActivity_ViewBinding implements Unbinder {
  private DeviceStateActivity target;

  /**
   * Binds against the window's decor view, so it must run after the activity's layout has been
   * set.
   */
  public DeviceStateActivity_ViewBinding(DeviceStateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceStateActivity_ViewBinding(DeviceStateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type; the quoted field name appears in that error.
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.ilName = Utils.findRequiredViewAsType(source, R.id.item_info_name, "field 'ilName'", YscocoItemRelativiLayout.class);
    target.ilModel = Utils.findRequiredViewAsType(source, R.id.item_info_model, "field 'ilModel'", YscocoItemRelativiLayout.class);
    target.ilSn = Utils.findRequiredViewAsType(source, R.id.item_info_sn, "field 'ilSn'", YscocoItemRelativiLayout.class);
    target.ilMac = Utils.findRequiredViewAsType(source, R.id.item_info_mac, "field 'ilMac'", YscocoItemRelativiLayout.class);
    target.ilSysVersion = Utils.findRequiredViewAsType(source, R.id.item_info_sys_version, "field 'ilSysVersion'", YscocoItemRelativiLayout.class);
    target.ilVersion = Utils.findRequiredViewAsType(source, R.id.item_info_version, "field 'ilVersion'", YscocoItemRelativiLayout.class);
    target.ilWifi = Utils.findRequiredViewAsType(source, R.id.item_info_wifi, "field 'ilWifi'", YscocoItemRelativiLayout.class);
    target.ilMobile = Utils.findRequiredViewAsType(source, R.id.item_info_mobile, "field 'ilMobile'", YscocoItemRelativiLayout.class);
    target.ilWired = Utils.findRequiredViewAsType(source, R.id.item_info_wired, "field 'ilWired'", YscocoItemRelativiLayout.class);
    target.ilSdcard = Utils.findRequiredViewAsType(source, R.id.item_info_sdcard, "field 'ilSdcard'", YscocoItemRelativiLayout.class);
    target.ilFirmwareUpgrade = Utils.findRequiredViewAsType(source, R.id.item_info_firmware_upgrade, "field 'ilFirmwareUpgrade'", YscocoItemRelativiLayout.class);
    target.pb_volumw = Utils.findRequiredViewAsType(source, R.id.pb_volumw, "field 'pb_volumw'", SeekBar.class);
    target.card_volume = Utils.findRequiredViewAsType(source, R.id.card_volume, "field 'card_volume'", CardView.class);
    target.ly_wifi_signal = Utils.findRequiredViewAsType(source, R.id.ly_wifi_signal, "field 'ly_wifi_signal'", YscocoItemRelativiLayout.class);
  }

  /**
   * Can succeed only once. It clears target first, so a second call fails the check below and
   * throws IllegalStateException.
   */
  @Override
  public void unbind() {
    DeviceStateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound in the constructor is reset here, so a newly bound view needs an entry in
    // both places.
    target.tb_title = null;
    target.ilName = null;
    target.ilModel = null;
    target.ilSn = null;
    target.ilMac = null;
    target.ilSysVersion = null;
    target.ilVersion = null;
    target.ilWifi = null;
    target.ilMobile = null;
    target.ilWired = null;
    target.ilSdcard = null;
    target.ilFirmwareUpgrade = null;
    target.pb_volumw = null;
    target.card_volume = null;
    target.ly_wifi_signal = null;
  }
}
