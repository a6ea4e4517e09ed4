/*
 * Shows the pictures of one panoramic alarm one at a time, scaled to cover the view and moved by
 * dragging. init reads the MsgData extra and wires the buttons, the drag listener and a layout
 * listener. It then collects the signed addresses and shows the requested picture. fitPicture and
 * drag share one Matrix: fitPicture resets it to cover and centre whenever a drawable or the view
 * size changes, and drag adds offsets to it, clamped so the view stays covered. The play button
 * opens the cloud player at the alarm time.
 */
package com.prinono.netcam.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.WebPlayerNewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The pictures of an alarm of a panoramic (fisheye) camera. Extra "time" is a MsgData with cid,
 * os, time (seconds) and urllist, the signed picture addresses; "index" picks the first picture.
 * A picture fills the screen and is dragged to look around; previous / next change the picture.
 * With "isCloudOpen" the cloud recording of the alarm can be played.
 */
public class PanoramicActivity extends BaseSessionActivity {

    private ImageView ivPanoramic;
    private TextView tvIndex;
    private TextView tvPrev;
    private TextView tvNext;

    /**
     * The alarm, read from the extra named "time".
     */
    private MsgData msg;
    private final List<GlideUrl> pictures = new ArrayList<>();
    /**
     * Index of the shown picture, kept within pictures by show; previous and next step from it.
     */
    private int current;

    /**
     * Shared by fitPicture and drag. fitPicture resets it, and drag reads its scale and
     * translation through values and adds to them.
     */
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * Pointer position of the last touch event, so each move applies only the distance travelled
     * since then.
     */
    private float lastX;
    private float lastY;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_panoramic;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        msg = (MsgData) intent.getSerializableExtra("time");
        // Without the message there is nothing to show, so this returns before any view is looked
        // up.
        if (msg == null) {
            finish();
            return;
        }
        boolean isCloudOpen = intent.getBooleanExtra("isCloudOpen", false);

        ivPanoramic = findViewById(R.id.iv_panoramic);
        tvIndex = findViewById(R.id.tv_panoramic_index);
        tvPrev = findViewById(R.id.tv_panoramic_prev);
        tvNext = findViewById(R.id.tv_panoramic_next);
        TextView tvTime = findViewById(R.id.tv_panoramic_time);
        TextView tvPlay = findViewById(R.id.tv_panoramic_play);
        // msg.time is in seconds and Date wants ms.
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(msg.time * 1000L)));
        tvPlay.setVisibility(isCloudOpen ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_panoramic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(current - 1);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(current + 1);
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCloudVideo();
            }
        });
        initDrag();
        ivPanoramic.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a size change refits, because the cover scale and centring depend on the
                // view's width and height. A refit also drops any drag.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    fitPicture();
                }
            }
        });

        collectPictures();
        // show clamps the index, so an index beyond the pictures shows the last one.
        show(intent.getIntExtra("index", 0));
    }

    /**
     * The addresses the list built, else the pictures of the message kept by MessageProvider,
     * else the first shot named from the time.
     */
    private void collectPictures() {
        // Addresses the list built come first and are signed as given; the kept messages and the
        // time-based name are used only without them.
        if (msg.urllist != null && !msg.urllist.isEmpty()) {
            for (String url : msg.urllist) {
                pictures.add(OssHelper.applySinger(-1, url));
            }
            return;
        }
        MessageProvider.AIMessageStructHolder holder = MessageProvider.getInstance().getHolder(msg.cid);
        int found = holder == null ? -1 : holder.indexOfTime(msg.time);
        // Found among the kept messages: all its pictures, one to three for an alarm.
        if (found >= 0) {
            pictures.addAll(holder.structs.get(found).pictures(this, msg.cid));
        } else {
            // Fallback: only the first numbered shot, in the primary region.
            pictures.add(OssHelper.applySinger(OssHelper.getPrimaryRegionType(), msg.cid + "/" + msg.time + "_1.jpg"));
        }
    }

    private void show(int index) {
        if (pictures.isEmpty()) return;
        // Example: with 3 pictures, index 5 gives current 2 and -1 gives 0. The previous button
        // hides on the first picture and next hides on the last.
        current = Math.max(0, Math.min(index, pictures.size() - 1));
        tvIndex.setText((current + 1) + "/" + pictures.size());
        tvPrev.setVisibility(current > 0 ? View.VISIBLE : View.GONE);
        tvNext.setVisibility(current < pictures.size() - 1 ? View.VISIBLE : View.GONE);
        Glide.with(this)
                .load(pictures.get(current))
                .placeholder(R.drawable.pic_default_map)
                .error(R.drawable.pic_default_map)
                .into(new DrawableImageViewTarget(ivPanoramic) {
                    @Override
                    public void setDrawable(Drawable drawable) {
                        super.setDrawable(drawable);
                        fitPicture();
                    }

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        super.setResource(resource);
                        fitPicture();
                    }
                });
    }

    /**
     * Scales the picture to cover the view and centres it; the part outside is reached by dragging.
     */
    private void fitPicture() {
        Drawable d = ivPanoramic.getDrawable();
        int vw = ivPanoramic.getWidth();
        int vh = ivPanoramic.getHeight();
        // Before layout the view is 0 wide or high, and there may be no drawable yet. The layout
        // listener and the Glide target refit later.
        if (d == null || vw == 0 || vh == 0) return;
        // A drawable with no intrinsic size counts as the view's size, which gives scale 1 on that
        // axis.
        int iw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : vw;
        int ih = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : vh;
        // The larger ratio makes the picture cover the view in both directions. Example: a
        // 2000x1000 picture in a 1080x1920 view gives max(0.54, 1.92) = 1.92. The picture becomes
        // 3840x1920 and is shifted by (1080-3840)/2 = -1380 on x and 0 on y.
        float scale = Math.max((float) vw / iw, (float) vh / ih);
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - iw * scale) / 2f, (vh - ih * scale) / 2f);
        ivPanoramic.setImageMatrix(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initDrag() {
        ivPanoramic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        // Returning true for ACTION_DOWN is what lets the view receive the
                        // following moves.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        drag(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * Moves the picture by dx, dy, keeping the view covered.
     */
    private void drag(float dx, float dy) {
        Drawable d = ivPanoramic.getDrawable();
        if (d == null) return;
        matrix.getValues(values);
        // fitPicture scales both axes equally, so the x scale serves for both.
        float scale = values[Matrix.MSCALE_X];
        float iw = (d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : ivPanoramic.getWidth()) * scale;
        float ih = (d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : ivPanoramic.getHeight()) * scale;
        // For the example picture, min is 1080-3840 = -2760, so tx stays in [-2760, 0]. On y, min
        // is 0 and clamp keeps the picture centred at 0.
        float tx = clamp(values[Matrix.MTRANS_X] + dx, ivPanoramic.getWidth() - iw);
        float ty = clamp(values[Matrix.MTRANS_Y] + dy, ivPanoramic.getHeight() - ih);
        // postTranslate adds to the current offset, so only the difference between the clamped and
        // the current offset is applied.
        matrix.postTranslate(tx - values[Matrix.MTRANS_X], ty - values[Matrix.MTRANS_Y]);
        ivPanoramic.setImageMatrix(matrix);
    }

    /**
     * A translation between min (the picture's far edge on the view's edge) and 0; centred when
     * the picture is not larger than the view.
     */
    private static float clamp(float t, float min) {
        // A min of 0 or more means the scaled picture is no larger than the view on this axis;
        // half of min centres it.
        if (min >= 0) return min / 2f;
        return Math.max(min, Math.min(0f, t));
    }

    private void playCloudVideo() {
        MsgCidData dev = JFGDevices.getInstance().getDeviceInfoByCid(msg.cid);
        if (dev == null) {
            ToastUtil.showFailToast(this, getString(R.string.MSG_UNBIND));
            return;
        }
        Intent intent = new Intent(this, WebPlayerNewActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("dev", dev);
        // msg.time is in seconds, and the player gets ms, like the message versions passed by
        // MessagePicturesActivity.
        intent.putExtra("timeFromPrePage", msg.time * 1000L);
        startActivity(intent);
    }
}
