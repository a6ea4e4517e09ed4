/*
 * Shows preset collect entries in a recycler list and forwards row taps to the hosting
 * PlayerVideoActivity. Tapping a row asks the activity to act on that preset, and tapping the
 * collect icon asks it to delete that preset. deletePtz removes an entry from the list kept by the
 * base adapter, matching on the index field.
 */
package com.prinono.netcam.activity.device.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.PlayerVideoActivity;
import com.prinono.netcam.dp.bean.PresetCollect;
import com.ys.module.adapter.base.BaseRecylerAdapter;

public class PtzCollectAdapter extends BaseRecylerAdapter<PresetCollect, PtzCollectAdapter.ViewHolder> {

    PlayerVideoActivity playerVideoActivity;
    /**
     * The context is cast to PlayerVideoActivity, so constructing this adapter from any other
     * activity throws ClassCastException.
     */
    public PtzCollectAdapter(Activity mContext) {
        super(mContext);
        playerVideoActivity = (PlayerVideoActivity) mContext;
    }

    @Override
    public void setShowHolder(ViewHolder holder, final PresetCollect item, int i) {
        holder.item_name.setText(item.name);
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerVideoActivity.ptzCollectContro(item);
            }
        });
        holder.iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerVideoActivity.ptzCollectDelete(item);
            }
        });
    }

    /**
     * Matches on the index field rather than on object identity, so a different PresetCollect
     * instance with the same index removes the stored one. Only the first match is removed, and if
     * nothing matches the list is left unchanged and no refresh happens.
     */
    public void deletePtz(PresetCollect presetCollect){
        for (int i = 0;i<mList.size();i++){
            if (mList.get(i).index==presetCollect.index){
                mList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }
    @Override
    public int layout() {
        return R.layout.item_ptz_collect;
    }

    @Override
    public PtzCollectAdapter.ViewHolder initViewHolder(View view) {
        return new PtzCollectAdapter.ViewHolder(view);
    }

    /**
     * The fields are filled by ButterKnife.bind from the ids in the annotations, through the
     * generated binding class.
     */
    class ViewHolder extends BaseRecylerAdapter.BaseViewHolder {
        @BindView(R.id.rl_item)
        View rl_item;
        @BindView(R.id.item_name)
        TextView item_name;
        @BindView(R.id.iv_collect)
        ImageView iv_collect;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }


}
