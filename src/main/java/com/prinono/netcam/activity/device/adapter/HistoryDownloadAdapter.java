/*
 * Backs a list of history download entries where each row shows an image loaded by Glide from the
 * entry's path and the entry's name. In edit mode it also shows a checkbox icon that reflects the
 * entry's selection flag. The adapter keeps a reference to the caller's list, so setEdit and
 * selectAll change state that the caller also sees, then call notifyDataSetChanged so getView
 * redraws every row.
 */
package com.prinono.netcam.activity.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.bean.HistoryDownloadBean;

import java.util.ArrayList;

/**
 * 历史下载
 */
public class HistoryDownloadAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HistoryDownloadBean> mArr;
	private boolean isEdit;

	public HistoryDownloadAdapter(Context context,
			ArrayList<HistoryDownloadBean> mArr) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mArr = mArr;

	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Sets the selection flag on every entry of the shared list, including rows not on screen,
	 * then refreshes so visible checkboxes follow.
	 */
	public void selectAll(boolean isSel) {
		for (HistoryDownloadBean hs : mArr) {
			hs.setSel(isSel);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArr.size();
	}

	/**
	 * Returns null for every position, so callers that need an entry must read it from the list
	 * passed to the constructor.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler hoder;
		// A view is inflated only when no recycled row is offered, and its holder is kept in the
		// view's tag so reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_history_download_item, null);
			hoder = new ViewHoler();
			hoder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			hoder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
			hoder.imgCbx = (ImageView) convertView.findViewById(R.id.imgCbx);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoler) convertView.getTag();
		}
		HistoryDownloadBean hs = mArr.get(position);
		Glide.with(context).load(hs.getPath())
				.placeholder(R.drawable.pic_default_map)
				.error(R.drawable.pic_default_map).into(hoder.imgV);
		hoder.tvName.setText(hs.getName());
		// Because rows are recycled, the checkbox is set in every branch; a row reused after edit
		// mode is switched off is hidden again rather than keeping a stale icon.
		if (isEdit) {
			hoder.imgCbx.setVisibility(View.VISIBLE);
			if (hs.isSel()) {
				hoder.imgCbx.setImageResource(R.drawable.cb_message_check);
			} else {
				hoder.imgCbx.setImageResource(R.drawable.cb_message_uncheck);
			}

		} else {
			hoder.imgCbx.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHoler {
		TextView tvName;
		ImageView imgV;
		ImageView imgCbx;
	}

}
