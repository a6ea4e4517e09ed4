/*
 * Shows a single-choice list in which each option has a value line and a description line, fills
 * it according to the "type" extra, and returns the chosen index to the caller. init reads the
 * type and starting index from the intent, builds two parallel lists and hands them to
 * SelectTwoItemAdapter. The title bar's left button and the back key both put the adapter's
 * current index into the result under SELECT_INDEX with RESULT_OK. Both exits read mAdapter, which
 * is only created in init.
 */
package com.prinono.netcam.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telberix.agreement.contants.ClientConstants;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.ys.module.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TwoLineSelectActivity extends BaseSessionActivity {

    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.rv_list)
    RecyclerView rv_list;
    String type;
    SelectTwoItemAdapter mAdapter;
    /**
     * Option values, parallel to dscList: entry i of each list belongs to option i.
     */
    List valueList = new ArrayList();
    List dscList = new ArrayList();
    int index = 0;

    @Override
    protected void init() {
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ClientConstants.SELECT_INDEX, mAdapter.getIndex());
                setResult(RESULT_OK,intent);
                TwoLineSelectActivity.this.finish();
            }
        });
        type = getIntent().getStringExtra("type");
        index = getIntent().getIntExtra(ClientConstants.SELECT_INDEX, 0);
        // Only "motion_track_reset" fills the lists; any other type leaves both lists empty and
        // the title unchanged.
        switch (type) {
            case "motion_track_reset":
                tb_title.setTitle(getString(R.string.tracking_reset));
                valueList.add(getString(R.string.restore_factory));
                valueList.add(getString(R.string.last_location));
                dscList.add(getString(R.string.after_tracking));
                dscList.add(getString(R.string.select_restore));

                break;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        // Descriptions go in through the constructor and values through setList, so both lists
        // must keep the same order.
        mAdapter = new SelectTwoItemAdapter(this, dscList);
        rv_list.setAdapter(mAdapter);
        mAdapter.setList(valueList);
        // Restores the caller's selection; a missing extra defaults to 0, the first option.
        mAdapter.setIndex(index);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_single_select;
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(ClientConstants.SELECT_INDEX, mAdapter.getIndex());
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }
}
