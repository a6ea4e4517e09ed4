package com.prinono.netcam.activity.device.setting.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinono.netcam.R;
import com.prinono.netcam.entity.TimeZoneBean;
import com.ys.module.adapter.base.BaseRecylerAdapter;

import java.util.TimeZone;

/**
 * Time zone list of TimeZoneActivity: each row shows the zone's name and offset, and the camera's
 * zone carries the check mark. The zone is known by its id (settString, from the camera's
 * timezonestr or the row picked); while no row has that id, the first zone whose standard
 * offset equals the camera's offset (settOffset, seconds east of UTC) is checked instead.
 */
public class TimeZoneAdapter extends BaseRecylerAdapter<TimeZoneBean, TimeZoneAdapter.ViewHolder> {

    private int tOffset;
    private boolean hasOffset;
    private String tString;

    public TimeZoneAdapter(Activity context) {
        super(context);
    }

    public void settOffset(int offsetSeconds) {
        this.tOffset = offsetSeconds;
        this.hasOffset = true;
        notifyDataSetChanged();
    }

    public void settString(String timezoneId) {
        this.tString = timezoneId;
        notifyDataSetChanged();
    }

    @Override
    public int layout() {
        return R.layout.item_timezone;
    }

    @Override
    public ViewHolder initViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void setShowHolder(ViewHolder holder, TimeZoneBean model, int position) {
        holder.tvName.setText(model.getTimezonename());
        holder.tvOffset.setText(model.getTimezone());
        holder.ivCheck.setVisibility(position == checkedPosition() ? View.VISIBLE : View.INVISIBLE);
    }

    private int checkedPosition() {
        if (!TextUtils.isEmpty(tString)) {
            for (int i = 0; i < mList.size(); i++) {
                if (tString.equals(mList.get(i).getTimezoneid())) return i;
            }
        }
        if (hasOffset) {
            for (int i = 0; i < mList.size(); i++) {
                TimeZone zone = TimeZone.getTimeZone(mList.get(i).getTimezoneid());
                if (zone.getRawOffset() / 1000 == tOffset) return i;
            }
        }
        return -1;
    }

    static class ViewHolder extends BaseRecylerAdapter.BaseViewHolder {
        final TextView tvName;
        final TextView tvOffset;
        final ImageView ivCheck;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tz_name);
            tvOffset = view.findViewById(R.id.tz_offset);
            ivCheck = view.findViewById(R.id.tz_check);
        }
    }
}
