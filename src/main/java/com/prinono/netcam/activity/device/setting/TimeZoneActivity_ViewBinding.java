/*
 * Connects TimeZoneActivity to its layout by placing the title bar and the time-zone RecyclerView
 * into its fields. unbind clears them again.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class TimeZoneActivity_ViewBinding implements Unbinder {
  private TimeZoneActivity target;

  public TimeZoneActivity_ViewBinding(TimeZoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TimeZoneActivity_ViewBinding(TimeZoneActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.timezone_lsit = Utils.findRequiredViewAsType(source, R.id.timezone_lsit, "field 'timezone_lsit'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TimeZoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of silently nulling the fields
    // again.
    this.target = null;

    target.tb_title = null;
    target.timezone_lsit = null;
  }
}
