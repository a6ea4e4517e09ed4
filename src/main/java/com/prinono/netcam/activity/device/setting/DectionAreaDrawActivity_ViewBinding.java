/*
 * Binds DectionAreaDrawActivity's frame, picture, drag view and two buttons to the layout, and
 * routes Cancel clicks to onCancel and Save clicks to onSave. The constructor does all lookups and
 * listener setup; unbind clears the five fields, detaches both listeners and can run only once.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.view.DragScaleView;

public class DectionAreaDrawActivity_ViewBinding implements Unbinder {
  private DectionAreaDrawActivity target;

  private View tvCancelClickView;

  private View tvSaveClickView;

  /**
   * This form searches the activity's whole window, so the layout must already be set.
   */
  public DectionAreaDrawActivity_ViewBinding(DectionAreaDrawActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DectionAreaDrawActivity_ViewBinding(final DectionAreaDrawActivity target, View source) {
    this.target = target;

    target.layBg = Utils.findRequiredViewAsType(source, R.id.layBg, "field 'layBg'", FrameLayout.class);
    target.imgV = Utils.findRequiredViewAsType(source, R.id.imgV, "field 'imgV'", ImageView.class);
    // The type argument must match the layout; a dragView id bound to another view class throws
    // here, naming the field.
    target.dragView = Utils.findRequiredViewAsType(source, R.id.dragView, "field 'dragView'", DragScaleView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onSave'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    tvSaveClickView = view;
    // Debounced so that a quick double tap on Save sends the area once and finishes once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    DectionAreaDrawActivity target = this.target;
    // Throws on a second call, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layBg = null;
    target.imgV = null;
    target.dragView = null;
    target.tvCancel = null;
    target.tvSave = null;

    // Listeners are removed after the fields are cleared, using the click views held separately
    // for this step.
    tvCancelClickView.setOnClickListener(null);
    tvCancelClickView = null;
    tvSaveClickView.setOnClickListener(null);
    tvSaveClickView = null;
  }
}
