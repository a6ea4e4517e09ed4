/*
 * Binds BindDeviceActivity's tb_title field to the TitleBar with that id in the given root view,
 * which defaults to the activity's decor view. ButterKnife's findRequiredViewAsType throws if the
 * view is missing or is not a TitleBar.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class BindDeviceActivity_ViewBinding implements Unbinder {
    private BindDeviceActivity target;

    public BindDeviceActivity_ViewBinding(BindDeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BindDeviceActivity_ViewBinding(BindDeviceActivity target, View source) {
        this.target = target;

        target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    }

    @Override
    public void unbind() {
        BindDeviceActivity target = this.target;
        // unbind may run only once: the first call clears target, so a second call throws instead
        // of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tb_title = null;
    }
}
