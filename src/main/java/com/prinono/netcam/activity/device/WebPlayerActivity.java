/*
 * Plays a camera's cloud-stored recordings one day at a time, with a scrollable timeline, a month
 * calendar and a day-picker dialog, and lets the user download or delete a selected time range.
 * Start-up runs a chain of requests: cloud status, then login, then cloud info, then the expiry
 * check, then the list of recording days, then one day's playlist. Each step either calls the next
 * or records its failure in cloudErrorStep so the retry button can repeat that step. The day's
 * playlist URL goes to the player, and the parsed segments fill list, which one adapter shares
 * between the portrait timeline hsvProgress and the landscape timeline landHistoryView.
 * Orientation changes, triggered by the sensor listener or the full-screen button, switch which
 * timeline follows playback.
 */
package com.prinono.netcam.activity.device;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.CloudAPI;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.CloudVideo;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.oss.SnCountry;
import com.telberix.agreement.utils.FileUtils;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.TimeUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.base.WebViewActivity;
import com.prinono.netcam.activity.device.cloud.CloudVideoDownloadActivity;
import com.prinono.netcam.calendarview.CalendarAdapter;
import com.prinono.netcam.calendarview.CalendarView;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.PlayerTimeSelectDialog;
import com.prinono.netcam.oss.OssJumper;
import com.prinono.netcam.util.DownloaderWrapper;
import com.prinono.netcam.util.HistoryVideoData;
import com.prinono.netcam.util.ResolveM3u8Utils;
import com.prinono.netcam.widget.SmartPlayer;
import com.prinono.netcam.widget.wheel.HistoryWheelView;
import com.prinono.netcam.widget.wheel.TimeView;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.util.px.DensityUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * 功能描述：网页播放
 */
public class WebPlayerActivity extends BaseSessionActivity implements HistoryWheelView.HistoryListener, HistoryWheelView.SelectionChangeListener,View.OnClickListener {
    /**
     * Codes stored in cloudErrorStep; the retry button runs the step that matches the last code.
     * The field starts at 0, which equals GET_CLOUD_STATUS_ERROR.
     */
    private static final int GET_CLOUD_STATUS_ERROR = 0;
    private static final int LOGIN_CLOUD_ERROR = 1;
    private static final int GET_CLOUD_INFO_ERROR = 2;
    private static final int GET_VIDEO_DAYS_ERROR = 3;
    private static final int GET_VIDEO_TIME_OF_DAY_ERROR = 4;
    private static final int ACTIVITY_OSS_ERROR = 5;
    /**
     * Timeline precision values given to the adapter: scale_max while browsing, scale_min while a
     * download or delete range is being chosen (see changeOptionModo and showDefultLayout).
     */
    public static final int scale_min = 60;
    public static final int scale_max = 360;
    //一天的间隔
    private static final int ONEDAY = 24 * 60 * 60;
    /**
     * Mode of the bottom bar: OPTION_NONE for normal playback, OPTION_DOWN or OPTION_DEL while a
     * range is being selected on hsvProgress; onHistoryTimeChanged ignores timeline moves in the
     * last two.
     */
    private static final int OPTION_NONE = 0;
    private static final int OPTION_DOWN = 1;
    private static final int OPTION_DEL = 2;
    /**
     * Segments parsed from the loaded day's playlist. The adapter hands this same list to both
     * timelines, so it is cleared and refilled in place, never replaced.
     */
    ArrayList<CloudVideo> list = new ArrayList<>();
    HistoryWheelView.HistoryDataAdapter adapter;
    MsgCidData dev;

    SimpleDateFormat mShowDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat mShowDateFormatTime = new SimpleDateFormat("HH:mm:ss");
    /**
     * Playlist URL up to and including its last '/', captured in getUrlByData and passed to the
     * download task together with the selected segments.
     */
    String httpPrefix = "";
    /**
     * Filled by getSelectVideos: [0] selection start and [1] selection end in milliseconds, [2]
     * total duration of the chosen segments in seconds. Download reads all three; delete uses the
     * first two.
     */
    long[] selectTime = new long[3];
    private int option = OPTION_NONE;
    @BindView(R.id.tv_do_action)
    TextView tv_do_action;
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.rl_select)
    PercentRelativeLayout rl_select;
    @BindView(R.id.interval_time)
    TimeView timeView;
    @BindView(R.id.tv_selecet_tips)
    TextView tips;
    @BindView(R.id.rl_data_picker_container)
    RelativeLayout dataPickerContainer;
    @BindView(R.id.smart_player)
    SmartPlayer smartPlayer;
    //视频播放页的屏幕展示窗口
    @BindView(R.id.video_layout)
    RelativeLayout videoLayout;
    @BindView(R.id.history_view)
    HistoryWheelView hsvProgress;
    private HistoryWheelView landHistoryView;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tv_date_land)
    TextView tv_date_land;
    @BindView(R.id.rl_data_picker)
    RelativeLayout dataPickerLayout;
    @BindView(R.id.web_play_bottom_container)
    RelativeLayout webPlayerBottomContainer;
    //底部菜单
    @BindView(R.id.layBar1)
    View layBar1;
    @BindView(R.id.layTakePic)
    View layTakePic;
    @BindView(R.id.layRecord)
    View layRecord;
    @BindView(R.id.layListen)
    View layListen;
    @BindView(R.id.layFull)
    View layFull;
    @BindView(R.id.layCalenBg)
    View layCalenBg;
    @BindView(R.id.layCalenBtm)
    View layCalenBtm;
    @BindView(R.id.layDownload)
    View layDownload;
    @BindView(R.id.layDel)
    View layDel;

    //日历
    @BindView(R.id.calenImgLeft)
    View calenImgLeft;
    @BindView(R.id.calenImgRight)
    View calenImgRight;
    @BindView(R.id.calenTvDate)
    TextView calenTvDate;
    @BindView(R.id.calenViewPager)
    ViewPager2 calenVP;
    private CalendarAdapter calendarAdapter;
    private List<Calendar> calendarArr;

    @BindView(R.id.layDate)
    View layDate;
    @BindView(R.id.ll_title)
    View ll_title;
    @BindView(R.id.ll_del_and_down)
    LinearLayout ll_del_and_down;
    private PlayerTimeSelectDialog dialog;
    //加载失败
    @BindView(R.id.load_switcher)
    ViewFlipper loadFailsSwitcher;
    /**
     * Set by the first "playing" state after each new data source and cleared when getUrlByData
     * sets a new one; full screen, screenshots, sensor rotation and configuration handling all
     * wait for it.
     */
    private boolean playStart = false;

    //播放控件进度
    @BindView(R.id.ImgLeft)
    View ImgLeft;
    @BindView(R.id.ImgRight)
    View ImgRight;
    /**
     * Intent extra "from": value 1 makes the title-bar back button call finish directly instead of
     * onBackPressed; it is also forwarded to the download list.
     */
    int from;
    SnCountry snCountry;
    /**
     * False while the recording-days request is running and true once it ends either way, so
     * isCloudVideoEmpty reports "empty" only after a finished fetch.
     */
    private boolean isDataFetcherCompleted = false;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_webplay;
    }

    /**
     * Becomes true after the first successful timeline load and stays true; the download and
     * delete buttons do nothing before that.
     */
    private boolean timeIsInit = false;
    /**
     * Start of each day that holds recordings, in seconds at local midnight, newest first;
     * currentDayIndex points at the day whose playlist is loaded.
     */
    private ArrayList<Long> days = new ArrayList<>();
    private int currentDayIndex = 0;
    //是否开通续费返回后是否需要刷新时间数据
    private boolean needUpdataCloudInfo = false;
    /**
     * 0 until a day is picked in the time-selector dialog or playback starts. getUrlByData
     * positions the timelines at timeFromPrePage while it is 0, and otherwise snap-scrolls to this
     * value, which includes the -1 stored once playback starts.
     */
    private long snapScrollTime = 0;
    //错误步骤
    private int cloudErrorStep = 0;
    /**
     * True after the full-screen button forced landscape; while it is set, the orientation
     * listener leaves the requested orientation alone. onConfigurationChanged clears it when the
     * player is no longer landscape.
     */
    private boolean clickToLand = false;
    /**
     * Set before opening the purchase page so that onResume rechecks the cloud status once on
     * return.
     */
    private boolean goPay = false;
    /**
     * Replaced in init by the "timeFromPrePage" extra, or 0 when the extra is absent. It is used
     * as a millisecond time: the timelines start there, and the first seek after playback starts
     * goes there.
     */
    private Long timeFromPrePage=2060573L;

    @Override
    protected void init() {
        from = getIntent().getIntExtra("from", 0);
        dev = WebPalyerHelper.getDateFromIntent(getIntent());
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View v) {
                if (from == 1) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
        tb_title.setRightImage(R.drawable.icon_download_list);
        tb_title.setRightCallback(new TitleBar.RightCallback() {
            @Override
            public void rightClick(View v) {
                downloadManager();
            }
        });

        timeFromPrePage=getIntent().getLongExtra("timeFromPrePage",0L);


        initView();
    }

    private void initView() {
        // Without device data from the intent nothing is wired up: no listeners, no requests and
        // no calendar.
        if (dev == null) {
            return;
        }


        tb_title.setTitle(dev.getFinalAlias());
        tvDate.setText(mShowDateFormat.format(now()));
        tv_date_land.setText(mShowDateFormat.format(now()));
        tv_date_land.setVisibility(View.GONE);

        // One adapter serves both timelines and returns the live list, so a single
        // notifyDataSetChanged after list is refilled updates the portrait and landscape views
        // together.
        adapter = new HistoryWheelView.HistoryDataAdapter() {
            @Override
            public Collection<CloudVideo> getDataSet() {
                return list;
            }
        };
        adapter.setPrecision(scale_max);
        adapter.setPrecisionInterval(10);
        hsvProgress.setDataAdapter(adapter);
        hsvProgress.setHistoryListener(this);
        hsvProgress.addSelectionChangedListener(this);
        smartPlayer.setVideoTitle(dev.getFinalAlias());
        smartPlayer.setOnVideoPlayingListener(new SmartPlayer.OnVideoPlayingListener() {
            @Override
            public void onPlaying(long position, long during) {
                Log.e("move", "position ==>" + position / 1000 + " during ==>" + during / 1000);
                // A duration of -1 is skipped. Only the timeline for the current orientation
                // follows playback, and not while that timeline reports itself locked.
                // setRelativeTime returns the absolute time it moved to, and that time drives both
                // date labels.
                if (during != -1) {
                    long moveTime = -1;
                    if (isLand()) {
                        if (landHistoryView.isLocked()) return;
                        moveTime = landHistoryView.setRelativeTime(position);
                    } else {
                        if (hsvProgress.isLocked()) return;
                        moveTime = hsvProgress.setRelativeTime(position);
                    }
                    tvDate.setText(mShowDateFormat.format(moveTime));
                    tv_date_land.setText(tvDate.getText());
                }
            }
        });
        smartPlayer.setOnVideoPlayingStateChangeListener(new SmartPlayer.OnVideoPlayingStateChangeListener() {
            @Override
            public void stateChange(boolean isPlaying) {
                // Runs once per data source, because playStart flips to true here. The target is
                // timeFromPrePage converted to a position relative to the loaded timeline.
                // snapScrollTime then becomes -1, so later playlist loads take the snap-scroll
                // branch.
                if (isPlaying && !playStart) {
                    playStart = true;
                    //当画面开始播放时，将历史中的指定时间进行快进操作

                    long relativeTime = isLand() ? landHistoryView.getRelativeTime(timeFromPrePage)
                            : hsvProgress.getRelativeTime(timeFromPrePage);
                    smartPlayer.seekTo(relativeTime);
                    snapScrollTime = -1;
                }

            }
        });
        smartPlayer.setDeviceOs(dev.cid, dev.os);
        // The landscape timeline is inflated into the player's own bottom control area. It shares
        // the adapter and the history listener but, unlike hsvProgress, gets no selection
        // listener, so ranges are chosen only in portrait.
        landHistoryView = getLayoutInflater()
                .inflate(R.layout.webplay_bottom_content, smartPlayer.getBottomControlDefineArea())
                .findViewById(R.id.landscape_history_view);
        // A button placed in the player's top-right title slot; takePic(true) captures the frame
        // there, separately from the portrait screenshot button.
        getLayoutInflater().inflate(R.layout.title_right_content, smartPlayer.getTitleControlRightArea())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smartPlayer.takePic(true);
                    }
                });

        smartPlayer.attachBottomVIew(dataPickerContainer);
        landHistoryView.setDataAdapter(adapter);
        landHistoryView.setHistoryListener(this);

        startListener();

        setReslution();
        // With no cached props for this camera, the login callback fetches cloud info with
        // getVideoDaysList true, which goes straight to the day list and skips the status check
        // and expiry dialogs. Otherwise the full status, login, info and expiry chain runs.
        if (DevicePropsManager.getInstance().getCidDataByCid(dev.cid) == null) {
            Oss.get().login(token -> {
                if (token != null) getCloudInfo(token.token, false, true);
            });
        } else {
            getCloudStatus();
        }


        layTakePic.setOnClickListener(this);
        layRecord.setOnClickListener(this);
        layListen.setOnClickListener(this);
        layFull.setOnClickListener(this);
        layDate.setOnClickListener(this);
        layCalenBg.setOnClickListener(this);
        layCalenBtm.setOnClickListener(this);
        layDownload.setOnClickListener(this);
        layDel.setOnClickListener(this);

        hsvProgress.setVertical(true);

        initCalendar();
    }

    private void initCalendar() {
        calendarArr = new ArrayList<>();
        calendarAdapter = new CalendarAdapter();
        calenVP.setAdapter(calendarAdapter);
        calendarAdapter.setDelegate(new CalendarAdapter.CalendarAdapterDelegate() {
            @Override
            public void callbackTime(long time) {
                Log.e(TAG, "qwe.....callbackTime()...time=" + time);
                layCalenBg.setVisibility(View.GONE);

                try {
                    String date_str = mShowDateFormat.format(new Date(time * 1000));
                    tvDate.setText(date_str);
                    tv_date_land.setText(date_str);

                    int index = days.indexOf(time);
                    if (index >= 0) currentDayIndex = index;
                    getUrlByData(snCountry.sn, time);
                } catch (Exception ignore) {
                }
            }
        });

        calenVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The month is 0-based in Calendar, so 1 is added for the title.
                int y = calendarArr.get(position).get(Calendar.YEAR);
                int m = calendarArr.get(position).get(Calendar.MONTH) + 1;
                calenTvDate.setText(y + getString(R.string.calendar_tips) + m + getString(R.string.calendar_tips1));

                // ViewPager2's first child is its internal RecyclerView; the page view is taken
                // from its layout manager so the pager's height can be matched to that page.
                View view = ((RecyclerView) calenVP.getChildAt(0)).getLayoutManager().findViewByPosition(position);
                if (null != view) {
                    updatePagerHeightForChild(view, calenVP);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            public void updatePagerHeightForChild(View view, ViewPager2 pager) {
                // Posted so the page has been laid out and getWidth is real. The page is measured
                // at that exact width with unbounded height, and the pager's height is changed
                // only when it differs, which avoids a needless relayout.
                view.post(() -> {
                    int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
                    int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    view.measure(wMeasureSpec, hMeasureSpec);

                    if (pager.getLayoutParams().height != view.getMeasuredHeight()) {
                        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                        layoutParams.height = view.getMeasuredHeight();
                        pager.setLayoutParams(layoutParams);
                    }
                });
            }

        });


        calenImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows post the page change and jump without animation; the left one stops
                // at the first page.
                calenImgLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        if (calenVP.getCurrentItem() > 0) {
                            calenVP.setCurrentItem(calenVP.getCurrentItem() - 1, false);
                        }
                    }
                });
            }
        });
        calenImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                calenImgLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        if (calenVP.getCurrentItem() < calendarArr.size()) {
                            calenVP.setCurrentItem(calenVP.getCurrentItem() + 1, false);
                        }
                    }
                });
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Handles the bottom-bar buttons and the calendar overlay; the retry, activation and
        // purchase buttons go through onCLick instead.
        switch (v.getId()) {
            case R.id.layCalenBg: {
                layCalenBg.setVisibility(View.GONE);
                break;
            }

            // The calendar overlay opens only once at least one recording day is known.
            case R.id.layDate: {
                if (days.size() > 0) {
                    layCalenBg.setVisibility(View.VISIBLE);
                }
                break;
            }


            case R.id.layDel: {
                // The selection modes need a loaded timeline; playback is paused so the timeline
                // holds still while a range is chosen.
                if (timeIsInit) {
                    option = OPTION_DEL;
                    smartPlayer.pause();
                    changeOptionModo(option);
                }
                break;
            }

            case R.id.layDownload: {
                if (!timeIsInit)
                    return;

                // Only one cloud download may run at a time, so an active task blocks entering
                // download mode.
                if (hasDownloadTask()) {
                    ToastUtil.showToast(this, getString(R.string.DOWNLOADING_VIDEO));
                    return;
                }
                option = OPTION_DOWN;
                smartPlayer.pause();
                changeOptionModo(option);
                break;
            }

            case R.id.layFull: {
                if (!playStart) return;
                tv_date_land.setVisibility(View.VISIBLE);
                // clickToLand keeps the sensor listener from rotating back to portrait.
                // onBackPressed requests portrait, and onConfigurationChanged clears the flag once
                // the player is no longer landscape.
                clickToLand = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }

            case R.id.layListen: {
                ToastUtil.showToast(this,
                        getString(R.string.global_not_support));
                break;
            }

            case R.id.layRecord: {
                ToastUtil.showToast(this,
                        getString(R.string.global_not_support));
                break;
            }

            case R.id.layTakePic: {
                MtaManager.trackCustomEvent(this, "CloudStorage_Video", "Cloudstorage_Screenshot");
                // The event is tracked even before playback starts; the capture itself needs a
                // playing frame.
                if (!playStart) return;

                // The frame comes from the player's TextureView and is written as a PNG named by
                // the current milliseconds, then copied into the camera gallery and announced to
                // the system. A false return from saveBitmap shows no message.
                String path = PathGetter.getJiaFeiGouPhotos() + File.separator + System.currentTimeMillis() + ".png";
                Bitmap bitmap = smartPlayer.getTextureView().getBitmap();
                try {
                    if (FileUtils.saveBitmap(bitmap, path)) {
                        Utils.saveFileToDCIMCamera(this, new File(path), true);
                        Utils.sendBroad2System(this, path);

                        ToastUtil.showToast(this, "截图已保存至图库");
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    ToastUtil.showToast(this, "截图保存失败");
                }
                break;
            }

        }
    }

    /**
     * service_status 0 shows child 3 and offers activation; 2 moves on to initOssInfo; any other
     * value shows child 2 and offers the purchase page. On failure the child-1 view change is
     * posted with runOnUiThread.
     */
    private void getCloudStatus() {
        //获取云存储状态
        Oss.getInstance().getOssStatus(dev.cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean success, CloudStatus cloudStatus, String errorMessage) {
                if (!success) {
                    MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Video", "CloudStorage_Failed_To_Load", "获取云存储状态失败");
                    runOnUiThread(() -> {
                        loadFailsSwitcher.setDisplayedChild(1);
                    });
                    LogUtils.d("获取云存储状态失败 ，信息：" + errorMessage);
                } else {
                    if (cloudStatus.service_status == 0) {
                        //显示开通云存储
                        loadFailsSwitcher.setDisplayedChild(3);
                        //显示未开通的dialog
                        NotifyDialog dialog = new NotifyDialog(WebPlayerActivity.this);
                        dialog.setButtonText(R.string.OK, R.string.CANCEL);
                        dialog.show(getString(R.string.cloud_storage_activated_pop), view -> {
                            dialog.dismiss();
                            activityCloudService(dev.cid);
                        }, view -> {
                            dialog.dismiss();
                        });
                        dialog.show();
                    } else if (cloudStatus.service_status == 2) {
                        initOssInfo();
                    } else {
                        loadFailsSwitcher.setDisplayedChild(2);
                        NotifyDialog dialog = new NotifyDialog(WebPlayerActivity.this);
                        dialog.setButtonText(R.string.OPEN_BUTTON, R.string.OPEN_LATER_BTN);
                        dialog.show(getString(R.string.ISNOTOPENED_CLOUD_POP), view -> {
                            dialog.dismiss();

                            // goPay makes onResume recheck the status after the purchase page
                            // closes.
                            goPay = true;
                            MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Opened");

                            goOpenCLoud();
                        }, view -> {
                            dialog.dismiss();
                            MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Cancel");
                        });
                        dialog.show();
                    }
                }
            }
        });

    }

    private void activityCloudService(String cid) {
        // A progress dialog covers the request. Success continues with initOssInfo; failure
        // records ACTIVITY_OSS_ERROR, so retry repeats the activation for dev.cid.
        mProgressDialog.showDialog("");
        Oss.get().activityOssStatus(cid, new Oss.ResultCallback2<String>() {
            @Override
            public void onResult(boolean success, final String errorMessage, String responseMessage) {
                mProgressDialog.dismissDialog();
                if (success) {
                    initOssInfo();
                } else {
                    cloudErrorStep = ACTIVITY_OSS_ERROR;
                    loadFailsSwitcher.setDisplayedChild(1);
                    ToastUtil.showFailToast(WebPlayerActivity.this,
                            getString(R.string.cloud_storage_activated_failed));
                }
            }
        });
    }


    @OnClick({R.id.activity_oss, R.id.go_open_vip, R.id.load_fails_tv})
    public void onCLick(View v) {
        switch (v.getId()) {
            case R.id.activity_oss: {
                activityCloudService(dev.sn);
                break;
            }
            case R.id.load_fails_tv: {
                MtaManager.trackCustomEvent(this, "CloudStorage_Video", "CloudStorage_Failure_Retry");
                loadFailsSwitcher.setDisplayedChild(0);
                // Returns the switcher to child 0, then repeats the step recorded in
                // cloudErrorStep; GET_VIDEO_TIME_OF_DAY_ERROR reloads the day at currentDayIndex.
                if (cloudErrorStep == GET_CLOUD_STATUS_ERROR) {
                    getCloudStatus();
                } else if (cloudErrorStep == LOGIN_CLOUD_ERROR) {
                    initOssInfo();
                } else if (cloudErrorStep == GET_CLOUD_INFO_ERROR) {
                    getCloudInfo(Oss.get().cloudToken.token, false);
                } else if (cloudErrorStep == GET_VIDEO_DAYS_ERROR) {
                    getVideoInfoOfDays(snCountry);
                } else if (cloudErrorStep == GET_VIDEO_TIME_OF_DAY_ERROR) {
                    getUrlByData(snCountry.sn, days.get(currentDayIndex));
                } else if (cloudErrorStep == ACTIVITY_OSS_ERROR) {
                    activityCloudService(dev.cid);
                }
                break;
            }
            case R.id.go_open_vip: {
                MtaManager.trackCustomEvent(this, "CloudStorage_Video", "NotOpen_ToOpen");

                goPay = true;
                goOpenCLoud();
                break;
            }
        }
    }

    /**
     * Opens the purchase flow for this camera; callers set goPay or needUpdataCloudInfo, so
     * onResume refreshes the data afterwards.
     */
    private void goOpenCLoud() {

        new OssJumper.OssJumperBuilder(this)
                .setPageType(3)
                .setCid(dev.cid)
                .build()
                .jump();

    }

    /**
     * Logs in only when needed and then fetches cloud info without needUpdate, so the expiry check
     * runs and the recording days load next. A null token shows the failure view and records
     * LOGIN_CLOUD_ERROR for retry.
     */
    private void initOssInfo() {
        if (!Oss.get().isLogin()) {
            Oss.get().login(token -> {
                if (token == null) {
                    LogUtils.i("webplay oss login fails");
                    runOnUiThread(() -> {
                        if (mProgressDialog != null && mProgressDialog.isShow())
                            mProgressDialog.dismissDialog();
                        loadFailsSwitcher.setDisplayedChild(1);
                        cloudErrorStep = LOGIN_CLOUD_ERROR;
                        MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Video", "CloudStorage_Failed_To_Load", "云存储登录失败");
                    });
                } else
                    getCloudInfo(token.token, false);
            });
        } else {
            getCloudInfo(Oss.get().cloudToken.token, false);
        }
    }

    /**
     * In portrait the video height depends on the player mode: the screen width (a square area)
     * when isParam is true, otherwise 270 dp. In landscape it is always the full screen height.
     * Called at start and after each configuration change.
     */
    private void setReslution() {
        int screenWidth = DensityUtil.getScreenWidth(this);
        int screenHeight = DensityUtil.getScreenHeight(this);
        int height;
        if (smartPlayer.isParam()) { //平移分屏
            height = (isLand() ? screenHeight : screenWidth);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            layoutParams.height = height;
            videoLayout.setLayoutParams(layoutParams);
        } else {//缩放分屏
            height = (isLand() ? screenHeight : DensityUtil.dip2px(this, 270));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            layoutParams.height = height;
            videoLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Built lazily by selectDay using the current days list.
     */
    private void initTimeSeletor() {
        dialog = new PlayerTimeSelectDialog();
        dialog.upgradeDays(days);
        dialog.setOnDialogListener(new PlayerTimeSelectDialog.OnDialogListener() {
            @Override
            public void onCancle() {
                // In landscape the system bars are hidden again after the dialog closes, whichever
                // way it closes.
                if (isLand()) {
                    toggleSystemBarVisibility(false);
                }

            }

            @Override
            public void onConfirm(int selectItem, long time) {
                currentDayIndex = currentDayIndex;
                if (isLand()) {
                    toggleSystemBarVisibility(false);
                }
                MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Video", "CloudStorage_Time_Selector");
                // Picking the day already loaded does nothing. Otherwise the picked time becomes
                // snapScrollTime, so once the new playlist loads both timelines snap to it instead
                // of to timeFromPrePage.
                if (currentDayIndex != selectItem) {
                    snapScrollTime = time;
                    tvDate.setText(mShowDateFormat.format(time));
                    tv_date_land.setText(tvDate.getText());
                    getUrlByData(snCountry.sn, days.get(selectItem));
                    currentDayIndex = selectItem;
                }
            }
        });
    }

    /**
     * needUpdate true means only the expiry check runs, without loading recording days afterwards;
     * onResume uses it after a renewal.
     */
    private void getCloudInfo(String token, boolean needUpdate) {
        getCloudInfo(token, needUpdate, false);
    }

    private void getCloudInfo(String token, boolean needUpdate, boolean getVideoDaysList) {
        LogUtils.i("webplay get cloudInfo by token: " + token);
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("token", token));
        // Emits each SnCountry in the response and keeps the first whose sn equals this camera's
        // cid. If none matches, the chain completes empty, neither consumer runs and the screen
        // stays as it was.
        addDisposable(CloudAPI.getInstance().getCloudInofRx(params)
                .flatMap(Observable::fromIterable)
                .filter(info -> info.sn.equals(dev.cid))
                .firstElement()
                .subscribe(new Consumer<SnCountry>() {
                    @Override
                    public void accept(SnCountry country) throws Exception {
                        snCountry = country;
                        // getVideoDaysList true skips checkExpire and loads the days directly.
                        if (country != null) {
                            if (getVideoDaysList) {
                                getVideoInfoOfDays(country);
                            } else {
                                checkExpire(country, needUpdate);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.i("webplay getCloudInfo Error " + throwable.getMessage());
                        MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Video", "CloudStorage_Failed_To_Load", "获取云存储信息失败");
                        runOnUiThread(() -> {
                            loadFailsSwitcher.setDisplayedChild(1);
                        });
                        cloudErrorStep = GET_CLOUD_INFO_ERROR;
                    }
                }));
    }

    private void getVideoInfoOfDays(SnCountry snCountry) {
        String cid = snCountry.sn;
        long endTime = System.currentTimeMillis() / 1000;

        //根据会员类型，选择不同地点30天 或 7天
        Calendar calendar = new GregorianCalendar();
        // ossType 2 reaches back 7 days and every other type 30; the window runs from local
        // midnight of that day to now, both in seconds.
        calendar.add(Calendar.DATE, (snCountry.ossType == 2) ? -7 : -30);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis() / 1000;
        Oss oss = Oss.get();
        addDisposable(
                CloudAPI.getInstance().getVideoDasRx(cid, oss.cloudInfo.account, oss.cloudToken.token, startTime, endTime)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                isDataFetcherCompleted = false;
                            }
                        }).map(new Function<ApiResult<List<Oss.VideoDay>>, List<Long>>() {
                    @Override
                    public List<Long> apply(ApiResult<List<Oss.VideoDay>> snCountryApiResult) throws Exception {
                        ArrayList<Long> days = new ArrayList<>(); // 存储时间

                        LogUtils.i(snCountryApiResult.data.toString());

                        for (Oss.VideoDay videoDay : snCountryApiResult.data) {
                            if (videoDay.exist) {
                                days.add(getCalendarTime(videoDay, snCountry));
                            }
                        }
                        Collections.sort(days, (o1, o2) -> o1 < o2 ? 1 : -1);
                        return days;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                isDataFetcherCompleted = true;
                            }
                        })
                        .subscribe(new Consumer<List<Long>>() {
                            @Override
                            public void accept(List<Long> items) throws Exception {
                                // 返回可用时间的集合
                                isDataFetcherCompleted = true;
                                // days is refilled in place, so other code holding it sees the new
                                // contents.
                                days.clear();
                                days.addAll(items);
                                if (items.size() > 0) {
                                    // items[0] is the newest day: its time is kept for the first
                                    // load, and its month and year anchor the calendar. The last
                                    // item gives the oldest month and year. Each day is also
                                    // stored in CalendarView.dayMap under "year-month-day", with a
                                    // 1-based month and no zero padding, and its seconds as the
                                    // value text.
                                    long fistDayInmonth = 0;
                                    int mfist=0,yfist=0,mlast=0,ying=0,dlast=0;

                                    for (int i = 0; i < items.size(); i++) {
                                        long time = items.get(i);

                                        Calendar calendar = Calendar.getInstance();
                                        // Year, month and day for the map key and the month pages
                                        // are read in the device time zone.
                                        calendar.setTimeZone(TimeZone.getDefault());
                                        calendar.setTimeInMillis(time * 1000);

                                        int y = calendar.get(Calendar.YEAR);
                                        int m = calendar.get(Calendar.MONTH) + 1;
                                        dlast = calendar.get(Calendar.DAY_OF_MONTH);
                                        if (i == 0) {

                                            fistDayInmonth = time;
                                            mfist=m;
                                            yfist=y;
                                        }else if(i == items.size() - 1){
                                            mlast=m;
                                            ying=y;
                                        }
                                        CalendarView.dayMap.put(y+"-"+m+"-"+dlast,time+"");


                                        Log.e(TAG, "qwe....time="+time);
                                    }

                                    // The number of months between the oldest and the newest day.
                                    // Within one year it is mfist - mlast: newest in month 5 and
                                    // oldest in month 4 gives 1. Across years, newest in month 1
                                    // and oldest in month 12 of the year before gives
                                    // (12-12)+1+0*12 = 1. A single day gives 0.
                                    int m_cnt=0;
                                    if(items.size() == 1) {
                                        //只有一天时间轴
                                        m_cnt=0;
                                    }else if(items.size() > 1){
                                        if(yfist==ying) m_cnt=mfist-mlast;
                                        else{
                                            m_cnt=(12-mlast)+mfist+(yfist-ying-1)*12;
                                        }
                                    }

                                    Log.e(TAG, "qwe...getVideoInfoOfDays()...y1="+yfist+" m1="+mfist+" day="+dlast+" m_cnt="+m_cnt);
                                    // Builds m_cnt + 1 month pages from oldest to newest, so the
                                    // last page is the newest month; that page is selected below.
                                    for (int i = m_cnt; i >=0; i--) {
                                        Calendar calendar = Calendar.getInstance();

                                        // The Calendar keeps today's time. The day of month is set
                                        // to 1, then year and month, before stepping back i months.
                                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                                        // Day 1 is set before the month, so a current day such as
                                        // the 31st cannot make the lenient Calendar roll into the
                                        // following month.
                                        calendar.set(Calendar.YEAR, yfist);
                                        calendar.set(Calendar.MONTH, mfist - 1);
                                        calendar.add(Calendar.MONTH, -i);
                                        calendarArr.add(calendar);
                                    }
                                    calendarAdapter.refreshData(calendarArr);
                                    calenTvDate.setText(yfist + getString(R.string.calendar_tips) + mfist + getString(R.string.calendar_tips1));
                                    calenVP.setCurrentItem(calendarArr.size()-1,false);
                                    // The newest day, days[0], is loaded first.
                                    getUrlByData(snCountry.sn, fistDayInmonth);
                                } else {
                                    // With no recording days, the picker is hidden, download and
                                    // delete are disabled and the player shows its empty state.
                                    if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();
                                    setNotVideoStyle();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Video", "CloudStorage_Failed_To_Load", "获取视频天数失败");
                                isDataFetcherCompleted = true;
                                cloudErrorStep = GET_VIDEO_DAYS_ERROR;
                                loadFailsSwitcher.setDisplayedChild(1);
                                LogUtils.e("获取视频信息：" + throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Loads the playlist for the day starting at time, in seconds. The player gets the URL itself,
     * while a second download of the same playlist is parsed into the timeline segments.
     */
    private void getUrlByData(String cid, long time) {

        // Download and delete stay disabled until the new segments are in place, so no range can
        // be chosen against the previous day's list.
        layDownload.setEnabled(false);
        layDel.setEnabled(false);
        LogUtils.i("getUrl: " + TimeUtils.getTestTime(time * 1000));
        Oss oss = Oss.get();
        addDisposable(getUrlDisposable = CloudAPI.getInstance()
                .getPlayListByDate(cid, oss.cloudInfo.account, oss.cloudToken.token, time, time + ONEDAY - 1, 0)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        // For a URL like "a/b/index.m3u8" the prefix becomes "a/b/"; if there is
                        // no '/', the previous prefix is kept.
                        int index = s.lastIndexOf("/");
                        if (index != -1) {
                            httpPrefix = s.substring(0, index + 1);
                            Log.i(TAG, "qwe...http url prefix:" + httpPrefix);
                        }
                        return s;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        changeOptionModo(OPTION_NONE);
                        videoPlayUrl = s;
                        Log.e(TAG, "qwe...url.len="+s.length()+" url="+s);
                        smartPlayer.setDatasourse(s);
                        playStart = false;
                        todayHasVideoStyle();
                        return s;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(String s) {
                        // The same playlist is fetched again on the IO scheduler, this time as a
                        // body to parse.
                        return CloudAPI.getInstance().downByUrl(s);
                    }
                })
                .map(new Function<ResponseBody, List<CloudVideo>>() {
                    @Override
                    public List<CloudVideo> apply(ResponseBody responseBody) throws Exception {
                        // The body is read to the end in 2 KB chunks, decoded as UTF-8 and parsed
                        // into segments; the read time is logged.
                        long start = System.currentTimeMillis();
                        InputStream inputStream = responseBody.byteStream();

                        ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();

                        int len = -1;
                        byte[] buffer = new byte[2048];

                        //循环读取
                        while ((len = inputStream.read(buffer)) != -1) {
                            //输出到字节输出流
                            bytestreams.write(buffer, 0, len);
                        }

                        try {
                            inputStream.close();
                        } catch (Exception ignore) {
                        }

                        byte[] city = bytestreams.toByteArray();

                        //识别到m3u8内容是字符串，直接new String
                        String returnStr = new String(city, "UTF-8");
                        Log.e("read time", String.valueOf(System.currentTimeMillis() - start));

                        List<CloudVideo> historyList = ResolveM3u8Utils.parseM3U8String(returnStr);
                        return historyList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CloudVideo>>() {
                    @Override
                    public void accept(List<CloudVideo> historyList) throws Exception {
                        // Refilling the shared list and notifying once updates both timelines.
                        list.clear();
                        list.addAll(historyList);
                        adapter.notifyDataSetChanged();  // 通知数据更新

                        if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();

                        // While snapScrollTime is 0, both timelines go to timeFromPrePage, each
                        // converted for its own view; any other value, including -1, snap-scrolls
                        // both views to that value.
                        if (snapScrollTime == 0) {
                            long currentTime = hsvProgress.getRelativeTime(timeFromPrePage);
                            long currentLandTime = landHistoryView.getRelativeTime(timeFromPrePage);
                            hsvProgress.setRelativeTime(currentTime);
                            landHistoryView.setRelativeTime(currentLandTime);
                        } else {
                            hsvProgress.snapScrollToPosition(snapScrollTime, true);
                            landHistoryView.snapScrollToPosition(snapScrollTime, true);
                        }
                        LogUtils.i("add video to adapter and currentTime: " + TimeUtils.getTestTime(hsvProgress.getCurrentTime()));
                        updateDataToTextView();
                        // From here on, the selection buttons work and the failure view is hidden.
                        timeIsInit = true;
                        layDownload.setEnabled(true);
                        layDel.setEnabled(true);
                        loadFailsSwitcher.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure leaves the previous segments in list and records
                        // GET_VIDEO_TIME_OF_DAY_ERROR, so retry reloads the day at
                        // currentDayIndex.
                        if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();
                        MtaManager.trackCustomEvent(WebPlayerActivity.this, "CloudStorage_Video", "CloudStorage_Failed_To_Load", "获取时间轴数据失败");
                        cloudErrorStep = GET_VIDEO_TIME_OF_DAY_ERROR;
                        //获取EVDS天数据时出错
                        loadFailsSwitcher.setVisibility(View.VISIBLE);
                        loadFailsSwitcher.setDisplayedChild(1);
                    }
                }));
    }

    /**
     * Used when there are no recording days at all: hides the date picker as well as disabling
     * download and delete.
     */
    private void setNotVideoStyle() {
        loadFailsSwitcher.setVisibility(View.GONE);
        dataPickerLayout.setVisibility(View.INVISIBLE);
        layDownload.setEnabled(false);
        layDel.setEnabled(false);
        smartPlayer.showNoVideo();
    }

    /**
     * Unlike setNotVideoStyle, keeps the picker visible and empties both timelines.
     */
    private void todayNoVideoStyle() {
        loadFailsSwitcher.setVisibility(View.GONE);
        layDownload.setEnabled(false);
        layDel.setEnabled(false);
        smartPlayer.showNoVideo();
        list.clear();
        adapter.notifyDataSetChanged();
    }

    private void todayHasVideoStyle() {
        layDownload.setEnabled(true);
        layDel.setEnabled(true);
    }

    /**
     * Maps a day index to local midnight in seconds, counted from the start of the 7- or 30-day
     * window. With ossType 2, index 0 is midnight seven days ago (the request's start time) and
     * index 7 is today's midnight.
     */
    private long getCalendarTime(Oss.VideoDay videoDay, SnCountry snCountry) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, (snCountry.ossType == 2 ? -7 : -30) + videoDay.index);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        LogUtils.i(TimeUtils.getTestTime(calendar.getTimeInMillis()));
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Decides whether to warn about an expired or expiring service before the recording days load.
     */
    private void checkExpire(SnCountry item, boolean needUpdate) {
        if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();

        // The warning ranges, in seconds: under one day, strictly between 2 and 3 days, or
        // strictly between 6 and 7 days. For example 200000 s (about 2.3 days) lies between 172800
        // and 259200 and warns, while 259200 exactly does not.
        boolean showAlertDialog = item.days < ONEDAY
                || (item.days < ONEDAY * 3 && item.days > ONEDAY * 2)
                || (item.days < ONEDAY * 7 && item.days > ONEDAY * 6);
        if (showAlertDialog) {
            LogUtils.i("剩余时间不足");

            // For an expired service the once-per-day flag key is sn plus "overDue"; for one about
            // to expire the key ends in today's date. If the flag is already set, the days load at
            // once unless needUpdate is true; otherwise the dialog shows, the flag is set, and the
            // days load only from the dialog's cancel button.
            if (item.days <= 0) {
                if (PreferenceUtil.isTodayShowRenewDialog(this, item.sn + "overDue")) {
                    if (!needUpdate)
                        getVideoInfoOfDays(item);
                } else {
                    showRenewDialog(getString(R.string.Cloud_Expired));
                    PreferenceUtil.setTodayShowRenewDialog(this, item.sn + "overDue", true);
                }
            } else {
                String tag = item + new SimpleDateFormat("yyyy_MM_dd").format(new Date());
                if (PreferenceUtil.isTodayShowRenewDialog(this, tag)) {

                    if (!needUpdate)
                        getVideoInfoOfDays(item);
                } else {
                    showRenewDialog(getString(R.string.Cloud_Expire));
                    PreferenceUtil.setTodayShowRenewDialog(this, tag, true);
                }
            }
        } else {
            // Outside the warning ranges both flags are cleared, so a later warning can show
            // again.
            String tag = item + new SimpleDateFormat("yyyy_MM_dd").format(new Date());
            PreferenceUtil.setTodayShowRenewDialog(this, item + "overDue", false);
            PreferenceUtil.setTodayShowRenewDialog(this, tag, false);
            if (!needUpdate)
                getVideoInfoOfDays(item);
        }

    }

    /**
     * 渐使用dialog显示过期和即将过期
     */
    private void showRenewDialog(String content) {
        // Renew opens the purchase flow and sets needUpdataCloudInfo, so onResume fetches cloud
        // info again with needUpdate true. Cancel goes on to load the recording days. The event
        // recorded depends on whether snCountry.days is negative.
        NotifyDialog notifyDialog = new NotifyDialog(this);
        notifyDialog.setButtonText(R.string.Cloud_Renew, R.string.CANCEL);
        notifyDialog.show(content, view -> {
            LogUtils.i("跳转到续费界面");
            notifyDialog.dismiss();

            if (snCountry.days < 0)
                MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_Expired_Renewals");
            else MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_ExpiringSoon_Renewals");
            Intent intent = new Intent(this, WebViewActivity.class);
            MtaManager.trackCustomEvent(this, "cloudStrogeClicked", "主页");
            goOpenCLoud();
            needUpdataCloudInfo = true;
        }, view -> {
            LogUtils.i("取消对话框");
            notifyDialog.dismiss();

            if (snCountry.days < 0)
                MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_Expired_Cancel");
            else MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_ExpiringSoon_Cancel");
            getVideoInfoOfDays(snCountry);
        });
    }

    private void updateDataToTextView() {
        // The label shows timeFromPrePage only when snapScrollTime is 0 and a time was passed in;
        // otherwise it shows the portrait timeline's current time. The text is set one second
        // later on the main thread.
        long relativeTime = (timeFromPrePage==0 || snapScrollTime != 0) ? hsvProgress.getCurrentTime() : timeFromPrePage;
        addDisposable(Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    LogUtils.i("格式化时间到展示的控件上: " + mShowDateFormat.format(relativeTime));
                    tvDate.setText(mShowDateFormat.format(relativeTime));
                    tv_date_land.setText(tvDate.getText());
                }));
        // Playback is started explicitly only for these two os values.
        if (dev.os == 148 || dev.os == 166) {
            smartPlayer.startPlay();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playStart) {
            smartPlayer.onConfigurationChanged(newConfig.orientation, true);
            if (!smartPlayer.isLand())
                clickToLand = false;
            setReslution();
            performVideoLayoutAction();
        }
    }

    private void performVideoLayoutAction() {
        // In landscape the title row and bottom container are hidden, the download-list icon is
        // hidden and the system bars are hidden; in portrait all return.
        boolean land = isLand();

        ll_title.setVisibility(land ? View.GONE : View.VISIBLE);
        tb_title.setRightImageShow(!land);

        webPlayerBottomContainer.setVisibility(land ? View.INVISIBLE : View.VISIBLE);

        if (!land) {
            hsvProgress.requestLayout();
        } else {
            landHistoryView.requestLayout();
            // The landscape timeline takes the portrait timeline's relative position, so the same
            // moment stays in view after rotating.
            landHistoryView.setRelativeTime(hsvProgress.getRelativeTime());
        }
        // Rotating after a finished fetch with no days shows the no-video state again.
        if (isCloudVideoEmpty()) setNotVideoStyle();
        toggleSystemBarVisibility(!land);

    }

    @Override
    public void connectServer() {
        smartPlayer.pause();
    }

    @Override
    public void disconnectServer() {
        smartPlayer.showRefresh();
    }

    private boolean isCloudVideoEmpty() {
        // A fetch that is still running or has not started never counts as empty.
        return isDataFetcherCompleted && (days == null || days.size() == 0);
    }


    private boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A value of 0 restores both bars. The flag set hides the status and navigation bars in sticky
     * immersive mode and keeps a stable full-screen layout, so the video does not jump when the
     * bars appear.
     */
    protected void toggleSystemBarVisibility(boolean showNavBar) {
        if (showNavBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                videoLayout.setSystemUiVisibility(0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                videoLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }


    @OnClick(R.id.tvDate)
    public void selectDay() {
        if (dialog != null)
            dialog.show(getSupportFragmentManager(), "picktime");
        else {
            initTimeSeletor();
            dialog.show(getSupportFragmentManager(), "picktime");
        }
    }

    /**
     * Opens the download list for this camera, passing on from.
     */
    public void downloadManager() {
        MtaManager.trackCustomEvent(this, "CloudStorage_Video", "Cloudstorage_DownloadList");
        startActivity(new Intent(this, CloudVideoDownloadActivity.class)
                .putExtra("cid", dev.cid).putExtra("from", from));
    }


    @Override
    public void onBackPressed() {
        if (isLand()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        MtaManager.trackCustomEvent(this, "CloudStorage_Video", "Cloudstorage_ClosePage");
        super.onBackPressed();
    }

    /**
     * Switches the page between playback and range selection. Selection disables the player's
     * controls and the date picker, swaps the delete/download bar for the confirm bar, lowers the
     * timeline precision to scale_min and turns on selection; the labels depend on whether the
     * mode is download or delete.
     */
    private void changeOptionModo(int optionIndex) {
        smartPlayer.setControllerEnable(optionIndex == OPTION_NONE);
        dataPickerLayout.setEnabled(optionIndex == OPTION_NONE);
        ll_del_and_down.setVisibility(optionIndex == OPTION_NONE ? View.VISIBLE : View.GONE);
        rl_select.setVisibility(optionIndex == OPTION_NONE ? View.GONE : View.VISIBLE);
        adapter.setPrecision(optionIndex == OPTION_NONE ? scale_max : scale_min);
        hsvProgress.enableSelection(optionIndex != OPTION_NONE);
        hsvProgress.setSelectionParameter(optionIndex == OPTION_DEL ? -1 : (long) -2, (long) -3);
        tv_do_action.setText(optionIndex == OPTION_DOWN ? R.string.OUTDOOR_DOWNLOAD : R.string.DELETE);
        tips.setText(optionIndex == OPTION_DOWN ? R.string.Cloud_Down_Time : R.string.Cloud_Time_Delete);
        tips.setVisibility(optionIndex == OPTION_NONE ? View.INVISIBLE : View.VISIBLE);
    }

    @OnClick(R.id.tv_sure)
    public void sure() {
        ArrayList<CloudVideo> cvs = getSelectVideos();
        if (cvs.size() == 0) {
            ToastUtil.showToast(this, getString(R.string.Cloud_No_video));
            return;
        }
        if (option == OPTION_DOWN) {

            MtaManager.trackCustomEvent(this, "CloudStorage_Video", "Cloudstorage_Download");

            // Network type 2 first goes through the confirmation in showMobileNetWorkDialog.
            if (NetUtils.getJfgNetType(this) == 2) {
                showMobileNetWorkDialog(cvs);
            } else {
                mProgressDialog.showDialog("");
                // The task is started on the IO scheduler; afterwards the progress dialog closes,
                // the download list opens and the page returns to playback mode.
                addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        DownloaderWrapper.startDownloadCloudVideoTask(dev.cid, selectTime, httpPrefix, cvs);
                        emitter.onNext(1);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {

                                if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();
                                downloadManager();
                                option = OPTION_NONE;
                                changeOptionModo(option);
                            }
                        }));


            }


        } else if (option == OPTION_DEL) {
            MtaManager.trackCustomEvent(this, "CloudStorage_Video", "Cloudstorage_Delete");

            showDelDialog();
        }

    }

    /**
     * Leaves selection mode without re-enabling the player controls or resetting the labels; the
     * precision is restored only if it is at scale_min.
     */
    private void showDefultLayout() {
        option = OPTION_NONE;
        ll_del_and_down.setVisibility(View.VISIBLE);
        rl_select.setVisibility(option == OPTION_NONE ? View.GONE : View.VISIBLE);
        hsvProgress.enableSelection(false);
        if (adapter.getPrecision() == scale_min) adapter.setPrecision(scale_max);
    }

    /**
     * d is the pending delete request; isDeleteComplete is false only while a delete is
     * outstanding, and the 30-second check reads it.
     */
    private Disposable d;
    private boolean isDeleteComplete = true;

    private void performDeleteCloudVideoAction() {
        // Timeout check: if no result has arrived after 30 seconds, a failure message shows and
        // the request is disposed.
        hsvProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDeleteComplete) {
                    ToastUtil.showToast(hsvProgress.getContext(), "删除失败");
                    if (d != null) {
                        d.dispose();
                        LogUtils.i("delete overtime ,,delete fails");
                    }
                    isDeleteComplete = true;
                }
            }
        }, 30 * 1000);
        // Set after scheduling; the check runs later on the main thread, so it sees this value.
        isDeleteComplete = false;
        LogUtils.i("删除时间点:" + TimeUtils.getTestTime(selectTime[0]) + "-" + TimeUtils.getTestTime(selectTime[1]));
        Oss oss = Oss.get();
        addDisposable(d = CloudAPI.getInstance()
                .delectSelectVideo(snCountry.sn, oss.cloudInfo.account, oss.cloudToken.token, selectTime[0] / 1000, selectTime[1] / 1000, new CloudAPI.OperatorListener() {

                    @Override
                    public void operatorResult(boolean success) {
                        if (!success) {
                            isDeleteComplete = true;
                            changeOptionModo(OPTION_NONE);
                            if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();

                            ToastUtil.showToast(WebPlayerActivity.this, getString(R.string.Cloud_Delete_fail));
                            LogUtils.e("del cloud video failure");
                        } else {
                            isDeleteComplete = true;
                            ToastUtil.showToast(WebPlayerActivity.this, getString(R.string.DELETED_SUC));
                            // After a successful delete the day is reloaded; getUrlByData then
                            // resets the mode and closes the progress dialog.
                            getUrlByData(snCountry.sn, days.get(currentDayIndex));

                        }
                    }
                }));
    }

    private void showDelDialog() {
        // Playback pauses while the dialog is open. Confirming resets option, shows progress and
        // starts the delete; cancelling returns to playback mode.
        smartPlayer.pause();
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);

        dialog.show(R.string.Cloud_Delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option = OPTION_NONE;
                dialog.dismiss();
                mProgressDialog.showDialog("");
                performDeleteCloudVideoAction();

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option = OPTION_NONE;
                changeOptionModo(OPTION_NONE);
                dialog.dismiss();
            }
        });
    }


    /**
     * Continuing leaves selection mode through showDefultLayout, starts the download task on the
     * IO scheduler and then opens the download list; the dialog has no cancel action.
     */
    private void showMobileNetWorkDialog(ArrayList<CloudVideo> list) {
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.Down_Continue, R.string.CANCEL);

        dialog.show(R.string.Mobile_Network, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDefultLayout();
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        DownloaderWrapper.startDownloadCloudVideoTask(dev.cid, selectTime, httpPrefix, list);
                        emitter.onNext(1);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                downloadManager();
                            }
                        });

            }
        }, null);

    }

    @OnClick(R.id.tv_cancle)
    public void cancel() {
        option = OPTION_NONE;
        changeOptionModo(OPTION_NONE);
    }

    /**
     * Stores the selection in selectTime and keeps each segment whose end time, begin + duration *
     * 1000, lies strictly inside the selection. For example, begin 1000000 ms with duration 10 s
     * ends at 1010000 and is kept for a selection from 1005000 to 1020000. The durations add up
     * into selectTime[2].
     */
    private ArrayList<CloudVideo> getSelectVideos() {
        ArrayList<CloudVideo> historyList = new ArrayList<>();
        HistoryWheelView.SelectionTime selectionTime = hsvProgress.getSelectionTime();
        selectTime[0] = selectionTime.startTime;
        selectTime[1] = selectionTime.endTime;

        long totalDuration = 0;
        for (int i = 0; i < list.size(); i++) {
            CloudVideo cv = list.get(i);
            if (cv.begin + cv.duration * 1000.0 > selectionTime.startTime && cv.begin + cv.duration * 1000.0 < selectionTime.endTime) {
                historyList.add(cv);
                totalDuration += cv.duration;
            }
        }
        selectTime[2] = totalDuration;
        return historyList;
    }



    private String videoPlayUrl;
    private Disposable getUrlDisposable;


    @Override
    protected void onResume() {
        super.onResume();
        smartPlayer.onResume(false);
        if (isLand()) {
            toggleSystemBarVisibility(false);
        }

        if (goPay) {
            goPay = false;
            getCloudStatus();
        }

        if (needUpdataCloudInfo) {
            needUpdataCloudInfo = false;
            getCloudInfo(Oss.get().cloudToken.token, true);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        smartPlayer.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        smartPlayer.onDestory();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    @Override
    public void onHistoryTimeChanged(long timeMsc) {
        LogUtils.i(timeMsc + "");
        if (option != OPTION_NONE) return;
        long relativeTime;
        long mills;
        if (isLand()) {
            relativeTime = landHistoryView.getRelativeTime();
            mills = landHistoryView.getCurrentTime();
        } else {
            relativeTime = hsvProgress.getRelativeTime();
            mills = hsvProgress.getCurrentTime();
        }
        tvDate.setText(mShowDateFormat.format(mills));
        tv_date_land.setText(tvDate.getText());
        MtaManager.trackCustomEvent(this, "CloudStorage_Video", "CloudStorage_Drag_Dnd_Drop_Timeline");
        Log.e("move", smartPlayer.seekTo(relativeTime) ? "success" : "fails");
    }

    private boolean hasDownloadTask() {
        // OkGo is initialised with the application before the download task map is read.
        OkGo.getInstance().init(getApplication());
        for (Map.Entry<String, DownloadTask> entry : OkDownload.getInstance().getTaskMap().entrySet()) {
            DownloadTask downloadTask = entry.getValue();
            // 2: task is downloading
            if (downloadTask.progress.status == 2) return true;
        }
        return false;
    }

    private OrientationEventListener mOrientationListener;

    private final void startListener() {
        // Works only after playback starts and when the full-screen button has not forced
        // landscape. Readings from 0 to 30 or from 330 up request portrait, and 230 to 310
        // requests landscape, each only when the current request is the opposite. The unknown
        // reading -1 and readings near 90 fall in neither band.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!playStart) return;

                if (!clickToLand) {
                    // 设置竖屏
                    if (((rotation >= 0) && (rotation <= 30) || rotation >= 330)) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    //设置横屏
                    else if (((rotation >= 230) && (rotation <= 310))) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }

                }

            }
        };
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void onSelectionChanged(HistoryWheelView.SelectionTime selectionTime) {
        timeView.setPosition(selectionTime.rectLeft, selectionTime.rectRight,
                TimeUtils.getHMSTime(selectionTime.startTime), TimeUtils.getHMSTime(selectionTime.endTime));
    }

    @Override
    public void onScrolling(long relativeTimeMsc) {
    }
}
