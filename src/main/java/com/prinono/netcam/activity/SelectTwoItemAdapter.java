/*
 * Single-choice list adapter with a second line. Each String is a row's main text, the hint at the
 * same position in hintList is the description beneath it, and the row whose position equals index
 * shows the check mark. Tapping a row makes it the choice and refreshes all rows. setIndex and
 * getIndex set and read the choice from outside.
 */
package com.prinono.netcam.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prinono.netcam.R;
import com.ys.module.adapter.base.BaseRecylerAdapter;
import com.ys.module.item.YscocoItemRelativiLayout;

import java.util.List;

public class SelectTwoItemAdapter extends BaseRecylerAdapter<String, SelectTwoItemAdapter.ViewHolder> {

    public SelectTwoItemAdapter(Activity context, List<String> hintList) {
        super(context);
        this.hintList = hintList;
    }

    /**
     * -1 leaves every row unchecked until a tap or setIndex.
     */
    int index = -1;
    List<String> hintList;

    class ViewHolder extends BaseRecylerAdapter.BaseViewHolder {
        @BindView(R.id.item_name)
        YscocoItemRelativiLayout item_name;
        @BindView(R.id.tv_des)
        TextView tv_des;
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
        return R.layout.item_two_lin;
    }


    @Override
    public void setShowHolder(ViewHolder holder, String model, int position) {

        holder.item_name.setLeftText(model);
        // hintList is read by the same position as the item list, so it needs at least as many
        // entries. Otherwise get throws IndexOutOfBoundsException.
        holder.tv_des.setText(hintList.get(position));
        holder.iv_check.setVisibility(position == index ? View.VISIBLE : View.GONE);
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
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
