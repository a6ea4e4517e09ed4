package com.ys.module.adapter.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with one row layout. Subclasses give the layout, make the
 * holder and bind a row; a tap on a row goes to the OnItemClickListener, if one is set.
 */
public abstract class BaseRecylerAdapter<T, VH extends BaseRecylerAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected Activity mContext;
    protected List<T> mList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecylerAdapter(Activity context) {
        this.mContext = context;
    }

    /** Row layout resource. */
    public abstract int layout();

    public abstract VH initViewHolder(View view);

    public abstract void setShowHolder(VH holder, T model, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false);
        return initViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION && pos < mList.size()) {
                    onItemClickListener.onItemClick(v, mList.get(pos), pos);
                }
            }
        });
        setShowHolder(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /** Replaces the rows with a copy of list (null gives none) and refreshes. */
    public void setList(List<T> list) {
        if (list != null) {
            list = new ArrayList<>(list);
        }
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The adapter's own row list; changes to it show after a notify call. */
    public List<T> getList() {
        return mList;
    }

    public void addItem(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, Object entity, int position);
    }

    /** Binds the holder's @BindView fields through its generated _ViewBinding, when it has one. */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
