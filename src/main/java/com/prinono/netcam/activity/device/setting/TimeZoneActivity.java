/*
 * Shows a sorted list of time zones and returns the user's choice to the caller. init first builds
 * the list through initRecycle. It then loads the device's cached video config to mark the current
 * zone, and reads the caller's preselected position and TimeZoneBean. Taps update pos and tzb.
 * onBackPressed hands both back as the result, so leaving by back or by the title bar's left
 * button is the only way the choice is returned.
 */
package com.prinono.netcam.activity.device.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drabeto.P2PMgt;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.utils.CacheUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.setting.adapter.TimeZoneAdapter;
import com.prinono.netcam.entity.TimeZoneBean;
import com.prinono.netcam.util.TimeZoneUtils;
import com.ys.module.adapter.base.BaseRecylerAdapter;
import com.ys.module.decoration.SpaceItemDecoration;
import com.ys.module.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 时区调整
 */
public class TimeZoneActivity extends BaseSessionActivity implements AdapterView.OnItemClickListener {
    private TimeZoneAdapter mAdapter;
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.timezone_lsit)
    RecyclerView timezone_lsit;

    /**
     * Index into the sorted list of the chosen zone. It stays -1 until the caller passes one or
     * the user taps a row.
     */
    private int pos = -1;
    TimeZoneBean tzb;
    private boolean isAPLive;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_timezone;
    }

    @Override
    protected void init() {
        isAPLive = getIntent().getBooleanExtra("isAPLive",false);
        tb_title.setTitle(R.string.TIMEZONE_CHOOSE);
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                onBackPressed();
            }
        });
        // Must run before the config is applied below, since it creates mAdapter.
        initRecycle();
        String cid = getIntent().getStringExtra("CIDINFO");

        MsgCidData data = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        // In AP mode the cache key comes from the AP device's cid instead of the device looked up
        // by CIDINFO.
        MsgDeviceConfig msg = (MsgDeviceConfig) CacheUtil.readObject(CacheUtil.getMSG_VIDEO_CONFIG_KEY(isAPLive ? P2PMgt.apDevice.cid: data.cid));
        pos = getIntent().getIntExtra("TIMEZONE_SET_POS", -1);
        tzb = (TimeZoneBean) getIntent().getSerializableExtra("TimeZoneBean");
        // With no cached config, the adapter gets neither an offset nor a zone string, and the
        // list starts unmarked.
        if (msg != null) {
            mAdapter.settOffset(msg.timezone);
            mAdapter.settString(msg.timezonestr);

        }

        // A valid caller position replaces the passed TimeZoneBean with the list item at that
        // index. The caller's index therefore must refer to this same sorted order. A position at
        // or beyond the item count is ignored.
        if (pos != -1 && mAdapter.getItemCount() > pos) {
            tzb = mAdapter.getList().get(pos);
        }
    }

    private void initRecycle() {
        ArrayList<TimeZoneBean> timeZoneTitle = TimeZoneUtils.getTimeZoneBeans(this);
        // Sorting by TimeZoneBean's natural order fixes the indexes that pos and TIMEZONE_SET_POS
        // refer to.
        Collections.sort(timeZoneTitle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timezone_lsit.setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(this, R.drawable.divider_shape);
        timezone_lsit.addItemDecoration(itemDecoration);

        mAdapter = new TimeZoneAdapter(this);
        timezone_lsit.setAdapter(mAdapter);
        mAdapter.setList(timeZoneTitle);
        mAdapter.setOnItemClickListener(new BaseRecylerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object entity, int position) {
                tzb = (TimeZoneBean) entity;
                // Only ever sets the tapped bean to checked. A previously tapped bean keeps its
                // own flag, and the adapter is told the chosen zone id instead.
                if (!tzb.getIsChecked()) {
                    tzb.setIsChecked(!tzb.getIsChecked());
                }
                pos = position;
                mAdapter.settString(tzb.getTimezoneid());
                mAdapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK. The caller gets pos, which may still be -1, and tzb, which may
        // be null if nothing was passed or tapped.
        Intent intent = new Intent();
        intent.putExtra("timezone", pos);
        intent.putExtra("TimeZoneBean", tzb);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
