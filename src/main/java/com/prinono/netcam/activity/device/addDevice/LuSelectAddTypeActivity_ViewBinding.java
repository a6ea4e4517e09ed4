/*
 * Wires the add-type selection screen to its activity. The constructor looks up the title bar and
 * six LuNetConfigTypeView option views by id and stores them in the activity's fields. Each option
 * gets a debounced click listener that forwards to target.click, and the confirm button forwards
 * to target.confirmBtnAction. Each clickable view is also kept in a private field, so unbind can
 * later clear the activity's fields and detach every listener; unbind may run only once.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.view.LuNetConfigTypeView;
import com.ys.module.titlebar.TitleBar;

public class LuSelectAddTypeActivity_ViewBinding implements Unbinder {
  private LuSelectAddTypeActivity target;

  /**
   * Kept only so unbind can remove the listeners; the activity holds its own references in its
   * fields.
   */
  private View qrcodeViewRef;
  private View apViewRef;
  private View manuleViewRef;
  private View manuleQrcodeViewRef;
  private View apConnectViewRef;
  private View bluetoothViewRef;

  /**
   * The confirm button has no field in the activity, so this reference is the only one that lets
   * unbind detach its listener.
   */
  private View confirmBtnRef;

  public LuSelectAddTypeActivity_ViewBinding(LuSelectAddTypeActivity target) {
    // Uses the window's decor view as the root, so every id must be found somewhere in the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  public LuSelectAddTypeActivity_ViewBinding(final LuSelectAddTypeActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    // Each of the six options calls the same target.click with the clicked view, so click must
    // tell them apart by that view or its id; findRequiredView throws if the id is not in the
    // tree.
    view = Utils.findRequiredView(source, R.id.add_qrcode_view, "field 'add_qrcode_view' and method 'click'");
    target.add_qrcode_view = Utils.castView(view, R.id.add_qrcode_view, "field 'add_qrcode_view'", LuNetConfigTypeView.class);
    qrcodeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_ap_view, "field 'add_ap_view' and method 'click'");
    target.add_ap_view = Utils.castView(view, R.id.add_ap_view, "field 'add_ap_view'", LuNetConfigTypeView.class);
    apViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_manule_view, "field 'add_manule_view' and method 'click'");
    target.add_manule_view = Utils.castView(view, R.id.add_manule_view, "field 'add_manule_view'", LuNetConfigTypeView.class);
    manuleViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_manule_qrcode_view, "field 'add_manule_qrcode_view' and method 'click'");
    target.add_manule_qrcode_view = Utils.castView(view, R.id.add_manule_qrcode_view, "field 'add_manule_qrcode_view'", LuNetConfigTypeView.class);
    manuleQrcodeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_ap_connect_view, "field 'add_ap_connect_view' and method 'click'");
    target.add_ap_connect_view = Utils.castView(view, R.id.add_ap_connect_view, "field 'add_ap_connect_view'", LuNetConfigTypeView.class);
    apConnectViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_bluetooth_view, "field 'add_bluetooth_view' and method 'click'");
    target.add_bluetooth_view = Utils.castView(view, R.id.add_bluetooth_view, "field 'add_bluetooth_view'", LuNetConfigTypeView.class);
    bluetoothViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmBtnAction'");
    confirmBtnRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmBtnAction(v);
      }
    });
  }

  @Override
  public void unbind() {
    LuSelectAddTypeActivity target = this.target;
    // A second unbind throws rather than passing silently, since target is nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the views, so activity code that
    // reads them after unbind gets null.
    target.tb_title = null;
    target.add_qrcode_view = null;
    target.add_ap_view = null;
    target.add_manule_view = null;
    target.add_manule_qrcode_view = null;
    target.add_ap_connect_view = null;
    target.add_bluetooth_view = null;

    // Each listener holds the activity, so detaching it here stops a click on a surviving view
    // from reaching an unbound activity.
    qrcodeViewRef.setOnClickListener(null);
    qrcodeViewRef = null;
    apViewRef.setOnClickListener(null);
    apViewRef = null;
    manuleViewRef.setOnClickListener(null);
    manuleViewRef = null;
    manuleQrcodeViewRef.setOnClickListener(null);
    manuleQrcodeViewRef = null;
    apConnectViewRef.setOnClickListener(null);
    apConnectViewRef = null;
    bluetoothViewRef.setOnClickListener(null);
    bluetoothViewRef = null;
    confirmBtnRef.setOnClickListener(null);
    confirmBtnRef = null;
  }
}
