/*
 * Binds the views of WebPlayerNewActivity's layout to its fields in the ButterKnife style, with no
 * click handlers. The constructor finds each required view by id under the root and assigns it to
 * the activity, checking the class where the field is typed. unbind sets the same fields back to
 * null and throws if the bindings were already cleared. Unlike the other binding, this class keeps
 * no views of its own, so unbinding only clears the activity's fields.
 */
package com.prinono.netcam.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.view.SwitchButton;
import com.prinono.netcam.view.KXMediaTextureView;
import com.prinono.netcam.widget.wheel.HistoryWheelView;
import com.ys.module.titlebar.TitleBar;

public class WebPlayerNewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; the null check there turns a second unbind into an
   * IllegalStateException.
   */
  private WebPlayerNewActivity target;

  public WebPlayerNewActivity_ViewBinding(WebPlayerNewActivity target) {
    // The decor view is the root, so setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  public WebPlayerNewActivity_ViewBinding(WebPlayerNewActivity target, View source) {
    this.target = target;

    // Field names need not match ids: ll_title fills layTitle, history_view fills hsvProgress and
    // calenViewPager fills calenVP.
    target.layTitle = Utils.findRequiredView(source, R.id.ll_title, "field 'layTitle'");
    target.tb_title = Utils.findRequiredViewAsType(source, R.id.tb_title, "field 'tb_title'", TitleBar.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    target.layLanBack = Utils.findRequiredView(source, R.id.layLanBack, "field 'layLanBack'");
    // The AsType lookups check the view's class and fail if the layout holds a different type
    // under that id.
    target.playView = Utils.findRequiredViewAsType(source, R.id.playView, "field 'playView'", KXMediaTextureView.class);
    target.imgPlay = Utils.findRequiredViewAsType(source, R.id.imgPlay, "field 'imgPlay'", SwitchButton.class);
    target.proLoad = Utils.findRequiredViewAsType(source, R.id.proLoad, "field 'proLoad'", ProgressBar.class);
    target.tvLoadFail = Utils.findRequiredViewAsType(source, R.id.tvLoadFail, "field 'tvLoadFail'", TextView.class);
    target.layCloudUnOpen = Utils.findRequiredView(source, R.id.layCloudUnOpen, "field 'layCloudUnOpen'");
    target.tvOpenCloud = Utils.findRequiredViewAsType(source, R.id.tvOpenCloud, "field 'tvOpenCloud'", TextView.class);
    target.layCloudAct = Utils.findRequiredView(source, R.id.layCloudAct, "field 'layCloudAct'");
    target.tvOssAct = Utils.findRequiredViewAsType(source, R.id.tvOssAct, "field 'tvOssAct'", TextView.class);
    target.layBottom = Utils.findRequiredView(source, R.id.layBottom, "field 'layBottom'");
    target.layBar1 = Utils.findRequiredView(source, R.id.layBar1, "field 'layBar1'");
    target.layTakePic = Utils.findRequiredView(source, R.id.layTakePic, "field 'layTakePic'");
    target.layRecord = Utils.findRequiredView(source, R.id.layRecord, "field 'layRecord'");
    target.layListen = Utils.findRequiredView(source, R.id.layListen, "field 'layListen'");
    target.iv_listen = Utils.findRequiredViewAsType(source, R.id.iv_listen, "field 'iv_listen'", ImageView.class);
    target.layFull = Utils.findRequiredView(source, R.id.layFull, "field 'layFull'");
    target.layDate = Utils.findRequiredView(source, R.id.layDate, "field 'layDate'");
    target.ImgLeft = Utils.findRequiredView(source, R.id.ImgLeft, "field 'ImgLeft'");
    target.ImgRight = Utils.findRequiredView(source, R.id.ImgRight, "field 'ImgRight'");
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.hsvProgress = Utils.findRequiredViewAsType(source, R.id.history_view, "field 'hsvProgress'", HistoryWheelView.class);
    // ll_del_and_down is bound here as a plain View, while the other binding casts the same id to
    // LinearLayout.
    target.ll_del_and_down = Utils.findRequiredView(source, R.id.ll_del_and_down, "field 'll_del_and_down'");
    target.layDownload = Utils.findRequiredView(source, R.id.layDownload, "field 'layDownload'");
    target.layDel = Utils.findRequiredView(source, R.id.layDel, "field 'layDel'");
    target.layBtm = Utils.findRequiredView(source, R.id.layBtm, "field 'layBtm'");
    target.layDownDel = Utils.findRequiredView(source, R.id.layDownDel, "field 'layDownDel'");
    target.layCancel = Utils.findRequiredView(source, R.id.layCancel, "field 'layCancel'");
    target.imgVDownDel = Utils.findRequiredViewAsType(source, R.id.imgVDownDel, "field 'imgVDownDel'", ImageView.class);
    target.tvDownDel = Utils.findRequiredViewAsType(source, R.id.tvDownDel, "field 'tvDownDel'", TextView.class);
    target.layCalenBg = Utils.findRequiredView(source, R.id.layCalenBg, "field 'layCalenBg'");
    target.layCalenBtm = Utils.findRequiredView(source, R.id.layCalenBtm, "field 'layCalenBtm'");
    target.calenImgLeft = Utils.findRequiredView(source, R.id.calenImgLeft, "field 'calenImgLeft'");
    target.calenImgRight = Utils.findRequiredView(source, R.id.calenImgRight, "field 'calenImgRight'");
    target.calenTvDate = Utils.findRequiredViewAsType(source, R.id.calenTvDate, "field 'calenTvDate'", TextView.class);
    target.calenVP = Utils.findRequiredViewAsType(source, R.id.calenViewPager, "field 'calenVP'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    // Target is copied and cleared first, so the activity is touched only by the first call.
    WebPlayerNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is cleared here, in the same order, so the activity holds
    // no views after unbinding.
    target.layTitle = null;
    target.tb_title = null;
    target.videoLayout = null;
    target.layLanBack = null;
    target.playView = null;
    target.imgPlay = null;
    target.proLoad = null;
    target.tvLoadFail = null;
    target.layCloudUnOpen = null;
    target.tvOpenCloud = null;
    target.layCloudAct = null;
    target.tvOssAct = null;
    target.layBottom = null;
    target.layBar1 = null;
    target.layTakePic = null;
    target.layRecord = null;
    target.layListen = null;
    target.iv_listen = null;
    target.layFull = null;
    target.layDate = null;
    target.ImgLeft = null;
    target.ImgRight = null;
    target.tvDate = null;
    target.hsvProgress = null;
    target.ll_del_and_down = null;
    target.layDownload = null;
    target.layDel = null;
    target.layBtm = null;
    target.layDownDel = null;
    target.layCancel = null;
    target.imgVDownDel = null;
    target.tvDownDel = null;
    target.layCalenBg = null;
    target.layCalenBtm = null;
    target.calenImgLeft = null;
    target.calenImgRight = null;
    target.calenTvDate = null;
    target.calenVP = null;
  }
}
