/*
 * Connects the device settings screen's layout to a DeviceSettingActivity. The constructor looks
 * up each required view by resource id and stores it in the matching activity field. For twenty of
 * those views it also installs a click listener that forwards to one activity method. Those
 * clickable views are also kept in this object's own fields, because unbind still needs them after
 * the activity's fields have been cleared. unbind is the one teardown step and may run only once:
 * it nulls every activity field the constructor set, then detaches each listener, so neither side
 * keeps references to the other.
 */
package com.prinono.netcam.activity.device;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.titlebar.TitleBar;

/**
 * The target is held only between construction and unbind; a null target marks the binding as
 * cleared.
 */
public class DeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value here is how a second unbind
   * call is detected.
   */
  private DeviceSettingActivity target;

  /**
   * Each of these twenty fields keeps a view that received a click listener, so unbind can call
   * setOnClickListener(null) on it; views bound without a handler are not recorded here.
   */
  private View lyAliasView;
  private View lyDevInfoView;
  private View lyBatteryView;
  private View lyWifiView;
  private View lySafeView;
  private View lyAutoRecordView;
  private View lyCloudView;
  private View lySDCardView;
  private View lyDirectionView;
  private View lyTimezoneView;
  private View lyInfraredView;
  private View shakingSpeedView;
  private View lyGunballSettingView;
  private View lyLiteosPirSettingView;
  private View ly433SettingView;
  private View lyDetectionView;
  private View ivLedView;
  private View ivPowerView;
  private View rebootDeviceView;
  private View deleteDeviceView;

  /**
   * Binds against the activity's window decor view, so every id is searched through the whole
   * window hierarchy; the content view must already be set or the required lookups find nothing
   * and throw.
   */
  public DeviceSettingActivity_ViewBinding(DeviceSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of the wrong class makes the Utils helpers throw, with the quoted field
   * and method description in the message, so the layout must contain every id below. Lookups run
   * in this fixed order, and a failure partway leaves the earlier fields and listeners in place.
   */
  public DeviceSettingActivity_ViewBinding(final DeviceSettingActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    View view;
    // Each clickable view follows the same steps: find the view once, cast it into the activity
    // field, remember the raw view for unbind, then attach the listener.
    view = Utils.findRequiredView(source, R.id.ly_alias, "field 'lyAlias' and method 'modifyAlias'");
    target.lyAlias = Utils.castView(view, R.id.ly_alias, "field 'lyAlias'", YscocoItemRelativiLayout.class);
    lyAliasView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs modifyAlias
    // once; each handler here only forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyAlias();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_devinfo, "field 'lyDevInfo' and method 'devInfo'");
    target.lyDevInfo = Utils.castView(view, R.id.ly_devinfo, "field 'lyDevInfo'", YscocoItemRelativiLayout.class);
    lyDevInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_battery, "field 'ly_battery' and method 'showBatteryInfo'");
    target.ly_battery = Utils.castView(view, R.id.ly_battery, "field 'ly_battery'", YscocoItemRelativiLayout.class);
    lyBatteryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBatteryInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_wifi, "field 'lyWifi' and method 'devWifi'");
    target.lyWifi = Utils.castView(view, R.id.ly_wifi, "field 'lyWifi'", YscocoItemRelativiLayout.class);
    lyWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devWifi();
      }
    });
    // lyMobile and lyWired are bound as fields only: no listener is attached and nothing is saved
    // for unbind.
    target.lyMobile = Utils.findRequiredViewAsType(source, R.id.ly_mobile, "field 'lyMobile'", YscocoItemRelativiLayout.class);
    target.lyWired = Utils.findRequiredViewAsType(source, R.id.ly_wired, "field 'lyWired'", YscocoItemRelativiLayout.class);
    view = Utils.findRequiredView(source, R.id.ly_safe, "field 'ly_safe' and method 'safeBtnAction'");
    target.ly_safe = Utils.castView(view, R.id.ly_safe, "field 'ly_safe'", YscocoItemRelativiLayout.class);
    lySafeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.safeBtnAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_auto_record, "field 'lyAutoRecord' and method 'modifyRecordType'");
    target.lyAutoRecord = Utils.castView(view, R.id.ly_auto_record, "field 'lyAutoRecord'", YscocoItemRelativiLayout.class);
    lyAutoRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyRecordType();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_cloud, "field 'lyCloud' and method 'openCloudService'");
    target.lyCloud = Utils.castView(view, R.id.ly_cloud, "field 'lyCloud'", YscocoItemRelativiLayout.class);
    lyCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCloudService();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_sdcard, "field 'lySDCard' and method 'openSdcardInfo'");
    target.lySDCard = Utils.castView(view, R.id.ly_sdcard, "field 'lySDCard'", YscocoItemRelativiLayout.class);
    lySDCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSdcardInfo();
      }
    });
    // sdcardTip is a plain TextView with no click handler.
    target.sdcardTip = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_tip, "field 'sdcardTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ly_direction, "field 'lyDirection' and method 'modifyDirection'");
    target.lyDirection = Utils.castView(view, R.id.ly_direction, "field 'lyDirection'", YscocoItemRelativiLayout.class);
    lyDirectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyDirection();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_timezone, "field 'lyTimezone' and method 'modifyTimezone'");
    target.lyTimezone = Utils.castView(view, R.id.ly_timezone, "field 'lyTimezone'", YscocoItemRelativiLayout.class);
    lyTimezoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyTimezone();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_infrared, "field 'lyInfrared' and method 'changeInfraredType'");
    target.lyInfrared = Utils.castView(view, R.id.ly_infrared, "field 'lyInfrared'", YscocoItemRelativiLayout.class);
    lyInfraredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeInfraredType();
      }
    });
    view = Utils.findRequiredView(source, R.id.shaking_speed, "field 'shakingSpeed' and method 'modifyShakingSpeed'");
    target.shakingSpeed = Utils.castView(view, R.id.shaking_speed, "field 'shakingSpeed'", YscocoItemRelativiLayout.class);
    shakingSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyShakingSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_gunball_setting, "field 'ly_gunball_setting' and method 'gunballSetting'");
    target.ly_gunball_setting = Utils.castView(view, R.id.ly_gunball_setting, "field 'ly_gunball_setting'", YscocoItemRelativiLayout.class);
    lyGunballSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gunballSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_liteos_pir_setting, "field 'ly_liteos_pir_setting' and method 'liteosPIRSetting'");
    target.ly_liteos_pir_setting = Utils.castView(view, R.id.ly_liteos_pir_setting, "field 'ly_liteos_pir_setting'", YscocoItemRelativiLayout.class);
    lyLiteosPirSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.liteosPIRSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_433_setting, "field 'ly_433_setting' and method 'rf433Setting'");
    target.ly_433_setting = Utils.castView(view, R.id.ly_433_setting, "field 'ly_433_setting'", YscocoItemRelativiLayout.class);
    ly433SettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rf433Setting();
      }
    });
    // ly_led_setting has no handler of its own; the clickable LED control is the iv_led ImageView
    // bound below, which calls ledSetting.
    target.ly_led_setting = Utils.findRequiredViewAsType(source, R.id.ly_led_setting, "field 'ly_led_setting'", YscocoItemRelativiLayout.class);
    view = Utils.findRequiredView(source, R.id.ly_detection, "field 'ly_detection' and method 'detectAreaSetting'");
    target.ly_detection = Utils.castView(view, R.id.ly_detection, "field 'ly_detection'", YscocoItemRelativiLayout.class);
    lyDetectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.detectAreaSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_led, "field 'iv_led' and method 'ledSetting'");
    target.iv_led = Utils.castView(view, R.id.iv_led, "field 'iv_led'", ImageView.class);
    ivLedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledSetting();
      }
    });
    // The power row is split the same way as the LED row: ly_power_setting is field-only and the
    // iv_power image carries the powerSetting click.
    target.ly_power_setting = Utils.findRequiredViewAsType(source, R.id.ly_power_setting, "field 'ly_power_setting'", YscocoItemRelativiLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_power, "field 'iv_power' and method 'powerSetting'");
    target.iv_power = Utils.castView(view, R.id.iv_power, "field 'iv_power'", ImageView.class);
    ivPowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.powerSetting();
      }
    });
    // The two Button views end the clickable set; reboot and delDevice go through the same
    // debouncing listener as the rows.
    view = Utils.findRequiredView(source, R.id.reboot_device, "field 'reboot_device' and method 'reboot'");
    target.reboot_device = Utils.castView(view, R.id.reboot_device, "field 'reboot_device'", Button.class);
    rebootDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reboot();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_device, "field 'delete_device' and method 'delDevice'");
    target.delete_device = Utils.castView(view, R.id.delete_device, "field 'delete_device'", Button.class);
    deleteDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delDevice();
      }
    });
    // ly_battery_info is bound last and gets no listener, unlike ly_battery above, whose click
    // calls showBatteryInfo.
    target.ly_battery_info = Utils.findRequiredViewAsType(source, R.id.ly_battery_info, "field 'ly_battery_info'", YscocoItemRelativiLayout.class);
  }

  @Override
  public void unbind() {
    // Read into a local before the field is cleared, so the nulling below still has the activity
    // to write to.
    DeviceSettingActivity target = this.target;
    // A second unbind finds the target already null and throws IllegalStateException instead of
    // clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else marks this binding as spent even if a later step
    // throws.
    this.target = null;

    // All twenty-seven activity fields set in the constructor are nulled, including those without
    // listeners.
    target.tb_title = null;
    target.lyAlias = null;
    target.lyDevInfo = null;
    target.ly_battery = null;
    target.lyWifi = null;
    target.lyMobile = null;
    target.lyWired = null;
    target.ly_safe = null;
    target.lyAutoRecord = null;
    target.lyCloud = null;
    target.lySDCard = null;
    target.sdcardTip = null;
    target.lyDirection = null;
    target.lyTimezone = null;
    target.lyInfrared = null;
    target.shakingSpeed = null;
    target.ly_gunball_setting = null;
    target.ly_liteos_pir_setting = null;
    target.ly_433_setting = null;
    target.ly_led_setting = null;
    target.ly_detection = null;
    target.iv_led = null;
    target.ly_power_setting = null;
    target.iv_power = null;
    target.reboot_device = null;
    target.delete_device = null;
    target.ly_battery_info = null;

    // Listeners are removed because each anonymous listener holds the activity; nulling the saved
    // view fields afterwards releases this binding's own hold on the views.
    lyAliasView.setOnClickListener(null);
    lyAliasView = null;
    lyDevInfoView.setOnClickListener(null);
    lyDevInfoView = null;
    lyBatteryView.setOnClickListener(null);
    lyBatteryView = null;
    lyWifiView.setOnClickListener(null);
    lyWifiView = null;
    lySafeView.setOnClickListener(null);
    lySafeView = null;
    lyAutoRecordView.setOnClickListener(null);
    lyAutoRecordView = null;
    lyCloudView.setOnClickListener(null);
    lyCloudView = null;
    lySDCardView.setOnClickListener(null);
    lySDCardView = null;
    lyDirectionView.setOnClickListener(null);
    lyDirectionView = null;
    lyTimezoneView.setOnClickListener(null);
    lyTimezoneView = null;
    lyInfraredView.setOnClickListener(null);
    lyInfraredView = null;
    shakingSpeedView.setOnClickListener(null);
    shakingSpeedView = null;
    lyGunballSettingView.setOnClickListener(null);
    lyGunballSettingView = null;
    lyLiteosPirSettingView.setOnClickListener(null);
    lyLiteosPirSettingView = null;
    ly433SettingView.setOnClickListener(null);
    ly433SettingView = null;
    lyDetectionView.setOnClickListener(null);
    lyDetectionView = null;
    ivLedView.setOnClickListener(null);
    ivLedView = null;
    ivPowerView.setOnClickListener(null);
    ivPowerView = null;
    rebootDeviceView.setOnClickListener(null);
    rebootDeviceView = null;
    deleteDeviceView.setOnClickListener(null);
    deleteDeviceView = null;
  }
}
