/*
 * Connects BatteryActivity's annotated view fields to the views in its layout and clears them
 * again: the one-argument constructor searches the window's decor view, the two-argument one does
 * the lookups, and unbind nulls every field.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class BatteryActivity_ViewBinding implements Unbinder {
  private BatteryActivity target;

  public BatteryActivity_ViewBinding(BatteryActivity target) {
    // Uses the whole window as the search root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BatteryActivity_ViewBinding(BatteryActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
    target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tv4'", TextView.class);
    target.layCurrent = Utils.findRequiredView(source, R.id.layCurrent, "field 'layCurrent'");
    target.layVoltage = Utils.findRequiredView(source, R.id.layVoltage, "field 'layVoltage'");
  }

  @Override
  public void unbind() {
    BatteryActivity target = this.target;
    // A second unbind fails immediately, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.layCurrent = null;
    target.layVoltage = null;
  }
}
