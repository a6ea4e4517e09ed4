/*
 * Binds the gunball settings screen's title bar and two icons into the activity's fields, and
 * sends clicks on the linkage and track icons to the activity's click method. The constructor
 * looks up each id under the given root view and fails if a required view is missing. unbind
 * undoes this by clearing the fields and detaching the listeners, and it may run only once per
 * binding.
 */
package com.prinono.netcam.activity.device.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

public class GunballSettingActivity_ViewBinding implements Unbinder {
  private GunballSettingActivity target;

  /**
   * Keeps the linkage icon so unbind can detach its click listener.
   */
  private View view7f090224;

  private View view7f090225;

  public GunballSettingActivity_ViewBinding(GunballSettingActivity target) {
    // When only the activity is given, its window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public GunballSettingActivity_ViewBinding(final GunballSettingActivity target, View source) {
    this.target = target;

    View view;
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    // One lookup serves two uses: the field and the click listener both take this view.
    view = Utils.findRequiredView(source, R.id.iv_gunball_linkage, "field 'iv_gunball_linkage' and method 'click'");
    target.iv_gunball_linkage = Utils.castView(view, R.id.iv_gunball_linkage, "field 'iv_gunball_linkage'", ImageView.class);
    view7f090224 = view;
    // The debouncing listener drops a click that arrives before the main thread has run again
    // after the previous one, so a fast double tap calls click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gunball_track, "field 'iv_gunball_track' and method 'click'");
    target.iv_gunball_track = Utils.castView(view, R.id.iv_gunball_track, "field 'iv_gunball_track'", ImageView.class);
    view7f090225 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GunballSettingActivity target = this.target;
    // A second call throws here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_title = null;
    target.iv_gunball_linkage = null;
    target.iv_gunball_track = null;

    // Removing the listeners drops their reference to the activity, so the views no longer keep it
    // reachable.
    view7f090224.setOnClickListener(null);
    view7f090224 = null;
    view7f090225.setOnClickListener(null);
    view7f090225 = null;
  }
}
