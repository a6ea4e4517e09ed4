/*
 * Plays one camera's cloud-stored video. It checks the cloud service status, logs in to the cloud
 * account when needed, finds the camera's service entry, and loads which days in the last 7 or 30
 * days have recordings. Loading a day fetches its playlist URL, hands that URL to the texture-view
 * player, and parses the m3u8 into CloudVideo segments for the history wheel; the newest day loads
 * first, and the month calendar can pick another. The wheel drives seeking and, in download or
 * delete mode, a time range that is copied into selectTime before a download task starts or a
 * server delete runs. Each failure records its step in cloudErrorStep, and the retry text re-runs
 * only that step.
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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.CloudAPI;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.CloudToken;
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
import com.prinono.netcam.activity.device.view.SwitchButton;
import com.prinono.netcam.calendarview.CalendarAdapter;
import com.prinono.netcam.calendarview.CalendarView;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.dialog.PlayerTimeSelectDialog;
import com.prinono.netcam.oss.OssJumper;
import com.prinono.netcam.util.DownloaderWrapper;
import com.prinono.netcam.util.ResolveM3u8Utils;
import com.prinono.netcam.view.KXMediaTextureView;
import com.prinono.netcam.widget.wheel.HistoryWheelView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.util.px.DensityUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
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
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Acts as the history wheel's time and selection listener and as the single click handler for the
 * layout. The screen's state lives in the fields below, and the list field is both the wheel's
 * data set and the source for range queries.
 */
public class WebPlayerNewActivity extends BaseSessionActivity implements HistoryWheelView.HistoryListener, HistoryWheelView.SelectionChangeListener, View.OnClickListener {
    @BindView(R.id.video_layout)
    RelativeLayout videoLayout;
    @BindView(R.id.imgPlay)
    SwitchButton imgPlay;
    @BindView(R.id.playView)
    KXMediaTextureView playView;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.ImgLeft)
    View ImgLeft;
    @BindView(R.id.ImgRight)
    View ImgRight;
    @BindView(R.id.proLoad)
    ProgressBar proLoad;
    @BindView(R.id.tvOpenCloud)
    TextView tvOpenCloud;
    /**
     * Camera whose cloud video is shown. Its cid picks the matching SnCountry entry, and it is
     * passed to download tasks, activation and the purchase page.
     */
    MsgCidData dev;
    @BindView(R.id.layCloudUnOpen)
    View layCloudUnOpen;
    @BindView(R.id.layCloudAct)
    View layCloudAct;
    @BindView(R.id.tvOssAct)
    TextView tvOssAct;
    @BindView(R.id.layBottom)
    View layBottom;
    @BindView(R.id.iv_listen)
    ImageView iv_listen;
    @BindView(R.id.tb_title)
    TitleBar tb_title;

    @BindView(R.id.tvLoadFail)
    TextView tvLoadFail;
    @BindView(R.id.layRecord)
    View layRecord;
    @BindView(R.id.layLanBack)
    View layLanBack;
    @BindView(R.id.layListen)
    View layListen;
    @BindView(R.id.layFull)
    View layFull;
    @BindView(R.id.layTakePic)
    View layTakePic;
    @BindView(R.id.ll_title)
    View layTitle;
    @BindView(R.id.layDate)
    View layDate;
    @BindView(R.id.layBar1)
    View layBar1;
    @BindView(R.id.layDownload)
    View layDownload;
    @BindView(R.id.layDel)
    View layDel;

    /**
     * Adapter for hsvProgress that returns the live list field. Refilling list and calling
     * notifyDataSetChanged is how newly parsed segments reach the wheel.
     */
    HistoryWheelView.HistoryDataAdapter adapter;
    @BindView(R.id.history_view)
    HistoryWheelView hsvProgress;
    /**
     * Segments parsed from the current day's playlist. Each successful getUrlByData clears and
     * refills it.
     */
    ArrayList<CloudVideo> list = new ArrayList<>();
    /**
     * Service entry for dev.cid, set in getCloudInfo. Its sn is used by every later day, playlist
     * and delete request, so those paths need getCloudInfo to have succeeded first.
     */
    SnCountry snCountry;
    @BindView(R.id.layDownDel)
    View layDownDel;
    @BindView(R.id.layCancel)
    View layCancel;
    @BindView(R.id.imgVDownDel)
    ImageView imgVDownDel;

    @BindView(R.id.layBtm)
    View layBtm;
    @BindView(R.id.tvDownDel)
    TextView tvDownDel;
    @BindView(R.id.ll_del_and_down)
    View ll_del_and_down;

    /**
     * Formats millisecond values for the date label, so callers holding seconds multiply by 1000
     * first.
     */
    SimpleDateFormat mShowDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat mShowDateFormatTime = new SimpleDateFormat("HH:mm:ss");
    /**
     * Directory part of the current playlist URL, up to and including the last slash. It is passed
     * to DownloaderWrapper together with the selected segments.
     */
    String httpPrefix = "";

    /**
     * Filled by getSelectVideos. Index 0 and index 1 hold the start and end of the wheel selection
     * in milliseconds, and index 2 holds the summed duration of the matching segments. The delete
     * request divides 0 and 1 by 1000.
     */
    long[] selectTime = new long[3];
    private boolean isDownload;
    private boolean isDel;
    /**
     * Current wheel mode. OPTION_NONE plays and seeks, while OPTION_DOWN and OPTION_DEL turn on
     * range selection; onHistoryTimeChanged ignores seeks outside OPTION_NONE.
     */
    private int option = OPTION_NONE;
    private static final int OPTION_NONE = 0;
    private static final int OPTION_DOWN = 1;
    private static final int OPTION_DEL = 2;
    private HistoryWheelView landHistoryView;
    /**
     * Wheel precision values: scale_max in normal playback and scale_min while a download or
     * delete range is being chosen (see changeOptionModo).
     */
    public static final int scale_max = 360;
    public static final int scale_min = 60;
    private OrientationEventListener mOrientationListener;
    /**
     * Gate for the orientation sensor listener; only that listener reads it here.
     */
    private boolean playStart = false;
    /**
     * Cleared when the day query is subscribed. It is set again on success, on error and on
     * termination.
     */
    private boolean isDataFetcherCompleted = false;
    /**
     * Set once a day's playlist has loaded. Until then the download and delete mode buttons return
     * without doing anything.
     */
    private boolean timeIsInit = false;//刚进入界面云存储时间没初始化
    private boolean isAudio;
    private Disposable getUrlDisposable;
    /**
     * Seconds in a day. A day query covers day to day + ONEDAY - 1, so a midnight of 1000000 s
     * gives the range 1000000 to 1086399.
     */
    private static final int ONEDAY = 24 * 60 * 60;
    /**
     * Midnight timestamps in seconds of the days that have recordings, sorted newest first by
     * getVideoInfoOfDays.
     */
    private ArrayList<Long> days = new ArrayList<>();
    /**
     * Last valid video size reported by the player, used to keep the aspect ratio when the
     * orientation changes. It stays 0 until the first valid size arrives.
     */
    private int mVideoWid;
    private int mVideoHei;
    /**
     * Used to retry or refresh the day's playlist after an error or a delete. Only a calendar pick
     * of a day that is present in days changes it.
     */
    private int currentDayIndex = 0;//当前视频的时间在days数组中的下标
    /**
     * Set when the renew dialog opens the purchase page, so that onResume reloads the service
     * entry and runs the expiry check again.
     */
    private boolean needUpdataCloudInfo = false;
    private long snapScrollTime = 0;

    private static final int GET_CLOUD_STATUS_ERROR = 0;
    private static final int LOGIN_CLOUD_ERROR = 1;
    private static final int GET_CLOUD_INFO_ERROR = 2;
    private static final int GET_VIDEO_DAYS_ERROR = 3;
    private static final int GET_VIDEO_TIME_OF_DAY_ERROR = 4;
    private static final int ACTIVITY_OSS_ERROR = 5;

    /**
     * A status failure does not touch this field. While it still has its initial value, the retry
     * therefore calls getCloudStatus again.
     */
    private int cloudErrorStep = 0;//当云存储接口请求失败时，标记哪个节点的错误
    /**
     * True only after the full-screen button forced landscape. While it is set, back returns to
     * portrait instead of leaving, and the sensor listener makes no changes.
     */
    private boolean clickToLand = false;

    private boolean goPay = false;//是否跳到支付页面
    /**
     * init overwrites this with the "timeFromPrePage" extra, which defaults to 0. When it is
     * non-zero, updateDataToTextView shows it instead of the wheel's current time.
     */
    private Long timeFromPrePage = 2060573L;

    /**
     * Value of the "from" extra. A value of 1 makes the title back arrow finish at once, and the
     * value is forwarded to the download list screen.
     */
    int from;
    /**
     * Cleared while a delete request is in flight. The 30-second watchdog in
     * performDeleteCloudVideoAction only acts if it is still false.
     */
    private boolean isDeleteComplete = true;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_webplay_new;

    }

    /**
     * Reads the extras before initView, which depends on dev. The title's right button opens the
     * download list for this camera.
     */
    @Override
    protected void init() {
        from = getIntent().getIntExtra("from", 0);
        this.dev = WebPalyerHelper.getDateFromIntent(getIntent());
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View v) {
                // onBackPressed would first leave forced landscape; from 1 skips that and closes
                // the screen directly.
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
                startActivity(new Intent(WebPlayerNewActivity.this, CloudVideoDownloadActivity.class).putExtra("cid", dev.cid).putExtra("from", from));
            }
        });
        // Read here, before initView, so the field initializer never reaches updateDataToTextView.
        timeFromPrePage = getIntent().getLongExtra("timeFromPrePage", 0);
        initView();
    }

    /**
     * Resumes the player. After a purchase trip it reloads the service entry with
     * needToGetVideoDays false, which leads to checkExpire and, if that allows it, a new day
     * query.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playView.start();
        if (needUpdataCloudInfo) {
            needUpdataCloudInfo = false;
            getCloudInfo(Oss.get().cloudToken.token, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the player in onPause; onResume starts it again.
        playView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the base class teardown.
        playView.relase();
    }

    /**
     * Wires up the wheel, click handlers, calendar and player, then starts the cloud request
     * chain. It does nothing when no device came in the intent.
     */
    private void initView() {
        if (dev == null) return;
        tb_title.setTitle(dev.getFinalAlias());

        tvDate.setText(mShowDateFormat.format(now()));

        adapter = new HistoryWheelView.HistoryDataAdapter() {
            @Override
            public Collection<CloudVideo> getDataSet() {
                return list;
            }
        };
        // Starts in playback precision; changeOptionModo switches precision when a selection mode
        // begins or ends.
        adapter.setPrecision(scale_max);
        adapter.setPrecisionInterval(10L);
        hsvProgress.setDataAdapter(adapter);
        hsvProgress.setHistoryListener(this);
        hsvProgress.addSelectionChangedListener(this);

        // When the props manager has no data for this cid, the status and expiry checks are
        // skipped: the code logs in, fetches the service entry and goes straight to the day query.
        // Otherwise getCloudStatus decides between activation, purchase and loading.
        if (DevicePropsManager.getInstance().getCidDataByCid(dev.cid) == null) {
            Oss.get().login(new Oss.LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken result) {
                    if (result != null) {
                        getCloudInfo(result.token, false, true);
                    } else {
                        // The failure is handled on the UI thread because it changes view
                        // visibility. It records LOGIN_CLOUD_ERROR so that the retry text calls
                        // initOssInfo.
                        runOnUiThread(() -> {
                            tvLoadFail.setVisibility(View.VISIBLE);
                            cloudErrorStep = LOGIN_CLOUD_ERROR;
                        });
                    }
                }
            });
        } else {
            getCloudStatus();
        }

        tvOpenCloud.setOnClickListener(this);
        tvOssAct.setOnClickListener(this);
        tvLoadFail.setOnClickListener(this);
        layLanBack.setOnClickListener(this);

        layCloudUnOpen.setOnClickListener(this);
        layCloudAct.setOnClickListener(this);
        layTakePic.setOnClickListener(this);
        layRecord.setOnClickListener(this);
        layListen.setOnClickListener(this);
        layFull.setOnClickListener(this);
        layDate.setOnClickListener(this);
        layCalenBg.setOnClickListener(this);
        layCalenBtm.setOnClickListener(this);

        layDownload.setOnClickListener(this);
        layDel.setOnClickListener(this);
        layDownDel.setOnClickListener(this);
        layCancel.setOnClickListener(this);

        hsvProgress.setVertical(true);

        // The calendar must exist before any day query completes, because that query fills
        // calendarArr and calendarAdapter.
        initCalendar();

        playView.initView();

        // Player callbacks: size changes resize the video area, progress moves the wheel, and
        // prepared hides the spinner.
        playView.setDelegate(new KXMediaTextureView.Delegate() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                int sw = DensityUtil.getScreenWidth(WebPlayerNewActivity.this);
                int sh = DensityUtil.getScreenHeight(WebPlayerNewActivity.this);
                Log.e(TAG, "qwe...onVideoSizeChanged()...sw=" + sw + " sh=" + sh + " width=" + width + " height=" + height);

                // A non-positive width is treated as unplayable and only produces a toast.
                if (width <= 0) {
                    ToastUtil.showToast(WebPlayerNewActivity.this, getString(R.string.cloud_file_no_player));
                } else {
                    mVideoWid = width;
                    mVideoHei = height;
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                    // Keeps the video's aspect ratio at screen width. For example, a 1920×1080
                    // stream on a 1080-pixel-wide screen gives 1080 × 1080 / 1920 = 607 pixels,
                    // because integer division rounds down.
                    int h = height * sw / width;
                    param.height = h;
                    videoLayout.setLayoutParams(param);

                    proLoad.setVisibility(View.GONE);
                    imgPlay.setChecked(true);
                }
            }

            @Override
            public void onProgress(final int status, final int relativeTime) {
                // Updates with status -1 are ignored. While the wheel reports it is locked, its
                // position is not overwritten.
                if (status != -1) {
                    if (hsvProgress.isLocked()) {
                        return;
                    }
                    hsvProgress.setRelativeTime(relativeTime);
                }
            }

            @Override
            public void onPrepared() {
                proLoad.setVisibility(View.GONE);
            }
        });

        // Tapping the video shows the play toggle for two seconds, and hides it afterwards only if
        // playback is still running.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPlay.setVisibility(View.VISIBLE);
                imgPlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playView.isPlaying) {
                            imgPlay.setVisibility(View.GONE);
                        }
                    }
                }, 2 * 1000);
            }
        });


        // Checking the toggle loads videoPlayUrl when nothing is playing and resumes otherwise;
        // unchecking it stops playback. videoPlayUrl stays null until getUrlByData has stored a
        // URL.
        imgPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    imgPlay.setVisibility(View.GONE);
                    if (!playView.isPlaying) {
                        proLoad.setVisibility(View.VISIBLE);
                        playView.init(videoPlayUrl);
                    } else {
                        playView.start();
                    }
                } else {
                    playView.stop();
                }
            }
        });

    }

    private boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hidden mode sets immersive-sticky full-screen flags on the video layout, and shown mode
     * clears them. Both branches apply only on KitKat and later.
     */
    protected void toggleSystemBarVisibility(boolean shown) {
        if (shown) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int flag = View.SYSTEM_UI_FLAG_VISIBLE;
                videoLayout.setSystemUiVisibility(flag);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                videoLayout.setSystemUiVisibility(flag);
            }
        }
    }

    /**
     * The passed value is discarded. The wheel's own relative time is read instead, from the
     * landscape wheel when in landscape and that wheel exists, and is then sent to seekTo.
     */
    @Override
    public void onHistoryTimeChanged(long newRelativeTime) {
        if (option != OPTION_NONE) return;
        if (isLand()) {
            newRelativeTime = landHistoryView != null ? landHistoryView.getRelativeTime() : hsvProgress.getRelativeTime();
        } else {
            newRelativeTime = hsvProgress.getRelativeTime();
        }
        playView.seekTo(newRelativeTime);
    }

    @Override
    public void onScrolling(long newTime) {

    }

    @Override
    public void onSelectionChanged(HistoryWheelView.SelectionTime newTimes) {
    }

    /**
     * Rotates by sensor once playback has started, unless the button forced full screen. An angle
     * of 0–30 or 330 and up counts as portrait and 230–310 as landscape; other angles, such as 120
     * or 320, change nothing. The orientation is requested only when it differs from the current
     * request.
     */
    private void startListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (playStart && !clickToLand) {
                    boolean isPort = false, isLand = false;
                    if ((rotation >= 0 && rotation <= 30) || rotation >= 330) {
                        isPort = true;
                    } else if (rotation >= 230 && rotation <= 310) {
                        isLand = true;
                    }
                    if (isPort) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.e(TAG, "qwe....竖屏");
                        }
                        return;
                    }

                    if (isLand) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            Log.e(TAG, "qwe....横屏");
                        }
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    public void onBackPressed() {
        // Leaving forced landscape consumes the back press, so a second press is needed to close
        // the screen.
        if (clickToLand) {
            clickToLand = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dispatches on cloudErrorStep so that only the failed step runs again. For
            // GET_VIDEO_TIME_OF_DAY_ERROR it reloads the day at currentDayIndex.
            case R.id.tvLoadFail:
                proLoad.setVisibility(View.VISIBLE);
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
            case R.id.tvOpenCloud:
                goPay = true;
                goOpenCLoud();
                break;

            case R.id.tvOssAct:
                activityCloudService(dev.cid);
                break;

            case R.id.layDate:
                // The calendar opens only after the day query has found at least one day.
                if(days.size() > 0) {
                    layCalenBg.setVisibility(View.VISIBLE);
                }

                break;



            // Full screen is only allowed while playing, and clickToLand marks the landscape as
            // forced by the button.
            case R.id.layFull:
                if (!playView.isPlaying) {
                    return;
                }
                clickToLand = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case R.id.layLanBack:
                if (!playView.isPlaying) {
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case R.id.layListen:
                // Toggles audio and keeps the icon's selected state matching it.
                isAudio = !isAudio;
                playView.openAudio(isAudio);
                iv_listen.setSelected(isAudio);
                break;

            case R.id.layCalenBg:
                layCalenBg.setVisibility(View.GONE);
                break;

            case R.id.layTakePic:
                if (!playView.isPlaying) {
                    return;
                }
                // Does nothing when not playing. Otherwise it saves the current frame as a PNG
                // named by the current millisecond time, copies it to the camera folder and
                // notifies the system of the new file.
                String savePath = PathGetter.getJiaFeiGouPhotos() + File.separator + System.currentTimeMillis()
                        + ".png";
                Bitmap m = playView.getBitmap();

                try {
                    if (FileUtils.saveBitmap(m, savePath)) {
                        Utils.saveFileToDCIMCamera(this, new File(savePath), true);
                        Utils.sendBroad2System(this, savePath);

                        ToastUtil.showToast(this, "截图已保存至图库");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(this, "截图保存失败");
                }
                break;
            case R.id.layRecord:
                ToastUtil.showToast(this, getString(R.string.global_not_support));
                break;

            case R.id.layDownDel:
                // For a download this starts the task; for a delete it opens the confirm dialog.
                // selectTime is filled before execution falls through, so the reset below does not
                // change the range the dialog will delete.
                downloadOrDel();
                // 执行后继续恢复默认界面
            case R.id.layCancel:
                ll_del_and_down.setVisibility(View.VISIBLE);
                layBtm.setVisibility(View.GONE);
                option = OPTION_NONE;
                changeOptionModo(option);
                break;

            case R.id.layDel:
                // A delete needs a loaded day first.
                if (!timeIsInit) return;

                option = OPTION_DEL;
                changeOptionModo(option);
                tvDownDel.setText(R.string.DELETE);
                ll_del_and_down.setVisibility(View.GONE);
                layBtm.setVisibility(View.VISIBLE);
                imgVDownDel.setSelected(false);
                break;

            case R.id.layDownload:
                if (!timeIsInit) return;

                // A new download mode is refused while any OkDownload task is loading.
                if (hasDownloadTask()) {
                    ToastUtil.showToast(WebPlayerNewActivity.this, getString(R.string.DOWNLOADING_VIDEO));
                    return;
                }
                option = OPTION_DOWN;
                changeOptionModo(option);
                tvDownDel.setText(R.string.OUTDOOR_DOWNLOAD);
                ll_del_and_down.setVisibility(View.GONE);
                layBtm.setVisibility(View.VISIBLE);
                imgVDownDel.setSelected(true);

                break;
        }
    }

    /**
     * Selection modes use the finer scale_min precision and enable wheel selection, and normal
     * mode restores scale_max. The first selection argument differs between delete and the other
     * modes.
     */
    private void changeOptionModo(int opt) {
        adapter.setPrecision(opt == OPTION_NONE ? scale_max : scale_min);
        hsvProgress.enableSelection(opt != OPTION_NONE);
        hsvProgress.setSelectionParameter(opt == OPTION_DEL ? -1 : -2, -3);
    }

    /**
     * 获取[selectTime[0],selectTime[1]]之间的视频
     */
    private ArrayList<CloudVideo> getSelectVideos() {
        // A segment is picked when its end time, begin plus duration × 1000, lies strictly inside
        // the selection; its start time is not checked. With a selection of 1000000–1300000, a 60
        // s segment beginning at 950000 ends at 1010000 and is picked, while a 30 s segment
        // beginning at 1280000 ends at 1310000 and is not.
        HistoryWheelView.SelectionTime time = hsvProgress.getSelectionTime();
        selectTime[0] = time.startTime;
        selectTime[1] = time.endTime;
        ArrayList<CloudVideo> list = new ArrayList<>();
        long totalTime = 0;
        for (int i = 0; i < this.list.size(); i++) {
            CloudVideo video = this.list.get(i);
            if (video.begin + video.duration * 1000.0 > time.startTime && video.begin + video.duration * 1000.0 < time.endTime) {
                list.add(video);
                // Sums duration in the segments' own unit, not multiplied by 1000, and the total
                // is stored in selectTime[2].
                totalTime += video.duration;
            }
        }
        selectTime[2] = totalTime;//表总时间
        return list;
    }

    /**
     * 下载或者删除
     */
    public void downloadOrDel() {
        // An empty selection only shows a toast. The onClick fall-through still resets the mode
        // afterwards.
        final ArrayList<CloudVideo> cvs = getSelectVideos();
        if (cvs.size() == 0) {
            ToastUtil.showToast(this, getString(R.string.Cloud_No_video));
            return;
        }
        if (option == OPTION_DOWN) {
            MtaManager.trackCustomEvent(this, "CloudStorage_Video", "Cloudstorage_Download");
            // A network type of 2 shows the mobile-network confirm dialog first. Otherwise the
            // task starts at once under a progress dialog.
            if (NetUtils.getJfgNetType(this) == 2) {
                showMobileNetWorkDialog(cvs);
            } else {
                mProgressDialog.showDialog("");
                addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // The task is created on an IO thread. The main-thread subscriber then
                        // closes the progress dialog, opens the download list and leaves selection
                        // mode.
                        DownloaderWrapper.startDownloadCloudVideoTask(dev.cid, selectTime, httpPrefix, cvs);
                        e.onNext(1);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                            @Override
                            public void accept(Integer aBoolean) throws Exception {
                                if (mProgressDialog.isShow()) {
                                    mProgressDialog.dismissDialog();
                                }
                                downloadManager();
                                option = OPTION_NONE;
                                changeOptionModo(option);
                            }
                        }));
            }
        } else if (option == OPTION_DEL) {//删除时已选择视频就删除
            // A delete always goes through the confirm dialog; nothing is removed before the user
            // confirms.
            showDelDialog();
            return;
        }
    }

    /**
     * 删除弹框提示
     */
    private void showDelDialog() {
        // Stops playback before asking. Confirm clears option and starts the delete under a
        // progress dialog, and cancel also resets the wheel mode.
        playView.stop();
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(R.string.Cloud_Delete, view -> {
            option = OPTION_NONE;
            dialog.dismiss();
            mProgressDialog.showDialog("");
            performDeleteCloudVideoAction();
        }, view -> {
            option = OPTION_NONE;
            changeOptionModo(option);
            dialog.dismiss();
        });
    }

    private Disposable d;

    /**
     * 执行删除操作
     */
    private void performDeleteCloudVideoAction() {
        // Watchdog that runs 30 s after the request. If no success has set isDeleteComplete by
        // then, it shows a failure toast, closes the progress dialog and disposes the request.
        hsvProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDeleteComplete) {
                    ToastUtil.showToast(WebPlayerNewActivity.this,"删除失败");
                    if (mProgressDialog.isShow()) {
                        mProgressDialog.dismissDialog();
                    }
                    if(d != null){
                        d.dispose();
                        LogUtils.i("delete overtime ,,delete fails");
                    }
                    isDeleteComplete = true;
                }
            }
        }, 30 * 1000);
        // Cleared after the watchdog is scheduled and before the request starts, so any success in
        // between sets it back to true.
        isDeleteComplete = false;
        LogUtils.i("删除时间点:" + TimeUtils.getTestTime(selectTime[0]) + "-" + TimeUtils.getTestTime(selectTime[1]));
        Oss oss = Oss.get();
        // Sends the range in seconds from the millisecond selection; for example, 1300000 ms
        // becomes 1300. A success reloads the current day's playlist so the wheel drops the
        // deleted segments.
        addDisposable(d = CloudAPI.getInstance().delectSelectVideo(snCountry.sn, oss.cloudInfo.account, oss.cloudToken.token,
                selectTime[0] / 1000, selectTime[1] / 1000, new CloudAPI.OperatorListener() {
                    @Override
                    public void operatorResult(boolean result) {
                        if (!result) {
                            if (mProgressDialog.isShow()) {
                                mProgressDialog.dismissDialog();
                            }
                            ToastUtil.showToast(WebPlayerNewActivity.this, getString(R.string.Cloud_Delete_fail));
                            LogUtils.e("del cloud video failure");
                        } else {
                            isDeleteComplete = true;
                            ToastUtil.showToast(WebPlayerNewActivity.this, getString(R.string.DELETED_SUC));
                            getUrlByData(snCountry.sn, days.get(currentDayIndex));
                        }
                    }
                })
        );
    }


    /**
     * 显示是否继续操作的弹窗
     */
    private void showMobileNetWorkDialog(final ArrayList<CloudVideo> list) {
        // Continue leaves selection mode through showDefultLayout and then starts the same
        // download as downloadOrDel. The negative button is given a null handler.
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.Down_Continue, R.string.CANCEL);
        dialog.show(R.string.Mobile_Network, view -> {
            dialog.dismiss();
            showDefultLayout();
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                    DownloaderWrapper.startDownloadCloudVideoTask(dev.cid, selectTime, httpPrefix, list);
                    e.onNext(1);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                        @Override
                        public void accept(Integer aBoolean) throws Exception {
                            downloadManager();
                        }
                    });
        }, null);

    }

    /**
     * 打开下载任务管理
     */
    public void downloadManager() {
        startActivity(new Intent(this, CloudVideoDownloadActivity.class).putExtra("cid", dev.cid).putExtra("from", from));
    }

    /**
     * 显示默认界面
     */
    private void showDefultLayout() {
        // Resets the mode much as changeOptionModo(OPTION_NONE) does. It restores precision only
        // when it was scale_min, and it leaves the selection parameters unchanged.
        option = OPTION_NONE;
        hsvProgress.enableSelection(false);
        if (adapter.getPrecision() == scale_min) {
            adapter.setPrecision(scale_max);
        }
    }

    /**
     * 判断是否有正在下载的任务
     */
    private boolean hasDownloadTask() {
        // Initializes OkGo with the application before reading the OkDownload task map. Any task
        // in LOADING status counts, whichever camera it belongs to.
        OkGo.getInstance().init(getApplication());
        Map<String, DownloadTask> taskMap = OkDownload.getInstance().getTaskMap();
        for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
            DownloadTask task = entry.getValue();
            if (task.progress.status == Progress.LOADING) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        // Only sets the window fullscreen flag; the title and bottom bars are hidden in
        // onConfigurationChanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏
     */
    private void quitFullScreen() {
        // Clears the fullscreen flag through the window attributes and also drops
        // FLAG_LAYOUT_NO_LIMITS.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Portrait leaves full screen, restores the title and bottom bars, and sizes the video area
     * from the stored aspect ratio at screen width. Landscape enters full screen, hides those bars
     * and shows the back button. While no video size is known, the current height is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        int sw = DensityUtil.getScreenWidth(this);
        int sh = DensityUtil.getScreenHeight(this);
        if (mVideoWid <= 0) {
            sw = mVideoWid;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "qwe...竖屏");
            quitFullScreen();
            layLanBack.setVisibility(View.GONE);
            layTitle.setVisibility(View.VISIBLE);
            layBottom.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            int h = mVideoWid > 0 ? mVideoHei * sw / mVideoWid : param.height;
            param.height = h;
            videoLayout.setLayoutParams(param);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "qwe...横屏");
            setFullScreen();
            layTitle.setVisibility(View.GONE);
            layBottom.setVisibility(View.GONE);
            layLanBack.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            // Landscape height is the stored width scaled by screen height over video height. For
            // example, 1920×1080 with a screen height of 1080 gives 1920 × 1080 / 1080 = 1920.
            int h = mVideoHei > 0 ? mVideoWid * sh / mVideoHei : param.height;
            param.height = h;
            videoLayout.setLayoutParams(param);
        }
    }

    /**
     * Shows timeFromPrePage when it is non-zero, otherwise the wheel's current time, on the date
     * label after a one-second delay on the main thread. The formatter reads either value as
     * milliseconds.
     */
    private void updateDataToTextView() {
        final long currentMin;
        if(timeFromPrePage == 0){
            currentMin = hsvProgress.getCurrentTime();
        }else{
            currentMin = timeFromPrePage;
        }
        addDisposable(Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((l) -> {
                    LogUtils.i("格式化时间到展示的控件上: " + mShowDateFormat.format(currentMin));
                    tvDate.setText(mShowDateFormat.format(currentMin));
                }));

        if (dev.os != 148) {
        }

    }

    /**
     * Month-page adapter for the calendar, filled with calendarArr once the day query succeeds.
     */
    private CalendarAdapter calendarAdapter;

    /**
     * This two-argument form never goes to the day query directly; the result always passes
     * through checkExpire.
     */
    private void getCloudInfo(String token, boolean country) {
        getCloudInfo(token, country, false);
    }


    /**
     * Fetches every service entry for the token, keeps the first whose sn equals dev.cid and
     * stores it in snCountry. If none matches, neither consumer runs and the screen stays as it
     * is. needToGetVideoDays goes straight to the day query; otherwise checkExpire decides, and
     * justJudgeExpire stops it from loading days.
     */
    private void getCloudInfo(String token, boolean justJudgeExpire, boolean needToGetVideoDays) {
        LogUtils.i("webplay get cloudInfo by token: " + token);
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create("token", token));
        addDisposable(CloudAPI.getInstance().getCloudInofRx(params)
                .flatMap(snCountries -> Observable.fromIterable(snCountries))
                .filter(country -> country.sn.equals(dev.cid))
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SnCountry>() {
                    @Override
                    public void accept(SnCountry country) throws Exception {
                        snCountry = country;
                        if (snCountry != null) {
                            if (needToGetVideoDays) {
                                getVideoInfoOfDays(country);
                            } else {
                                checkExpire(country, justJudgeExpire);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        LogUtils.i("webplay getCloudInfo Error " + throwable.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvLoadFail.setVisibility(View.VISIBLE);
                            }
                        });
                        cloudErrorStep = GET_CLOUD_INFO_ERROR;
                    }
                }));
    }


    /**
     * Returns the local midnight, in seconds, of the day that lies index days after the window
     * start. The window starts 7 days back for ossType 2 and 30 days back otherwise. For example,
     * ossType 2 with index 3 gives -7 + 3 = -4, which is midnight four days before today.
     */
    private long getCalendarTime(Oss.VideoDay day, SnCountry country) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, (country.ossType == 2 ? -7 : -30) + day.index);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        LogUtils.i(TimeUtils.getTestTime(calendar.getTimeInMillis()));
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * One Calendar per month page, oldest first. The adapter and the page-selected callback both
     * read it.
     */
    private List<Calendar> calendarArr;

    /**
     * Asks for the days that have recordings between midnight 7 or 30 days ago (by ossType) and
     * now, both in seconds. It replaces days, builds the month pages, and then loads the newest
     * day.
     */
    private void getVideoInfoOfDays(final SnCountry country) {
        String sn = country.sn;
        long start = 0;
        long now_time = System.currentTimeMillis() / 1000;
        {
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, country.ossType == 2 ? -7 : -30);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            start = calendar.getTimeInMillis() / 1000;
        }

        Oss oss = Oss.get();

        addDisposable(CloudAPI.getInstance().getVideoDasRx(sn, oss.cloudInfo.account, oss.cloudToken.token, start, now_time)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        isDataFetcherCompleted = false;
                    }
                })
                .map(new Function<ApiResult<List<Oss.VideoDay>>, ArrayList<Long>>() {
                    @Override
                    public ArrayList<Long> apply(ApiResult<List<Oss.VideoDay>> videoDayApiResult) throws Exception {
                        ArrayList<Long> tempDays = new ArrayList<>();
                        LogUtils.i(videoDayApiResult.data.toString());

                        // Keeps only days flagged exist, converts each to midnight seconds, and
                        // sorts them newest first.
                        for (Oss.VideoDay day : videoDayApiResult.data) {
                            if (day.exist) {
                                tempDays.add(getCalendarTime(day, country));
                            }
                        }
                        Collections.sort(tempDays, new Comparator<Long>() {
                            @Override
                            public int compare(Long aLong, Long t1) {
                                return aLong < t1 ? 1 : -1;
                            }
                        });

                        return tempDays;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        isDataFetcherCompleted = true;
                    }
                })
                .subscribe(new Consumer<ArrayList<Long>>() {
                    @Override
                    public void accept(ArrayList<Long> longArrayList) throws Exception {
                        isDataFetcherCompleted = true;
                        days.clear();
                        days.addAll(longArrayList);
                        if (longArrayList.size() > 0) {
                            long lastDayTime = 0;
                            int y1 = 0;
                            int y2 = 0;
                            int m1 = 0;//最近的月份
                            int m2 = 0;//最早的月份
                            int m_cnt = 0;
                            int day = 0;

                            for(int i=0; i<longArrayList.size(); i++){
                                long time = longArrayList.get(i);
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(time * 1000);
                                int year = c.get(Calendar.YEAR);
                                int month = c.get(Calendar.MONTH) + 1;
                                day = c.get(Calendar.DAY_OF_MONTH);

                                // The first element is the newest day: its year and month become
                                // the last calendar page, and its time is the day loaded. The last
                                // element gives the oldest month.
                                if(i == 0){
                                    m1 = month;
                                    y1 = year;
                                    lastDayTime = time;

                                }else if(i == longArrayList.size() - 1){
                                    m2 = month;
                                    y2 = year;
                                }
                                // Calendar keys use the year, the 1-based month and the day
                                // without padding, so the fifth of March gives a key ending in
                                // "-3-5". Each key maps to that day's midnight in seconds, as
                                // text.
                                String key = "" + year + "-" + month + "-" + day;
                                CalendarView.dayMap.put(key, "" + time);

                                Log.e(TAG, "qwe....time=" + time + " day=" + year + "-" + month + "-" + day);
                            }

                            if(longArrayList.size() == 1){

                            }else if(longArrayList.size() > 1){
                                // Number of months between the newest and oldest day. In the same
                                // year, months 5 and 3 give 2; a November followed by the next
                                // year's February gives (12 - 11 + 2) + 0 × 12 = 3. With a single
                                // day the value stays 0.
                                if(y1 == y2){
                                    m_cnt = m1 - m2;
                                }else{
                                    m_cnt = (12 - m2 + m1) + (y1 - y2 - 1) * 12;
                                }
                            }

                            Log.e(TAG, "qwe...getVideoInfoOfDays()...y1=" + y1+ " m1="
                                    +m1 + " day="+day + " m_cnt=" + m_cnt+" days.size="+days.size());
                            // Builds m_cnt + 1 month pages counting back from the newest month,
                            // oldest first, so a span of 3 yields November, December, January and
                            // February. The pager then jumps without animation to the last page,
                            // the newest month.
                            for(int i=m_cnt; i>=0; i--){
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, y1);
                                c.set(Calendar.MONTH, m1 - 1);
                                c.add(Calendar.MONTH, -i);
                                calendarArr.add(c);
                            }

                            calendarAdapter.refreshData(calendarArr);
                            calenTvDate.setText(y1+getString(R.string.calendar_tips)+m1+getString(R.string.calendar_tips1));
                            calenVP.setCurrentItem(calendarArr.size()-1, false);

                            // Loads the playlist of the newest day.
                            getUrlByData(country.sn, lastDayTime);
                        } else {
                            // With no recorded days, it only closes the progress dialog.
                            if (mProgressDialog.isShow()) {
                                mProgressDialog.dismissDialog();
                            }
                            Log.e(TAG, "qwe...getVideoInfoOfDays()...没有视频的状态.");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Marks the fetch as finished and records GET_VIDEO_DAYS_ERROR, so the
                        // retry text runs the day query again with the stored snCountry.
                        isDataFetcherCompleted = true;
                        cloudErrorStep = GET_VIDEO_DAYS_ERROR;
                        tvLoadFail.setVisibility(View.VISIBLE);
                        LogUtils.e("获取视频信息：" + throwable.getMessage());
                    }
                }));
    }


    private String videoPlayUrl;

    /**
     * Fetches the playlist URL for the whole day and passes it to the player on the main thread.
     * It then downloads and parses the playlist on an IO thread and refills the wheel on the main
     * thread. The download and delete buttons are disabled at the start and enabled again in the
     * branches below.
     */
    private void getUrlByData(String sn, long day) {
        layDownload.setEnabled(false);
        layDel.setEnabled(false);
        Oss oss = Oss.get();
        addDisposable(getUrlDisposable = CloudAPI.getInstance().getPlayListByDate(sn, oss.cloudInfo.account, oss.cloudToken.token, day, day + ONEDAY - 1, 0)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // For example, "cam/a/index.m3u8" gives the prefix "cam/a/". A URL without
                        // a slash leaves the previous prefix in place.
                        int index = s.lastIndexOf("/");
                        if (index != -1) {
                            httpPrefix = s.substring(0, index + 1);
                            Log.i(TAG, "qwe...http url prefix:" + httpPrefix);
                        }
                        return s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // 先回主线程获取到需要的播放的视频的URL，然后分别进行播放和获取m3u8去绘制数据
                        Log.e(TAG, "qwe...getUrlByData()...url=" + s);
                        videoPlayUrl = s;
                        // A running player is switched to the new day at once. Otherwise the play
                        // toggle is shown and waits for a tap.
                        if (playView.isPlaying) {
                            imgPlay.setVisibility(View.GONE);
                            proLoad.setVisibility(View.VISIBLE);
                            playView.init(videoPlayUrl);
                        } else {
                            layDownload.setEnabled(true);
                            layDel.setEnabled(true);
                            imgPlay.setVisibility(View.VISIBLE);
                            proLoad.setVisibility(View.GONE);
                        }
                        return s;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(String s) throws Exception {
                        return CloudAPI.getInstance().downByUrl(s);
                    }
                })
                .map(new Function<ResponseBody, List<CloudVideo>>() {
                    @Override
                    public List<CloudVideo> apply(ResponseBody responseBody) throws Exception {
                        // Reads the whole body into memory through a 2 KB buffer and then parses
                        // it as UTF-8 text. The finally block closes the stream even if reading
                        // fails.
                        long current = System.currentTimeMillis();
                        InputStream is = responseBody.byteStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[2048];
                        int len = -1;
                        try {
                            while ((len = is.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                            }
                        } finally {
                            try {
                                is.close();
                            } catch (Exception e) {

                            }
                        }
                        byte[] temp = baos.toByteArray();
                        List<CloudVideo> videos = ResolveM3u8Utils.parseM3U8String(new String(temp, "UTF-8"));
                        return videos;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CloudVideo>>() {
                    @Override
                    public void accept(List<CloudVideo> cloudVideo) throws Exception {
                        // Replaces the segments in place, because the adapter returns this same
                        // list object.
                        WebPlayerNewActivity.this.list.clear();
                        WebPlayerNewActivity.this.list.addAll(cloudVideo);
                        adapter.notifyDataSetChanged();
                        if (mProgressDialog.isShow()) {
                            mProgressDialog.dismissDialog();
                        }

                        // Places the wheel at a fixed relative time and then marks the day as
                        // ready, which enables download and delete mode.
                        hsvProgress.setRelativeTime(482L);
                        timeIsInit = true;
                        layDownload.setEnabled(true);
                        layDel.setEnabled(true);
                        proLoad.setVisibility(View.GONE);
                        tvLoadFail.setVisibility(View.GONE);
                        layCloudUnOpen.setVisibility(View.GONE);
                        layCloudAct.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog.isShow()) {
                            mProgressDialog.dismissDialog();
                        }
                        // Records GET_VIDEO_TIME_OF_DAY_ERROR, so the retry text reloads the day
                        // at currentDayIndex.
                        cloudErrorStep = GET_VIDEO_TIME_OF_DAY_ERROR;
                        tvLoadFail.setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * Status 0 shows the activation layout and asks to activate. Status 2 goes on to login and
     * loading. Any other value shows the not-opened layout and offers purchase. A failed query
     * shows the retry text.
     */
    private void getCloudStatus() {
        Oss.getInstance().getOssStatus(dev.cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean success, CloudStatus result, String message) {
                if (success) {
                    if (result.service_status == 0) {
                        layCloudAct.setVisibility(View.VISIBLE);
                        final NotifyDialog dialog = new NotifyDialog(WebPlayerNewActivity.this);
                        dialog.setButtonText(R.string.OK, R.string.CANCEL);
                        dialog.show(getString(R.string.cloud_storage_activated_pop), view -> {
                            dialog.dismiss();
                            activityCloudService(dev.cid);
                        }, view -> {
                            dialog.dismiss();
                        });
                        dialog.show();
                    } else if (result.service_status == 2) {
                        initOssInfo();
                    } else {//未开通
                        layCloudUnOpen.setVisibility(View.VISIBLE);
                        final NotifyDialog dialog = new NotifyDialog(WebPlayerNewActivity.this);
                        dialog.setButtonText(R.string.OPEN_BUTTON, R.string.OPEN_LATER_BTN);
                        dialog.show(getString(R.string.ISNOTOPENED_CLOUD_POP), view -> {
                            dialog.dismiss();
                            goPay = true;
                            MtaManager.trackCustomEvent(WebPlayerNewActivity.this, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Opened");
                            goOpenCLoud();
                        }, view -> {
                            dialog.dismiss();
                            MtaManager.trackCustomEvent(WebPlayerNewActivity.this, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Cancel");
                        });
                        dialog.show();
                    }
                } else {
                    MtaManager.trackCustomEvent(WebPlayerNewActivity.this, "CloudStorage_Video", "CloudStorage_Failed_To_Load", "获取云存储状态失败");
                    tvLoadFail.setVisibility(View.VISIBLE);
                    LogUtils.d("获取云存储状态失败 ，信息：" + message);
                }
            }
        });
    }

    /**
     * 激活云储存服务
     */
    private void activityCloudService(String cid) {
        // On success it continues with initOssInfo. On failure it records ACTIVITY_OSS_ERROR, so
        // the retry text tries the activation again.
        mProgressDialog.showDialog("");
        Oss.get().activityOssStatus(cid, new Oss.ResultCallback2<String>() {
            @Override
            public void onResult(boolean success, String result, String message) {
                mProgressDialog.dismissDialog();
                if (success) {
                    initOssInfo();
                } else {
                    cloudErrorStep = ACTIVITY_OSS_ERROR;
                    tvLoadFail.setVisibility(View.VISIBLE);
                    ToastUtil.showFailToast(WebPlayerNewActivity.this, getString(R.string.cloud_storage_activated_failed));
                }
            }
        });
    }

    /**
     * 跳转到购买页面
     */
    private void goOpenCLoud() {
        // Opens page type 3 through OssJumper for this camera's cid.
        new OssJumper.OssJumperBuilder(this).setPageType(3).setCid(dev.cid).build().jump();
    }


    /**
     * Reuses the current token when already logged in and logs in first otherwise. Both paths end
     * in getCloudInfo with needToGetVideoDays false, so checkExpire runs next.
     */
    private void initOssInfo() {
        if (!Oss.get().isLogin()) {
            Oss.get().login(new Oss.LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken result) {
                    if (result == null) {
                        LogUtils.i("webplay oss login fails");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShow()) {
                                    mProgressDialog.dismissDialog();
                                }
                                tvLoadFail.setVisibility(View.VISIBLE);
                                cloudErrorStep = LOGIN_CLOUD_ERROR;
                            }
                        });

                    } else {
                        getCloudInfo(result.token, false);
                    }
                }
            });
        } else {
            getCloudInfo(Oss.get().cloudToken.token, false);
        }
    }

    /**
     * Closes any progress dialog, then either shows a renew dialog at most once a day or loads the
     * days. When justJudge is true, it never loads days.
     */
    private void checkExpire(SnCountry country, boolean justJudge) {
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
        }

        // The flag is false for values of 604800 and up, from 86400 to 172800, and from 259200 to
        // 518400; it is true for everything else. So 200000 or 550000 lead to the expiring-soon
        // dialog, 100000 or 300000 do not, and any value at or below 0 takes the expired path.
        boolean willExpire = !((country.days >= 86400
                && (country.days >= 259200 || country.days <= 172800)
                && (country.days >= 604800 || country.days <= 518400)));
        if (willExpire) {
            LogUtils.i("剩余时间不足");
            // Expired service uses the key sn + "overDue"; an expiring one uses the key sn +
            // today's date. Either dialog is shown at most once a day per key, and after that the
            // video days load directly.
            if (country.days <= 0) {
                if (!PreferenceUtil.isTodayShowRenewDialog(this, country.sn + "overDue")) {//今天还没弹过续费弹窗
                    showRenewDialog(getString(R.string.Cloud_Expired));
                    PreferenceUtil.setTodayShowRenewDialog(this, (country.sn + "overDue"), true);
                } else {
                    if (!justJudge) {
                        getVideoInfoOfDays(country);
                    }
                }
            } else {
                String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
                if (!PreferenceUtil.isTodayShowRenewDialog(this, country.sn + today)) {
                    showRenewDialog(getString(R.string.Cloud_Expire));
                    PreferenceUtil.setTodayShowRenewDialog(this, (country.sn + today), true);
                } else {
                    if (!justJudge) {
                        getVideoInfoOfDays(country);
                    }
                }
            }
        } else {
            // Outside those ranges both keys are cleared, so the dialogs can appear again once the
            // value falls back into a range.
            String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
            PreferenceUtil.setTodayShowRenewDialog(this, country.sn + "overDue", false);
            PreferenceUtil.setTodayShowRenewDialog(this, (country.sn + today), false);
            if (!justJudge) {
                getVideoInfoOfDays(country);
            }
        }
    }

    /**
     * Renew records an event chosen by the sign of snCountry.days, opens the purchase page and
     * sets needUpdataCloudInfo so that onResume reloads. Cancel records an event and loads the
     * days anyway.
     */
    private void showRenewDialog(String msg) {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.Cloud_Renew, R.string.CANCEL);
        dialog.show(msg, view -> {
            LogUtils.i("跳转到续费界面");
            dialog.dismiss();
            if (snCountry.days < 0) {
                MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_Expired_Renewals");
            } else {
                MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_ExpiringSoon_Renewals");
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            MtaManager.trackCustomEvent(this, "cloudStrogeClicked", "主页");
            goOpenCLoud();
            needUpdataCloudInfo = true;
        }, view -> {
            LogUtils.i("取消对话框");
            dialog.dismiss();
            if (snCountry.days < 0) {
                MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_Expired_Cancel");
            } else {
                MtaManager.trackCustomEvent(this, "CloudStorage_Pop-ups", "Pop-ups_ExpiringSoon_Cancel");
            }
            getVideoInfoOfDays(snCountry);
        });
    }


    private PlayerTimeSelectDialog dialog;

    @BindView(R.id.calenViewPager)
    ViewPager2 calenVP;
    @BindView(R.id.calenTvDate)
    TextView calenTvDate;
    @BindView(R.id.calenImgLeft)
    View calenImgLeft;
    @BindView(R.id.calenImgRight)
    View calenImgRight;
    @BindView(R.id.layCalenBtm)
    View layCalenBtm;
    @BindView(R.id.layCalenBg)
    View layCalenBg;

    /**
     * Sets up the month pager, its day-pick callback and the arrow buttons. It must run before a
     * day query fills calendarArr.
     */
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
                    tvDate.setText(mShowDateFormat.format(new Date(time * 1000)));
                    int index = days.indexOf(time);
                    if (index >= 0) {
                        currentDayIndex = index;
                    }
                    getUrlByData(snCountry.sn, time);
                } catch (Exception e) {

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
                // Updates the month heading and resizes the pager to the page just selected.
                super.onPageSelected(position);
                int y = calendarArr.get(position).get(Calendar.YEAR);
                int m = calendarArr.get(position).get(Calendar.MONTH) + 1;

                calenTvDate.setText(y + getString(R.string.calendar_tips) + (m) + getString(R.string.calendar_tips1));

                // ViewPager2's first child is its RecyclerView. The page view can be null if it is
                // not laid out yet, in which case no resize happens.
                View view = ((RecyclerView) calenVP.getChildAt(0)).getLayoutManager().findViewByPosition(position);
                if (view != null) {
                    updatePagerHeightForChild(view, calenVP);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            // After layout, measures the page at its exact width with an unconstrained height. If
            // the pager's height differs from the measured height, the pager is set to it, so the
            // pager wraps the selected month.
            public void updatePagerHeightForChild(View view, ViewPager2 pager) {
                view.post(() -> {
                    int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), //
                            View.MeasureSpec.EXACTLY);
                    int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, //
                            View.MeasureSpec.UNSPECIFIED);
                    view.measure(wMeasureSpec, hMeasureSpec);
                    if (pager.getLayoutParams().height != view.getMeasuredHeight()) {
                        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                        layoutParams.height = view.getMeasuredHeight();
                        pager.setLayoutParams(layoutParams);
                    }
                });
            }
        });

        // Steps back one page without animation, stopping at the first page.
        calenImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calenImgLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        if(calenVP.getCurrentItem() > 0){
                            calenVP.setCurrentItem(calenVP.getCurrentItem() - 1, false);
                        }
                    }
                });
            }
        });

        // Steps forward one page without animation when the current index is below
        // calendarArr.size().
        calenImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calenImgLeft.post(new Runnable() {
                    @Override
                    public void run() {
                        if(calenVP.getCurrentItem() < calendarArr.size()){
                            calenVP.setCurrentItem(calenVP.getCurrentItem() + 1, false);
                        }
                    }
                });
            }
        });
    }


}
