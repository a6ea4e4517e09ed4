/*
 * Binds the player screen's layout views to fields of PlayerVideoActivity and attaches two click
 * handlers, then undoes both on unbind. The constructor finds every view by resource id in the
 * given root, casting it where a specific type is needed. It keeps the two views that get
 * listeners in its own fields so unbind can detach them later. unbind must run at most once, after
 * construction: it nulls the target first, clears every view field on the activity, and removes
 * both listeners.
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
import com.prinono.netcam.view.MotionDectionView;
import com.ys.module.titlebar.TitleBar;

public class PlayerVideoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. The constructor sets it and unbind sets it to null, so null means the
   * bindings were already cleared.
   */
  private PlayerVideoActivity target;

  /**
   * Kept only so unbind can remove the click listener from the landscape rocker menu icon; that
   * listener's anonymous class holds a reference to the activity.
   */
  private View landRockerMenuView;

  /**
   * Kept for the same reason as above, for the listener on the landscape rocker panel close
   * button.
   */
  private View horizontalRockerPanelCloseView;

  /**
   * Searches the activity's window decor view, so the content view must already be set; otherwise
   * the first required lookup throws.
   */
  public PlayerVideoActivity_ViewBinding(PlayerVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous click listeners capture it. Each lookup throws
   * IllegalStateException, with the quoted field in the message, if source lacks the id. The
   * AsType variants also throw if the view is not of the requested class, so a layout mismatch
   * fails here rather than later as a NullPointerException.
   */
  public PlayerVideoActivity_ViewBinding(final PlayerVideoActivity target, View source) {
    this.target = target;

    // Reused holder for each view that needs both a lookup and a listener.
    View view;
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.play_container = Utils.findRequiredViewAsType(source, R.id.play_container, "field 'play_container'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", VideoContainer.class);
    target.tv_hd = Utils.findRequiredViewAsType(source, R.id.tv_hd, "field 'tv_hd'", TextView.class);
    target.img_listen = Utils.findRequiredViewAsType(source, R.id.img_listen, "field 'img_listen'", ImageButton.class);
    target.img_full = Utils.findRequiredViewAsType(source, R.id.img_full, "field 'img_full'", ImageView.class);
    // Plain View lookups with no cast: these fields are declared with a generic view type, so any
    // view class in the layout is accepted.
    target.layBar1 = Utils.findRequiredView(source, R.id.layBar1, "field 'layBar1'");
    target.layTakePic = Utils.findRequiredView(source, R.id.layTakePic, "field 'layTakePic'");
    target.layRecord = Utils.findRequiredView(source, R.id.layRecord, "field 'layRecord'");
    target.layTalk = Utils.findRequiredView(source, R.id.layTalk, "field 'layTalk'");
    target.img_talk = Utils.findRequiredViewAsType(source, R.id.img_talk, "field 'img_talk'", ImageView.class);
    target.layPtz = Utils.findRequiredView(source, R.id.layPtz, "field 'layPtz'");
    target.layPower = Utils.findRequiredView(source, R.id.layPower, "field 'layPower'");
    target.ll_ctrl_layout = Utils.findRequiredView(source, R.id.ll_ctrl_layout, "field 'll_ctrl_layout'");
    // The id (lay_cloud_buy) differs from the field name; the message quotes the Java field, so an
    // error points to the field rather than the layout id.
    target.layCloudBuy = Utils.findRequiredView(source, R.id.lay_cloud_buy, "field 'layCloudBuy'");
    target.layBar2 = Utils.findRequiredView(source, R.id.layBar2, "field 'layBar2'");
    target.lay4G = Utils.findRequiredView(source, R.id.lay4G, "field 'lay4G'");
    target.layCloud = Utils.findRequiredView(source, R.id.layCloud, "field 'layCloud'");
    target.laySD = Utils.findRequiredView(source, R.id.laySD, "field 'laySD'");
    target.layShare = Utils.findRequiredView(source, R.id.layShare, "field 'layShare'");
    target.layBar3 = Utils.findRequiredView(source, R.id.layBar3, "field 'layBar3'");
    target.layPtzPackUp = Utils.findRequiredView(source, R.id.layPtzPackUp, "field 'layPtzPackUp'");
    target.layPtzAdd = Utils.findRequiredView(source, R.id.layPtzAdd, "field 'layPtzAdd'");
    target.layPtzSub = Utils.findRequiredView(source, R.id.layPtzSub, "field 'layPtzSub'");
    target.layPtzReset = Utils.findRequiredView(source, R.id.layPtzReset, "field 'layPtzReset'");
    target.layPtzCollect = Utils.findRequiredView(source, R.id.layPtzCollect, "field 'layPtzCollect'");
    target.layPtzLeft = Utils.findRequiredViewAsType(source, R.id.layPtzLeft, "field 'layPtzLeft'", ImageView.class);
    target.layPtzRight = Utils.findRequiredViewAsType(source, R.id.layPtzRight, "field 'layPtzRight'", ImageView.class);
    target.layPtzUp = Utils.findRequiredViewAsType(source, R.id.layPtzUp, "field 'layPtzUp'", ImageView.class);
    target.layPtzDown = Utils.findRequiredViewAsType(source, R.id.layPtzDown, "field 'layPtzDown'", ImageView.class);
    target.layPtzLeftLand = Utils.findRequiredViewAsType(source, R.id.layPtzLeftLand, "field 'layPtzLeftLand'", ImageView.class);
    target.layPtzRightLand = Utils.findRequiredViewAsType(source, R.id.layPtzRightLand, "field 'layPtzRightLand'", ImageView.class);
    target.layPtzUpLand = Utils.findRequiredViewAsType(source, R.id.layPtzUpLand, "field 'layPtzUpLand'", ImageView.class);
    target.layPtzDownLand = Utils.findRequiredViewAsType(source, R.id.layPtzDownLand, "field 'layPtzDownLand'", ImageView.class);
    target.layBar4 = Utils.findRequiredView(source, R.id.layBar4, "field 'layBar4'");
    target.layLocationBack = Utils.findRequiredView(source, R.id.layLocationBack, "field 'layLocationBack'");
    target.layLocationList = Utils.findRequiredViewAsType(source, R.id.layLocationList, "field 'layLocationList'", RecyclerView.class);
    target.layLocationAdd = Utils.findRequiredView(source, R.id.layLocationAdd, "field 'layLocationAdd'");
    target.ico_land_back = Utils.findRequiredViewAsType(source, R.id.ico_land_back, "field 'ico_land_back'", ImageView.class);
    target.ico_land_title = Utils.findRequiredViewAsType(source, R.id.ico_land_title, "field 'ico_land_title'", TextView.class);
    target.ico_land_takepic = Utils.findRequiredViewAsType(source, R.id.ico_land_takepic, "field 'ico_land_takepic'", ImageView.class);
    target.ico_land_talk = Utils.findRequiredViewAsType(source, R.id.ico_land_talk, "field 'ico_land_talk'", ImageView.class);
    target.ico_land_listen = Utils.findRequiredViewAsType(source, R.id.ico_land_listen, "field 'ico_land_listen'", ImageView.class);
    target.ico_land_record = Utils.findRequiredViewAsType(source, R.id.ico_land_record, "field 'ico_land_record'", ImageView.class);
    target.tv_land_hd = Utils.findRequiredViewAsType(source, R.id.tv_land_hd, "field 'tv_land_hd'", TextView.class);
    // The id and field name differ here too: iv_zoom binds zoomScreen, and on the next line
    // ico_land_shot binds hsaveSnapShot.
    target.zoomScreen = Utils.findRequiredViewAsType(source, R.id.iv_zoom, "field 'zoomScreen'", ImageView.class);
    target.hsaveSnapShot = Utils.findRequiredViewAsType(source, R.id.ico_land_shot, "field 'hsaveSnapShot'", ImageView.class);
    // Lookup and cast are split because this one view is both stored in a field and given a
    // listener. The message names both bindings, so a missing id reports everything it breaks.
    view = Utils.findRequiredView(source, R.id.ico_land_remote_rocker, "field 'mLandRockerMenu' and method 'showLandRockerControllerView'");
    target.mLandRockerMenu = Utils.castView(view, R.id.ico_land_remote_rocker, "field 'mLandRockerMenu'", ImageView.class);
    // Stored before the listener is attached so unbind can later reach this view without going
    // through the activity's field, which unbind nulls first.
    landRockerMenuView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still pending, so rapid taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLandRockerControllerView();
      }
    });
    target.mHorizontalRockerPanel = Utils.findRequiredViewAsType(source, R.id.horizontal_rocker_panel, "field 'mHorizontalRockerPanel'", RelativeLayout.class);
    target.mLandRockerController = Utils.findRequiredViewAsType(source, R.id.rocker_controller_land, "field 'mLandRockerController'", RockerControllerView.class);
    target.mRockerController = Utils.findRequiredViewAsType(source, R.id.rocker_controller, "field 'mRockerController'", RockerControllerView.class);
    target.ivRingHorizontal = Utils.findRequiredViewAsType(source, R.id.iv_ring_horizontal, "field 'ivRingHorizontal'", ImageView.class);
    target.mdView = Utils.findRequiredViewAsType(source, R.id.mdView, "field 'mdView'", MotionDectionView.class);
    target.lay_mdView = Utils.findRequiredViewAsType(source, R.id.lay_mdView, "field 'lay_mdView'", LinearLayout.class);
    // This view gets only a listener and no activity field, so the message names just the method.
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
    // Copied to a local before the field is nulled, so the rest of the method can still reach the
    // activity.
    PlayerVideoActivity target = this.target;
    // A second call throws instead of doing nothing, which exposes a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field lets the view hierarchy be collected while the activity object lives
    // on. Activity code that reads these fields after unbind sees null.
    target.ll_title = null;
    target.tb_title = null;
    target.play_container = null;
    target.container = null;
    target.tv_hd = null;
    target.img_listen = null;
    target.img_full = null;
    target.layBar1 = null;
    target.layTakePic = null;
    target.layRecord = null;
    target.layTalk = null;
    target.img_talk = null;
    target.layPtz = null;
    target.layPower = null;
    target.ll_ctrl_layout = null;
    target.layCloudBuy = null;
    target.layBar2 = null;
    target.lay4G = null;
    target.layCloud = null;
    target.laySD = null;
    target.layShare = null;
    target.layBar3 = null;
    target.layPtzPackUp = null;
    target.layPtzAdd = null;
    target.layPtzSub = null;
    target.layPtzReset = null;
    target.layPtzCollect = null;
    target.layPtzLeft = null;
    target.layPtzRight = null;
    target.layPtzUp = null;
    target.layPtzDown = null;
    target.layPtzLeftLand = null;
    target.layPtzRightLand = null;
    target.layPtzUpLand = null;
    target.layPtzDownLand = null;
    target.layBar4 = null;
    target.layLocationBack = null;
    target.layLocationList = null;
    target.layLocationAdd = null;
    target.ico_land_back = null;
    target.ico_land_title = null;
    target.ico_land_takepic = null;
    target.ico_land_talk = null;
    target.ico_land_listen = null;
    target.ico_land_record = null;
    target.tv_land_hd = null;
    target.zoomScreen = null;
    target.hsaveSnapShot = null;
    target.mLandRockerMenu = null;
    target.mHorizontalRockerPanel = null;
    target.mLandRockerController = null;
    target.mRockerController = null;
    target.ivRingHorizontal = null;
    target.mdView = null;
    target.lay_mdView = null;

    // Detaching the listeners removes the views' references to the anonymous classes, which
    // capture the activity. This assumes the constructor completed, since both holder fields are
    // set there.
    landRockerMenuView.setOnClickListener(null);
    landRockerMenuView = null;
    horizontalRockerPanelCloseView.setOnClickListener(null);
    horizontalRockerPanelCloseView = null;
  }
}
