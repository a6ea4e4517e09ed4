/*
 * Multi-choice list adapter: each String becomes a row's left text, and a row shows its check mark
 * when its position is in indexSet. Tapping a row toggles its position in the set and refreshes
 * all rows. getIndexSet returns that same set, so the caller reads the choices from the object it
 * passed in.
 */
package com.prinono.netcam.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prinono.netcam.R;
import com.ys.module.adapter.base.BaseRecylerAdapter;
import com.ys.module.item.YscocoItemRelativiLayout;

import java.util.HashSet;
import java.util.Set;

public class SelectMoreItemAdapter extends BaseRecylerAdapter<String, SelectMoreItemAdapter.ViewHolder> {

    public SelectMoreItemAdapter(Activity context, Set<Integer> indexSet) {
        super(context);
        // The caller's set replaces the empty HashSet made by the field initializer, because
        // initializers run before the constructor body. It must not be null, since setShowHolder
        // calls contains on it.
        this.indexSet = indexSet;
    }

    Set<Integer> indexSet = new HashSet<>();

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
        holder.iv_check.setVisibility(indexSet.contains(position) ? View.VISIBLE : View.GONE);
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from {0, 2}, tapping row 2 leaves {0}, and tapping row 1 gives {0, 1,
                // 2}.
                if (indexSet.contains(position)) {
                    indexSet.remove(position);
                } else {
                    indexSet.add(position);
                }
                notifyDataSetChanged();
            }
        });
    }


    public Set<Integer> getIndexSet() {
        return indexSet;
    }
}
