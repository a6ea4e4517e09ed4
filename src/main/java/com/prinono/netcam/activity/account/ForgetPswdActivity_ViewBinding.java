/*
 * Connects ForgetPswdActivity's @BindView fields to views found by id under a source view, and
 * clears them on unbind. The one-argument constructor uses the window's decor view as the source.
 * Each lookup uses ButterKnife's required-view helpers, so a missing id or a wrong widget type
 * fails while binding rather than later.
 */
package com.prinono.netcam.activity.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telberix.res.widget.EditDelText;
import com.prinono.netcam.R;

public class ForgetPswdActivity_ViewBinding implements Unbinder {
    /**
     * Kept until unbind; null marks the bindings as already cleared.
     */
    private ForgetPswdActivity target;

    public ForgetPswdActivity_ViewBinding(ForgetPswdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ForgetPswdActivity_ViewBinding(ForgetPswdActivity target, View source) {
        this.target = target;

        // Fields declared as concrete widget types use typed lookups; plain View fields below use
        // findRequiredView without a cast.
        target.editAcc = Utils.findRequiredViewAsType(source, R.id.editAcc, "field 'editAcc'", EditDelText.class);
        target.editCode = Utils.findRequiredViewAsType(source, R.id.editCode, "field 'editCode'", EditText.class);
        target.editPwd = Utils.findRequiredViewAsType(source, R.id.editPwd, "field 'editPwd'", EditDelText.class);
        target.imgPwdEye = Utils.findRequiredViewAsType(source, R.id.imgPwdEye, "field 'imgPwdEye'", ImageView.class);
        target.tvGetCode = Utils.findRequiredViewAsType(source, R.id.tvGetCode, "field 'tvGetCode'", TextView.class);
        target.btnSubmit = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit'");
        target.layCode = Utils.findRequiredView(source, R.id.layCode, "field 'layCode'");
        target.layPwd = Utils.findRequiredView(source, R.id.layPwd, "field 'layPwd'");
        target.layEmailResult = Utils.findRequiredView(source, R.id.layEmailResult, "field 'layEmailResult'");
        target.layEdit = Utils.findRequiredView(source, R.id.layEdit, "field 'layEdit'");
        target.tvEmailResult = Utils.findRequiredViewAsType(source, R.id.tvEmailResult, "field 'tvEmailResult'", TextView.class);
        target.btnEmailResult = Utils.findRequiredView(source, R.id.btnEmailResult, "field 'btnEmailResult'");
    }

    @Override
    public void unbind() {
        ForgetPswdActivity target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every bound field so the activity no longer holds its views after unbinding.
        target.editAcc = null;
        target.editCode = null;
        target.editPwd = null;
        target.imgPwdEye = null;
        target.tvGetCode = null;
        target.btnSubmit = null;
        target.layCode = null;
        target.layPwd = null;
        target.layEmailResult = null;
        target.layEdit = null;
        target.tvEmailResult = null;
        target.btnEmailResult = null;
    }
}
