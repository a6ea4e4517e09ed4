/*
 * Binds PlayApActivity's title bar and video container. The one-argument constructor searches the
 * activity's decor view, and the two-argument one searches any given root. Both throw if a view is
 * missing or has the wrong type. unbind nulls the two fields and throws IllegalStateException on a
 * second call.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.ys.module.titlebar.TitleBar;

public class PlayApActivity_ViewBinding implements Unbinder {
  private PlayApActivity target;

  public PlayApActivity_ViewBinding(PlayApActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayApActivity_ViewBinding(PlayApActivity target, View source) {
    this.target = target;

    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", VideoContainer.class);
  }

  @Override
  public void unbind() {
    PlayApActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.container = null;
  }
}
