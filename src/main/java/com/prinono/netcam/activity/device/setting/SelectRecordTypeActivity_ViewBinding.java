/*
 * Connects SelectRecordTypeActivity to its layout. The constructor puts the title bar into
 * tb_title and makes taps on layout1, layout2 and layout3 all call the activity's click with the
 * tapped view. It keeps those three views so that unbind can later detach their listeners.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class SelectRecordTypeActivity_ViewBinding implements Unbinder {
  private SelectRecordTypeActivity target;

  private View view2131297445;

  private View view2131297447;

  private View view2131297446;

  public SelectRecordTypeActivity_ViewBinding(SelectRecordTypeActivity target) {
    // Looks views up from the window's decor view, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SelectRecordTypeActivity_ViewBinding(final SelectRecordTypeActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.layout1, "method 'click'");
    view2131297445 = view;
    // The debouncing listener drops a tap that comes too soon after the last one, so a double tap
    // runs click once. Because all three layouts share click, it must tell them apart by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout2, "method 'click'");
    view2131297447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout3, "method 'click'");
    view2131297446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectRecordTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind throw rather than run again.
    this.target = null;

    target.tb_title = null;

    view2131297445.setOnClickListener(null);
    view2131297445 = null;
    view2131297447.setOnClickListener(null);
    view2131297447 = null;
    view2131297446.setOnClickListener(null);
    view2131297446 = null;
  }
}
