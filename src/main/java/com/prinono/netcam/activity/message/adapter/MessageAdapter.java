/*
 * Feeds a RecyclerView from a list of MsgData. setList swaps in the list and redraws every row,
 * and onBindViewHolder turns one entry into a name, an initial, a time and an unread badge. Each
 * row's click and long click are looked up by the holder's current position before they reach
 * ItemClick. The adapter keeps the caller's list object, so getList returns that same object.
 */
package com.prinono.netcam.activity.message.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.utils.StringUtils;
import com.prinono.netcam.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The message list of the Messages tab: one row per camera with its name, the time of its latest
 * message and its unread count. Taps and long presses are handed to ItemClick by position.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private final Activity mActivity;
    private final ItemClick mItemClick;
    private List<MsgData> mList = new ArrayList<>();
    /**
     * Formats in the device's default locale and, as SimpleDateFormat does, in its default time
     * zone.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public interface ItemClick {
        void click(int position);

        /** True when the long press was handled. */
        boolean longClick(int pos);
    }

    public MessageAdapter(Activity activity, ItemClick itemClick) {
        mActivity = activity;
        mItemClick = itemClick;
    }

    /**
     * Shows list, kept as it is (not copied); null shows an empty list.
     */
    public void setList(List<MsgData> list) {
        mList = list == null ? new ArrayList<MsgData>() : list;
        // Redraws all rows; no difference between the old and the new list is worked out.
        notifyDataSetChanged();
    }

    public List<MsgData> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_message_device, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at creation, because a recycled
                // holder shows different rows; NO_POSITION means the row is being removed or the
                // data just changed and is not laid out yet.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mItemClick != null) {
                    mItemClick.click(pos);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                // Returning false leaves the long press unconsumed when there is no position or no
                // callback.
                if (pos == RecyclerView.NO_POSITION || mItemClick == null) return false;
                return mItemClick.longClick(pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MsgData data = mList.get(position);
        // A camera without a name is shown by its cid.
        String name = StringUtils.isEmptyOrNull(data.alias) ? data.cid : data.alias;
        // Both alias and cid may be missing; an empty name gives an empty initial instead of
        // failing in substring.
        name = name == null ? "" : name;
        holder.tvAlias.setText(name);
        // The badge shows the first character upper-cased, e.g. alias "" and cid "ab12" show
        // "ab12" with mark "A".
        holder.tvMark.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault()));
        // time is the latest message in Unix seconds.
        holder.tvTime.setText(data.time > 0 ? mFormat.format(new Date(data.time * 1000L)) : "");
        if (data.count > 0) {
            holder.tvCount.setVisibility(View.VISIBLE);
            // Caps the badge text: 5 shows "5", 150 shows "99+".
            holder.tvCount.setText(data.count > 99 ? "99+" : String.valueOf(data.count));
        } else {
            // Holders are reused, so the badge must be hidden here or a previous row's count would
            // stay visible.
            holder.tvCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the four views once per holder, so binding a row does no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMark;
        final TextView tvAlias;
        final TextView tvTime;
        final TextView tvCount;

        ViewHolder(View itemView) {
            super(itemView);
            tvMark = itemView.findViewById(R.id.tv_msg_mark);
            tvAlias = itemView.findViewById(R.id.tv_msg_alias);
            tvTime = itemView.findViewById(R.id.tv_msg_time);
            tvCount = itemView.findViewById(R.id.tv_msg_count);
        }
    }
}
