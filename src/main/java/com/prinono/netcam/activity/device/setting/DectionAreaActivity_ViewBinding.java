/*
 * Wires DectionAreaActivity's title bar, switch and area row to the layout, and routes clicks on
 * the switch to onSwitch and on the area row to onLayArea. The click views are kept so that unbind
 * can detach their listeners after clearing the activity's fields.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class DectionAreaActivity_ViewBinding implements Unbinder {
  private DectionAreaActivity target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View ivSwClickView;

  private View layAreaClickView;

  public DectionAreaActivity_ViewBinding(DectionAreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DectionAreaActivity_ViewBinding(final DectionAreaActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_sw, "field 'iv_sw' and method 'onSwitch'");
    // castView checks the type of the view already found, so the same view serves as both the
    // field and the click source.
    target.iv_sw = Utils.castView(view, R.id.iv_sw, "field 'iv_sw'", ImageView.class);
    ivSwClickView = view;
    // Debouncing ignores taps that come right after an accepted one, so a quick double tap toggles
    // the switch and sends 1043 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.layArea, "field 'layArea' and method 'onLayArea'");
    target.layArea = Utils.castView(view, R.id.layArea, "field 'layArea'", LinearLayout.class);
    layAreaClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLayArea();
      }
    });
  }

  @Override
  public void unbind() {
    DectionAreaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.iv_sw = null;
    target.layArea = null;

    // Detaching the listeners stops the anonymous classes, which capture target, from calling into
    // the activity after unbinding.
    ivSwClickView.setOnClickListener(null);
    ivSwClickView = null;
    layAreaClickView.setOnClickListener(null);
    layAreaClickView = null;
  }
}
