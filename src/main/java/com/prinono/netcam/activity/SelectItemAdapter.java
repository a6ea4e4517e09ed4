/*
 * Single-choice list adapter: each String is shown as a row's left text, and only the row whose
 * position equals index shows the check mark. Tapping a row stores its position in index and
 * refreshes every row, so the previous mark disappears. setIndex does the same from outside, and
 * getIndex reads the choice back.
 */
package com.prinono.netcam.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prinono.netcam.R;
import com.ys.module.adapter.base.BaseRecylerAdapter;
import com.ys.module.item.YscocoItemRelativiLayout;

public class SelectItemAdapter extends BaseRecylerAdapter<String, SelectItemAdapter.ViewHolder> {

    public SelectItemAdapter(Activity context) {
        super(context);
    }

    /**
     * Position of the checked row. -1 matches no position, so nothing is checked until a row is
     * tapped or setIndex is called.
     */
    int index = -1;

    class ViewHolder extends BaseRecylerAdapter.BaseViewHolder {
        @BindView(R.id.item_name)
        YscocoItemRelativiLayout item_name;
        @BindView(R.id.ll_item)
        View ll_item;
        @BindView(R.id.iv_check)
        ImageView iv_check;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }

    @Override
    public ViewHolder initViewHolder(View view) {
        return new ViewHolder(view);
    }


    @Override
    public int layout() {
        return R.layout.item_single;
    }


    @Override
    public void setShowHolder(ViewHolder holder, String model, int position) {

        holder.item_name.setLeftText(model);
        // Example: with index 2, only the third row's check mark is VISIBLE and every other row's
        // is GONE.
        holder.iv_check.setVisibility(position == index ? View.VISIBLE : View.GONE);
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                Log.e("TAG", "qwe...onClick index=" + index);
                // A full refresh is needed because both the old and the new checked rows must be
                // rebound.
                notifyDataSetChanged();
            }
        });
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public int getIndex() {
        return index;
    }
}
