/*
 * Connects GuideToSetWifiFragment to its inflated layout. The constructor looks up the required
 * views, stores them in the fragment's fields and attaches debounced click listeners that forward
 * to clickedAddHelp and sure. It keeps both clickable views so unbind can detach their listeners.
 * unbind clears the target first, so a second call throws IllegalStateException.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;

public class GuideToSetWifiFragment_ViewBinding implements Unbinder {
  private GuideToSetWifiFragment target;

  private View view7f090064;

  private View view7f0900bb;

  public GuideToSetWifiFragment_ViewBinding(final GuideToSetWifiFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, so a layout
    // mismatch fails at bind time rather than later.
    target.ivWifiStyle = Utils.findRequiredViewAsType(source, R.id.iv_guide_wifi_style, "field 'ivWifiStyle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.add_help, "field 'mAddHelp' and method 'clickedAddHelp'");
    target.mAddHelp = Utils.castView(view, R.id.add_help, "field 'mAddHelp'", ImageView.class);
    view7f090064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedAddHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sure, "method 'sure'");
    view7f0900bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GuideToSetWifiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWifiStyle = null;
    target.mAddHelp = null;

    view7f090064.setOnClickListener(null);
    view7f090064 = null;
    view7f0900bb.setOnClickListener(null);
    view7f0900bb = null;
  }
}
