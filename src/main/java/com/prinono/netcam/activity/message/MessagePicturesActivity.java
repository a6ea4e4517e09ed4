/*
 * Shows the pictures of a camera's alarm messages in a ViewPager, one picture per page. init reads
 * the extras, builds the flat pages list once from a copy of what MessageProvider keeps for the
 * camera, sets the adapter and then jumps to the tapped picture. Each page change refreshes the
 * time and index labels through showPage. The play button sends the shown page's version, in ms,
 * to the cloud player.
 */
package com.prinono.netcam.activity.message;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.msgpack.bean.MsgCidData;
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
 * Full-screen pictures of the alarm messages of one camera. It opens on the tapped message (extra
 * "time", its version in seconds) at picture "sub_index" and pages through the pictures of every
 * message of the camera that the list has loaded (MessageProvider). "to2Image" false marks an AI
 * picture, used when the message is not among them. With "isCloudOpen" the cloud recording of the
 * shown message can be played.
 */
public class MessagePicturesActivity extends BaseSessionActivity {

    private ViewPager vpPictures;
    private TextView tvTime;
    private TextView tvIndex;
    private TextView tvPlay;

    private String cid;
    private boolean isCloudOpen;
    /**
     * Copied from the kept messages. It stays false when the tapped message was not found, so the
     * counter then shows no "+".
     */
    private boolean hasMore;
    /**
     * Filled once by buildPages before the adapter is set. Each message adds one entry per
     * picture, so a message with several shots takes consecutive pages, newest message first.
     */
    private final List<Page> pages = new ArrayList<>();
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** One picture: its address and the version (ms) of its message. */
    private static class Page {
        final GlideUrl url;
        final long version;

        Page(GlideUrl url, long version) {
            this.url = url;
            this.version = version;
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_message_pictures;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        long time = intent.getLongExtra("time", 0L);
        boolean to2Image = intent.getBooleanExtra("to2Image", true);
        int subIndex = intent.getIntExtra("sub_index", 0);
        cid = intent.getStringExtra("cid");
        isCloudOpen = intent.getBooleanExtra("isCloudOpen", false);

        vpPictures = findViewById(R.id.vp_pictures);
        tvTime = findViewById(R.id.tv_pictures_time);
        tvIndex = findViewById(R.id.tv_pictures_index);
        tvPlay = findViewById(R.id.tv_pictures_play);
        findViewById(R.id.iv_pictures_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCloudVideo();
            }
        });

        // The pages must exist before the adapter is set, since getCount reads pages.size().
        int start = buildPages(time, to2Image, subIndex);
        vpPictures.setAdapter(new PicturesAdapter());
        vpPictures.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        vpPictures.setCurrentItem(start, false);
        // showPage is called directly because ViewPager does not report onPageSelected when the
        // item does not change, as when start is 0.
        showPage(start);
    }

    /**
     * Fills pages and returns the index of the first picture to show.
     */
    private int buildPages(long time, boolean to2Image, int subIndex) {
        // getHolder returns a copy, so pages the list loads later do not change the pages built
        // here.
        MessageProvider.AIMessageStructHolder holder = MessageProvider.getInstance().getHolder(cid);
        // indexOfTime compares in seconds: a version of 1700000000123 ms matches a time of
        // 1700000000.
        int found = holder == null ? -1 : holder.indexOfTime(time);
        if (found < 0) {
            // The message is not kept (the list was not loaded in this process): its first
            // picture, named from the time.
            String key = to2Image ? cid + "/" + time + "_1.jpg" : MessageProvider.aiPath(this, cid, time);
            // The time is in seconds. Multiplying by 1000 gives the ms that the label and the
            // cloud player expect, the same unit as the versions of kept messages.
            pages.add(new Page(OssHelper.applySinger(OssHelper.getPrimaryRegionType(), key), time * 1000L));
            return 0;
        }
        hasMore = holder.hasMore;
        int start = 0;
        for (int i = 0; i < holder.structs.size(); i++) {
            MessageProvider.AIMessageStruct struct = holder.structs.get(i);
            List<GlideUrl> urls = struct.pictures(this, cid);
            if (i == found) {
                // subIndex is clamped into this message's pictures. Example: messages with 3, 1
                // and 2 pictures, with the third tapped and subIndex 5. pages.size() is 4 here and
                // min(5, 1) is 1, so start is 5, the last picture of that message.
                start = pages.size() + Math.max(0, Math.min(subIndex, urls.size() - 1));
            }
            for (GlideUrl url : urls) {
                pages.add(new Page(url, struct.version));
            }
        }
        return start;
    }

    private void showPage(int position) {
        if (position < 0 || position >= pages.size()) return;
        Page page = pages.get(position);
        tvTime.setText(mFormat.format(new Date(page.version)));
        // The counter ends in "+" when older messages exist that are not loaded yet, for example
        // "5/6+".
        tvIndex.setText((position + 1) + "/" + pages.size() + (hasMore ? "+" : ""));
        tvPlay.setVisibility(isCloudOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the cloud recording at the time of the shown message.
     */
    private void playCloudVideo() {
        int position = vpPictures.getCurrentItem();
        if (position < 0 || position >= pages.size()) return;
        MsgCidData dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        if (dev == null) {
            ToastUtil.showFailToast(this, getString(R.string.MSG_UNBIND));
            return;
        }
        Intent intent = new Intent(this, WebPlayerNewActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("dev", dev);
        // The version is in ms, the unit the cloud player receives as timeFromPrePage.
        intent.putExtra("timeFromPrePage", pages.get(position).version);
        startActivity(intent);
    }

    private class PicturesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page's ImageView itself, so identity is the match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide with the activity ties the load to the activity's lifecycle. The same default
            // picture stands in while loading and on failure.
            Glide.with(MessagePicturesActivity.this)
                    .load(pages.get(position).url)
                    .placeholder(R.drawable.pic_default_map)
                    .error(R.drawable.pic_default_map)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page builds its own ImageView, so a page leaving the kept range is simply
            // removed and built again when it returns.
            container.removeView((View) object);
        }
    }
}
