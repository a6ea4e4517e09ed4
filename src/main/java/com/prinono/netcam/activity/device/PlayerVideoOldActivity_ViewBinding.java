/*
 * Binds the older player screen's layout views to fields of PlayerVideoOldActivity and attaches
 * six click handlers, then reverses both on unbind. The constructor resolves each id in the given
 * root and fails fast on a missing or mistyped view. It keeps each view that gets a listener in a
 * holder field, which unbind uses to detach the listener after clearing the activity's fields.
 * unbind may be called once.
 */
package com.prinono.netcam.activity.device;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.view.RockerControllerView;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.ys.module.titlebar.TitleBar;

public class PlayerVideoOldActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; null after unbind, which is how a repeated unbind is detected.
   */
  private PlayerVideoOldActivity target;

  /**
   * Each of the six View fields holds one view that has a click listener, so unbind can remove it
   * without going through the activity.
   */
  private View zoomScreenView;

  private View landRockerMenuView;

  private View landSetView;

  private View landBackView;

  private View rockerPanelCloseView;

  private View horizontalRockerPanelCloseView;

  /**
   * Uses the window decor view as the search root, so call this only after the activity's content
   * view is set.
   */
  public PlayerVideoOldActivity_ViewBinding(PlayerVideoOldActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because every anonymous listener below captures it. Required lookups throw
   * IllegalStateException naming the quoted field or method when the id is absent or, for AsType
   * and castView, when the class does not match.
   */
  public PlayerVideoOldActivity_ViewBinding(final PlayerVideoOldActivity target, View source) {
    this.target = target;

    View view;
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.ll_reset = Utils.findRequiredViewAsType(source, R.id.ll_reset, "field 'll_reset'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", VideoContainer.class);
    target.ctrl_container = Utils.findRequiredView(source, R.id.ctrl_container, "field 'ctrl_container'");
    target.tb_horizontal_voice = Utils.findRequiredViewAsType(source, R.id.tb_horizontal_voice, "field 'tb_horizontal_voice'", ImageButton.class);
    target.tb_horizontal_mic = Utils.findRequiredViewAsType(source, R.id.tb_horizontal_mic, "field 'tb_horizontal_mic'", ImageButton.class);
    // One view serves as both a field and a click target, so the lookup and cast are separate
    // steps and the message names both.
    view = Utils.findRequiredView(source, R.id.iv_zoom, "field 'zoomScreen' and method 'onZoomScreen'");
    target.zoomScreen = Utils.castView(view, R.id.iv_zoom, "field 'zoomScreen'", ImageView.class);
    zoomScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through; most of the other handlers here take no argument.
        target.onZoomScreen(p0);
      }
    });
    target.hsaveSnapShot = Utils.findRequiredViewAsType(source, R.id.ico_land_shot, "field 'hsaveSnapShot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ico_land_remote_rocker, "field 'mLandRockerMenu' and method 'showLandRockerControllerView'");
    target.mLandRockerMenu = Utils.castView(view, R.id.ico_land_remote_rocker, "field 'mLandRockerMenu'", ImageView.class);
    landRockerMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLandRockerControllerView();
      }
    });
    target.mHorizontalRockerPanel = Utils.findRequiredViewAsType(source, R.id.horizontal_rocker_panel, "field 'mHorizontalRockerPanel'", RelativeLayout.class);
    target.mLandRockerController = Utils.findRequiredViewAsType(source, R.id.rocker_controller_land, "field 'mLandRockerController'", RockerControllerView.class);
    target.mRockerController = Utils.findRequiredViewAsType(source, R.id.rocker_controller, "field 'mRockerController'", RockerControllerView.class);
    target.mRockerCover = Utils.findRequiredView(source, R.id.rocker_cover, "field 'mRockerCover'");
    target.ivRingHorizontal = Utils.findRequiredViewAsType(source, R.id.iv_ring_horizontal, "field 'ivRingHorizontal'", ImageView.class);
    target.mCameraZoomContainer = Utils.findRequiredViewAsType(source, R.id.camera_zoom_container, "field 'mCameraZoomContainer'", LinearLayout.class);
    target.mLandCameraZoomContainer = Utils.findRequiredViewAsType(source, R.id.land_zoom_container, "field 'mLandCameraZoomContainer'", LinearLayout.class);
    target.mLess = Utils.findRequiredViewAsType(source, R.id.less, "field 'mLess'", ImageView.class);
    target.mPlus = Utils.findRequiredViewAsType(source, R.id.plus, "field 'mPlus'", ImageView.class);
    target.mLandLess = Utils.findRequiredViewAsType(source, R.id.land_less, "field 'mLandLess'", ImageView.class);
    target.mLandPlus = Utils.findRequiredViewAsType(source, R.id.land_plus, "field 'mLandPlus'", ImageView.class);
    target.rl_ptz_contro = Utils.findRequiredView(source, R.id.rl_ptz_contro, "field 'rl_ptz_contro'");
    target.rlc_ptz = Utils.findRequiredViewAsType(source, R.id.rlc_ptz, "field 'rlc_ptz'", RecyclerView.class);
    target.tv_land_stream = Utils.findRequiredViewAsType(source, R.id.tv_land_stream, "field 'tv_land_stream'", TextView.class);
    // Listener-only binding: the activity has no field for this view, so the holder field is its
    // only reference.
    view = Utils.findRequiredView(source, R.id.ico_land_set, "method 'toSettings'");
    landSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.ico_land_back, "method 'onBack'");
    landBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onBack also receives the clicked view.
        target.onBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rocker_panel_close, "method 'onCloseRockerPanelClicked'");
    rockerPanelCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseRockerPanelClicked();
      }
    });
    // Binds the landscape panel close button; the portrait close button is bound just above with
    // its own handler.
    view = Utils.findRequiredView(source, R.id.horizontal_rocker_panel_close, "method 'onLandCloseRockerPanelClicked'");
    horizontalRockerPanelCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLandCloseRockerPanelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Local copy keeps the activity reachable after the field is nulled on the next lines.
    PlayerVideoOldActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the view fields lets the detached hierarchy be collected while the activity object
    // survives.
    target.ll_title = null;
    target.tb_title = null;
    target.root = null;
    target.ll_reset = null;
    target.container = null;
    target.ctrl_container = null;
    target.tb_horizontal_voice = null;
    target.tb_horizontal_mic = null;
    target.zoomScreen = null;
    target.hsaveSnapShot = null;
    target.mLandRockerMenu = null;
    target.mHorizontalRockerPanel = null;
    target.mLandRockerController = null;
    target.mRockerController = null;
    target.mRockerCover = null;
    target.ivRingHorizontal = null;
    target.mCameraZoomContainer = null;
    target.mLandCameraZoomContainer = null;
    target.mLess = null;
    target.mPlus = null;
    target.mLandLess = null;
    target.mLandPlus = null;
    target.rl_ptz_contro = null;
    target.rlc_ptz = null;
    target.tv_land_stream = null;

    // Each listener is removed before its holder is nulled; the listeners capture the activity, so
    // leaving them would keep the views referencing it.
    zoomScreenView.setOnClickListener(null);
    zoomScreenView = null;
    landRockerMenuView.setOnClickListener(null);
    landRockerMenuView = null;
    landSetView.setOnClickListener(null);
    landSetView = null;
    landBackView.setOnClickListener(null);
    landBackView = null;
    rockerPanelCloseView.setOnClickListener(null);
    rockerPanelCloseView = null;
    horizontalRockerPanelCloseView.setOnClickListener(null);
    horizontalRockerPanelCloseView = null;
  }
}
