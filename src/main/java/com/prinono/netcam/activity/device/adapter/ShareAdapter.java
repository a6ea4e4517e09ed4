/*
 * Lists the users a device is shared with as plain strings, each a phone number or an email
 * address. Each row shows the string followed by the matching device contact's display name in
 * parentheses, if one is found. Tapping the delete area passes the row's string to the
 * DeleteShareUserListenr given at construction.
 */
package com.prinono.netcam.activity.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telberix.agreement.utils.StringUtils;
import com.prinono.netcam.R;
import com.ys.module.adapter.base.BaseRecylerAdapter;

public class ShareAdapter extends BaseRecylerAdapter<String, ShareAdapter.ViewHolder> {
    /**
     * Callback through which the hosting screen is asked to remove a shared user, given the string
     * that was displayed.
     */
    public interface DeleteShareUserListenr {
        public void delete(String phone);
    }

    DeleteShareUserListenr listenr;

    public ShareAdapter(Activity mContext, DeleteShareUserListenr listenr) {
        super(mContext);
        this.listenr = listenr;
    }

    @Override
    public void setShowHolder(ViewHolder holder, final String phone, int i) {
        // contactName stays empty when no contact matches or when the lookup throws, because the
        // exception is swallowed. In those cases the row shows only the raw string.
        String contactName = "";
        try {
            // When a name exists the contacts query runs twice, once to test and once to format.
            // For example, a match named N makes the row read as the entry followed by "(N)".
            if (!StringUtils.isEmptyOrNull(getContactNameByPhoneNumber(mContext,mList.get(i)))){
                contactName = "("+getContactNameByPhoneNumber(mContext,mList.get(i))+")";
            }
        }catch (Exception e){

        }

        holder.tv_share_user.setText(mList.get(i)+contactName);
        holder.layDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listenr.delete(phone);
            }
        });
    }

    /**
     * Picks the email or the phone table using StringUtils.isEmail, then looks for a stored value
     * exactly equal to address, so the same number written in a different format does not match.
     * Returns the display name of the first matching row, or null when there is no match or no
     * cursor. The same display-name column is read whichever table was queried.
     */
    public static String getContactNameByPhoneNumber(Context context, String address) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Email.DATA1};
        Cursor cursor;
        if (StringUtils.isEmail(address)){
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,ContactsContract.CommonDataKinds.Email.DATA1 + " = ?", new String[]{address}, null);
        }else {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{address}, null);
        }
        if (cursor == null) {
            return null;
        }
        String name = null;
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        } else {
            name = null;
        }
        // The cursor is closed before returning so each lookup releases its query.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }

    @Override
    public int layout() {
        return R.layout.item_share_user;
    }

    @Override
    public ViewHolder initViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseRecylerAdapter.BaseViewHolder {
        @BindView(R.id.tv)
        TextView tv_share_user;
        @BindView(R.id.layDel)
        View layDel;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
