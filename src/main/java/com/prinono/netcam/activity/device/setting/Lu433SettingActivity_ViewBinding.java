/*
 * Binds the RF433 settings screen's title bar, enable icon and state row into the activity, and
 * sends clicks on the enable icon to the activity's click method. unbind clears the three fields
 * and detaches the listener, and may run only once per binding.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.item.YscocoItemRelativiLayout;
import com.ys.module.titlebar.TitleBar;

public class Lu433SettingActivity_ViewBinding implements Unbinder {
  private Lu433SettingActivity target;

  /**
   * Keeps the enable icon so unbind can remove its listener.
   */
  private View view7f090239;

  public Lu433SettingActivity_ViewBinding(Lu433SettingActivity target) {
    // When only the activity is given, its window's decor view is the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public Lu433SettingActivity_ViewBinding(final Lu433SettingActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.iv_rf433_enable, "field 'iv_rf433_enable' and method 'click'");
    target.iv_rf433_enable = Utils.castView(view, R.id.iv_rf433_enable, "field 'iv_rf433_enable'", ImageView.class);
    view7f090239 = view;
    // The debouncing listener lets a fast double tap call click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The state row is bound as a field only, with no click handler.
    target.ly_rf433_state = Utils.findRequiredViewAsType(source, R.id.ly_rf433_state, "field 'ly_rf433_state'", YscocoItemRelativiLayout.class);
  }

  @Override
  public void unbind() {
    Lu433SettingActivity target = this.target;
    // A repeated unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.iv_rf433_enable = null;
    target.ly_rf433_state = null;

    // Clearing the listener drops its captured reference to the activity.
    view7f090239.setOnClickListener(null);
    view7f090239 = null;
  }
}
