/*
 * Binds HomeActivity's four tab views by resource id and clears them again. The one-argument
 * constructor searches the window's decor view. Each lookup throws if the view is missing or has
 * the wrong type. unbind drops the target and nulls the four fields.
 */
package com.prinono.netcam.activity.home;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;

public class HomeActivity_ViewBinding implements Unbinder{
    private HomeActivity target;

    public HomeActivity_ViewBinding(HomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        target.tabGroup = Utils.findRequiredViewAsType(source, R.id.tab_rg_menu, "field 'tabGroup'", RadioGroup.class);
        target.homeRb = Utils.findRequiredViewAsType(source, R.id.tab_rb_1, "field 'homeRb'", RadioButton.class);
        target.messageRb = Utils.findRequiredViewAsType(source, R.id.tab_rb_2, "field 'messageRb'", RadioButton.class);
        target.accountRb = Utils.findRequiredViewAsType(source, R.id.tab_rb_3, "field 'accountRb'", RadioButton.class);
    }

    @Override
    public void unbind() {
        HomeActivity target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabGroup = null;
        target.homeRb = null;
        target.messageRb = null;
        target.accountRb = null;
    }
}
