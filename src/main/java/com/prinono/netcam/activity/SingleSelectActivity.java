/*
 * Shows one list of choices for a setting and returns the picked position to the caller. init
 * reads the intent extras type, SELECT_INDEX and os. It sets the title, fills valueList with that
 * type's option labels, and hands the list to a SelectItemAdapter with the incoming index checked.
 * Leaving through the title bar or the back key runs onBackPressed, which returns the adapter's
 * index under SELECT_INDEX. For the two night vision types, one option may be hidden, so the index
 * is shifted on the way in and out to match the full list.
 */
package com.prinono.netcam.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telberix.agreement.contants.ClientConstants;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.ys.module.decoration.SpaceItemDecoration;
import com.ys.module.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectActivity extends BaseSessionActivity {
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.rv_list)
    RecyclerView rv_list;

    /**
     * Labels in display order. A row's position is the value sent back, so the order of the adds
     * fixes what each result means.
     */
    List valueList = new ArrayList();

    SelectItemAdapter mAdapter;
    String type;
    /**
     * Preselected position from the intent; 0 when the extra is absent.
     */
    int index = 0;
    /**
     * Passed to hideInfraredAuto to decide whether Night_vision_3 is listed; 0 when absent.
     */
    int os = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_single_select;
    }

    @Override
    protected void init() {
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                // Routes the back arrow through onBackPressed so it returns the result as well.
                onBackPressed();
            }
        });
        type = getIntent().getStringExtra("type");
        index = getIntent().getIntExtra(ClientConstants.SELECT_INDEX, 0);
        os = getIntent().getIntExtra("os", 0);
        // A type with no case leaves valueList empty, so the list shows no rows.
        switch (type) {
            case "alarm_interval":
                tb_title.setTitle(R.string.SECURE_Interval_Alarm);
                valueList.add(getString(R.string.alarm_interval_1));
                valueList.add(getString(R.string.alarm_interval_2));
                valueList.add(getString(R.string.alarm_interval_3));
                valueList.add(getString(R.string.alarm_interval_4));
                break;
            case "alarm_sensitivity":
                tb_title.setTitle(R.string.SECURE_SENSITIVITY);
                valueList.add(getString(R.string.SENSITIVI_LOW));
                valueList.add(getString(R.string.SENSITIVI_STANDARD));
                valueList.add(getString(R.string.SENSITIVI_HIGHT));
                break;
            case "pir_sensitivity":
                tb_title.setTitle(R.string.SECURE_SENSITIVITY);
                valueList.add(getString(R.string.SENSITIVI_LOW));
                valueList.add(getString(R.string.SENSITIVI_HIGHT));
                break;
            case "motion_track_sensitivity":
                tb_title.setTitle(R.string.SECURE_SENSITIVITY);
                valueList.add(getString(R.string.SENSITIVI_LOW));
                valueList.add(getString(R.string.SENSITIVI_STANDARD));
                valueList.add(getString(R.string.SENSITIVI_HIGHT));
                break;
            case "alarm_soundl":
                tb_title.setTitle(R.string.alarm_soundl);
                valueList.add(getString(R.string.alarm_soundl_1));
                valueList.add(getString(R.string.alarm_soundl_2));
                valueList.add(getString(R.string.alarm_soundl_3));
                valueList.add(getString(R.string.alarm_soundl_4));
                valueList.add(getString(R.string.alarm_soundl_5));
                break;
            case "shaking_speed":
                tb_title.setTitle(R.string.Moving_head_speed_control);
                valueList.add(getString(R.string.fast));
                valueList.add(getString(R.string.medium_speed));
                valueList.add(getString(R.string.slow_speed));
                break;
            case "decibel_sensitivity":
                tb_title.setTitle(R.string.decibel_sensitivity);
                valueList.add(getString(R.string.SENSITIVI_LOW));
                valueList.add(getString(R.string.SENSITIVI_STANDARD));
                valueList.add(getString(R.string.SENSITIVI_HIGHT));
                break;
            case "temperature_push":
                tb_title.setTitle(R.string.Temperature_setting);
                valueList.add(getString(R.string.Push_all));
                valueList.add(getString(R.string.Push_high_temperature));
                valueList.add(getString(R.string.Push_normal_temperature));
                break;
            case "motion_track_speed":
                tb_title.setTitle(R.string.motion_track_speed);
                valueList.add(getString(R.string.SENSITIVI_LOW));
                valueList.add(getString(R.string.SENSITIVI_STANDARD));
                valueList.add(getString(R.string.SENSITIVI_HIGHT));
                break;
            case "direction":
                tb_title.setTitle(getString(R.string.SETTING_DIRECTION));
                valueList.add(getString(R.string.DIRECTION_NORMAL));
                valueList.add(getString(R.string.DIRECTION_180));
                break;
            case "ly_infrared":
                tb_title.setTitle(R.string.Night_vision);
                valueList.add(getString(R.string.Night_vision));
                valueList.add(getString(R.string.Night_vision_2));
                // When hideInfraredAuto(os) is true, Night_vision_3 is skipped and Night_vision_4
                // moves from position 3 to 2.
                if (!PropertiesLoader.getInstance().hideInfraredAuto(os)) {
                    valueList.add(getString(R.string.Night_vision_3));
                }
                valueList.add(getString(R.string.Night_vision_4));
                break;
            case "ly_infrared_no_white":
                tb_title.setTitle(R.string.Night_vision);
                valueList.add(getString(R.string.Night_vision));
                // Without Night_vision_3, Night_vision_4 moves from position 2 to 1.
                if (!PropertiesLoader.getInstance().hideInfraredAuto(os)) {
                    valueList.add(getString(R.string.Night_vision_3));
                }
                valueList.add(getString(R.string.Night_vision_4));
                break;
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(manager);
        SpaceItemDecoration decoration = new SpaceItemDecoration(this, R.drawable.divider_shape);
        rv_list.addItemDecoration(decoration);
        mAdapter = new SelectItemAdapter(this);
        rv_list.setAdapter(mAdapter);
        mAdapter.setList(valueList);
        Log.e(TAG, "qwe..index=" + index + " os=" + os);
        // With the auto option hidden, the last stored index maps onto the shortened list
        if (("ly_infrared".equals(type) || "ly_infrared_no_white".equals(type))) {
            if (PropertiesLoader.getInstance().hideInfraredAuto(os)) {
                // Example: for ly_infrared with the option hidden, the list has 3 entries, so an
                // incoming 3 becomes 2, the last row. For ly_infrared_no_white the list has 2
                // entries, so 2 becomes 1.
                if (valueList.size() == index)
                    index--;
            }

        }
        mAdapter.setIndex(index);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // This local shadows the field. Only the copy is adjusted and sent back.
        int index = mAdapter.getIndex();
        if (("ly_infrared".equals(type) || "ly_infrared_no_white".equals(type))) {
            if (PropertiesLoader.getInstance().hideInfraredAuto(os)) {
                // This reverses the mapping in init: the last row of a shortened list returns its
                // full-list position, for example 2 becomes 3 or 1 becomes 2. Positions before the
                // hidden option pass through unchanged.
                if (valueList.size() - 1 == index)
                    index++;
            }

        }
        Log.e(TAG, "qwe..index=" + index + " os=" + os + " size=" + valueList.size());
        intent.putExtra(ClientConstants.SELECT_INDEX, index);
        // The result is RESULT_OK whether or not the choice changed. It is set before
        // super.onBackPressed, because a result set after the activity finishes is not delivered.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
