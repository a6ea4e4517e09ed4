/*
 * Connects the manual CID screen to its activity. The title bar and the two text fields are looked
 * up by id and stored in the activity, and the start button gets a debounced listener that calls
 * target.click. unbind clears those fields, detaches the listener and throws if called twice.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class ManuallyCidAddActivity_ViewBinding implements Unbinder {
  private ManuallyCidAddActivity target;

  /**
   * The start button has no field in the activity, so unbind needs this reference to detach its
   * listener.
   */
  private View startViewRef;

  public ManuallyCidAddActivity_ViewBinding(ManuallyCidAddActivity target) {
    // Searches the whole window decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public ManuallyCidAddActivity_ViewBinding(final ManuallyCidAddActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.device_cid = Utils.findRequiredViewAsType(source, R.id.device_cid, "field 'device_cid'", EditText.class);
    target.device_name = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'device_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.start, "method 'click'");
    startViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    ManuallyCidAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.device_cid = null;
    target.device_name = null;

    startViewRef.setOnClickListener(null);
    startViewRef = null;
  }
}
