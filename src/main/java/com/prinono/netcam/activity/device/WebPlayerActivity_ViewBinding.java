/*
 * Binds the views of WebPlayerActivity's layout to its fields in the ButterKnife style. The
 * constructor finds each required view by id under the given root, casts it to the field's type
 * and assigns it to the activity. Six clickable views get DebouncingOnClickListeners that call
 * selectDay, onCLick, sure or cancel on the activity. These six are also kept in fields of this
 * class so unbind can detach their listeners. unbind clears every field it set and throws if
 * called a second time.
 */
package com.prinono.netcam.activity.device;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.widget.SmartPlayer;
import com.prinono.netcam.widget.wheel.HistoryWheelView;
import com.prinono.netcam.widget.wheel.TimeView;
import com.ys.module.titlebar.TitleBar;

public class WebPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which relies on this to reject a second unbind.
   */
  private WebPlayerActivity target;

  /**
   * Held only so unbind can remove the listeners; rl_do_action and rl_cancel have no field on the
   * activity and are reachable only here.
   */
  private View dataPickerLayoutView;
  private View loadFailsTvView;
  private View goOpenVipView;
  private View activityOssView;
  private View rlDoActionView;
  private View rlCancelView;

  public WebPlayerActivity_ViewBinding(WebPlayerActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's layout must already be
    // set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public WebPlayerActivity_ViewBinding(final WebPlayerActivity target, View source) {
    this.target = target;

    // Reused for each view that has a click handler, before it is stored in the matching field
    // below.
    View view;
    target.ll_title = Utils.findRequiredView(source, R.id.ll_title, "field 'll_title'");
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    target.smartPlayer = Utils.findRequiredViewAsType(source, R.id.smart_player, "field 'smartPlayer'", SmartPlayer.class);
    target.dataPickerContainer = Utils.findRequiredViewAsType(source, R.id.rl_data_picker_container, "field 'dataPickerContainer'", RelativeLayout.class);
    // This view is both a field and a click target, so it is fetched once as a plain View and then
    // cast, keeping one lookup for both uses.
    view = Utils.findRequiredView(source, R.id.rl_data_picker, "field 'dataPickerLayout' and method 'selectDay'");
    target.dataPickerLayout = Utils.castView(view, R.id.rl_data_picker, "field 'dataPickerLayout'", RelativeLayout.class);
    dataPickerLayoutView = view;
    // The debouncing listener drops rapid repeated taps, so selectDay runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectDay();
      }
    });
    target.tv_date_land = Utils.findRequiredViewAsType(source, R.id.tv_date_land, "field 'tv_date_land'", TextView.class);
    target.loadFailsSwitcher = Utils.findRequiredViewAsType(source, R.id.load_switcher, "field 'loadFailsSwitcher'", ViewFlipper.class);
    target.layBar1 = Utils.findRequiredView(source, R.id.layBar1, "field 'layBar1'");
    target.layTakePic = Utils.findRequiredView(source, R.id.layTakePic, "field 'layTakePic'");
    target.layRecord = Utils.findRequiredView(source, R.id.layRecord, "field 'layRecord'");
    target.layListen = Utils.findRequiredView(source, R.id.layListen, "field 'layListen'");
    target.layFull = Utils.findRequiredView(source, R.id.layFull, "field 'layFull'");
    target.layDate = Utils.findRequiredView(source, R.id.layDate, "field 'layDate'");
    target.ImgLeft = Utils.findRequiredView(source, R.id.ImgLeft, "field 'ImgLeft'");
    target.ImgRight = Utils.findRequiredView(source, R.id.ImgRight, "field 'ImgRight'");
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.hsvProgress = Utils.findRequiredViewAsType(source, R.id.history_view, "field 'hsvProgress'", HistoryWheelView.class);
    target.layDownload = Utils.findRequiredView(source, R.id.layDownload, "field 'layDownload'");
    target.layDel = Utils.findRequiredView(source, R.id.layDel, "field 'layDel'");
    target.timeView = Utils.findRequiredViewAsType(source, R.id.interval_time, "field 'timeView'", TimeView.class);
    target.tv_do_action = Utils.findRequiredViewAsType(source, R.id.tv_do_action, "field 'tv_do_action'", TextView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tv_selecet_tips, "field 'tips'", TextView.class);
    target.webPlayerBottomContainer = Utils.findRequiredViewAsType(source, R.id.web_play_bottom_container, "field 'webPlayerBottomContainer'", RelativeLayout.class);
    target.rl_select = Utils.findRequiredViewAsType(source, R.id.rl_select, "field 'rl_select'", PercentRelativeLayout.class);
    target.ll_del_and_down = Utils.findRequiredViewAsType(source, R.id.ll_del_and_down, "field 'll_del_and_down'", LinearLayout.class);
    target.layCalenBg = Utils.findRequiredView(source, R.id.layCalenBg, "field 'layCalenBg'");
    target.layCalenBtm = Utils.findRequiredView(source, R.id.layCalenBtm, "field 'layCalenBtm'");
    target.calenImgLeft = Utils.findRequiredView(source, R.id.calenImgLeft, "field 'calenImgLeft'");
    target.calenImgRight = Utils.findRequiredView(source, R.id.calenImgRight, "field 'calenImgRight'");
    target.calenTvDate = Utils.findRequiredViewAsType(source, R.id.calenTvDate, "field 'calenTvDate'", TextView.class);
    target.calenVP = Utils.findRequiredViewAsType(source, R.id.calenViewPager, "field 'calenVP'", ViewPager2.class);
    // load_fails_tv, go_open_vip and activity_oss all call onCLick with the clicked view, which is
    // how the activity tells them apart.
    view = Utils.findRequiredView(source, R.id.load_fails_tv, "method 'onCLick'");
    loadFailsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_open_vip, "method 'onCLick'");
    goOpenVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_oss, "method 'onCLick'");
    activityOssView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    // Confirm and cancel actions are bound only as click targets, with no activity field.
    view = Utils.findRequiredView(source, R.id.rl_do_action, "method 'sure'");
    rlDoActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sure();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_cancel, "method 'cancel'");
    rlCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    // Target is read and cleared before the fields, so a repeated call fails at the check instead
    // of touching the activity again.
    WebPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_title = null;
    target.tb_title = null;
    target.videoLayout = null;
    target.smartPlayer = null;
    target.dataPickerContainer = null;
    target.dataPickerLayout = null;
    target.tv_date_land = null;
    target.loadFailsSwitcher = null;
    target.layBar1 = null;
    target.layTakePic = null;
    target.layRecord = null;
    target.layListen = null;
    target.layFull = null;
    target.layDate = null;
    target.ImgLeft = null;
    target.ImgRight = null;
    target.tvDate = null;
    target.hsvProgress = null;
    target.layDownload = null;
    target.layDel = null;
    target.timeView = null;
    target.tv_do_action = null;
    target.tips = null;
    target.webPlayerBottomContainer = null;
    target.rl_select = null;
    target.ll_del_and_down = null;
    target.layCalenBg = null;
    target.layCalenBtm = null;
    target.calenImgLeft = null;
    target.calenImgRight = null;
    target.calenTvDate = null;
    target.calenVP = null;

    // The anonymous listeners capture the final target, so removing them drops the views'
    // references to the activity.
    dataPickerLayoutView.setOnClickListener(null);
    dataPickerLayoutView = null;
    loadFailsTvView.setOnClickListener(null);
    loadFailsTvView = null;
    goOpenVipView.setOnClickListener(null);
    goOpenVipView = null;
    activityOssView.setOnClickListener(null);
    activityOssView = null;
    rlDoActionView.setOnClickListener(null);
    rlDoActionView = null;
    rlCancelView.setOnClickListener(null);
    rlCancelView = null;
  }
}
