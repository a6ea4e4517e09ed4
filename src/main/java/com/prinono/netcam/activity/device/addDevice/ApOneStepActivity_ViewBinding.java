/*
 * Looks up ApOneStepActivity's views by id and assigns them to its fields, and sends btn_try_again
 * taps to its click method. unbind clears all of it.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class ApOneStepActivity_ViewBinding implements Unbinder {
  private ApOneStepActivity target;

  private View btnTryAgain;

  public ApOneStepActivity_ViewBinding(ApOneStepActivity activity) {
    // Uses the window's decor view as the search root, so the content layout must already be
    // inflated.
    this(activity, activity.getWindow().getDecorView());
  }

  public ApOneStepActivity_ViewBinding(final ApOneStepActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.rl_add_device_fail = Utils.findRequiredView(source, R.id.rl_add_device_fail, "field 'rl_add_device_fail'");
    target.rl_add_device = Utils.findRequiredView(source, R.id.rl_add_device, "field 'rl_add_device'");
    target.tv_device_fail_reason = Utils.findRequiredViewAsType(source, R.id.tv_device_fail_reason, "field 'tv_device_fail_reason'", TextView.class);
    target.iv_anim = Utils.findRequiredViewAsType(source, R.id.iv_anim, "field 'iv_anim'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_try_again, "method 'click'");
    btnTryAgain = view;
    // The debouncing listener passes on only the first of several rapid taps, so one retry press
    // leads to one bandle call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ApOneStepActivity target = this.target;
    // Clears the target first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.rl_add_device_fail = null;
    target.rl_add_device = null;
    target.tv_device_fail_reason = null;
    target.iv_anim = null;

    btnTryAgain.setOnClickListener(null);
    btnTryAgain = null;
  }
}
