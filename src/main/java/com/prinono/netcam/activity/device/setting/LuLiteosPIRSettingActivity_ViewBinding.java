/*
 * Binds the PIR settings screen's title bar, enable icon and sensitivity row into the activity's
 * fields. Clicks on both the icon and the row go to the activity's single click method, which
 * tells them apart by view id. unbind clears the fields and detaches both listeners, and may run
 * only once.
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

public class LuLiteosPIRSettingActivity_ViewBinding implements Unbinder {
  private LuLiteosPIRSettingActivity target;

  /**
   * Keeps the sensitivity row so unbind can remove its listener.
   */
  private View view7f090753;

  /**
   * Keeps the enable icon so unbind can remove its listener.
   */
  private View view7f090232;

  public LuLiteosPIRSettingActivity_ViewBinding(LuLiteosPIRSettingActivity target) {
    // When only the activity is given, its window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosPIRSettingActivity_ViewBinding(final LuLiteosPIRSettingActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.iv_pir_enable, "field 'iv_pir_enable' and method 'click'");
    target.iv_pir_enable = Utils.castView(view, R.id.iv_pir_enable, "field 'iv_pir_enable'", ImageView.class);
    view7f090232 = view;
    // The debouncing listener lets a fast double tap call click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_pir_sensor, "field 'ly_pir_sensor' and method 'click'");
    // The row is cast to the layout class the activity field expects; a view of another type fails
    // here.
    target.ly_pir_sensor = Utils.castView(view, R.id.ly_pir_sensor, "field 'ly_pir_sensor'", YscocoItemRelativiLayout.class);
    view7f090753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuLiteosPIRSettingActivity target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.iv_pir_enable = null;
    target.ly_pir_sensor = null;

    // Detaching the listeners releases their captured reference to the activity.
    view7f090232.setOnClickListener(null);
    view7f090232 = null;
    view7f090753.setOnClickListener(null);
    view7f090753 = null;
  }
}
