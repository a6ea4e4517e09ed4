/*
 * Lists the video files downloaded for one camera and lets the user play or delete them; the
 * folder is chosen from the "cid" intent extra. onCreate wires the title bar, the list and the
 * bottom menu, then getData fills mArr. The adapter shares mArr, so each change to it is followed
 * by notifyDataSetChanged. The isEdit flag decides whether a list tap opens the file in an
 * external video player or toggles its selection, and the select-all and delete buttons act on
 * those selections. The free space shown comes from StatFs on Utils.ROOT_PATH.
 */
package com.prinono.netcam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.utils.Utils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.adapter.HistoryDownloadAdapter;
import com.prinono.netcam.activity.device.bean.HistoryDownloadBean;
import com.ys.module.titlebar.TitleBar;

import java.io.File;
import java.util.ArrayList;

public class HistoryDownloadActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "HistoryDownloadActivity";
    private TitleBar tb_title;
    /**
     * Shared with HistoryDownloadAdapter as its backing list; the activity changes it and then
     * notifies the adapter.
     */
    private ArrayList<HistoryDownloadBean> mArr;
    private String cid;
    private HistoryDownloadAdapter adapter;
    private View layDel;
    private TextView tv_storage_remain;

    private boolean isEdit;
    /**
     * Tracks only the select-all button's last action; tapping single items does not update it.
     */
    private boolean isSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_download);
        mArr = new ArrayList<>();
        cid = getIntent().getStringExtra("cid");
        tb_title = findViewById(R.id.tb_title);
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View v) {
                finish();
            }
        });
        tb_title.setTitle(R.string.Cloud_Down);
        tb_title.setRightBtnText(R.string.DELETE);
        tb_title.setTitleTop(false);
        tb_title.setRightCallback(new TitleBar.RightCallback() {
            @Override
            public void rightClick(View view) {
                // Leaving edit mode also clears every selection. The storage label is hidden while
                // editing.
                if (isEdit) {
                    layDel.setVisibility(View.GONE);
                    tb_title.setRightBtnText(R.string.DELETE);
                    tv_storage_remain.setVisibility(View.VISIBLE);
                    adapter.selectAll(false);
                    isSelectAll = false;
                } else {
                    layDel.setVisibility(View.VISIBLE);
                    tb_title.setRightBtnText(R.string.CANCEL);
                    tv_storage_remain.setVisibility(View.GONE);
                }
                // Toggled after the branch, so the branch above reads the mode being left.
                isEdit = !isEdit;
                adapter.setEdit(isEdit);
            }
        });

        layDel = findViewById(R.id.cloud_video_bottom_menu);
        tv_storage_remain = findViewById(R.id.tv_storage_remain);

        findViewById(R.id.cloud_video_select_all).setOnClickListener(this);
        findViewById(R.id.cloud_video_delete).setOnClickListener(this);

        // The adapter is created before getData runs, because getData ends with
        // adapter.notifyDataSetChanged.
        adapter = new HistoryDownloadAdapter(this, mArr);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HistoryDownloadBean bean = mArr.get(i);
                if (isEdit) {
                    bean.setSel(!bean.isSel());
                    adapter.notifyDataSetChanged();
                } else {
                    File file = new File(bean.getPath());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(HistoryDownloadActivity.this, "com.prinono.netcam.fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Grants the receiving player temporary read access to the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }
            }
        });
        getData();

        StatFs statFs = new StatFs(Utils.ROOT_PATH);
        // The (long) cast makes the product long: 4096-byte blocks times 1,000,000 free blocks is
        // 4,096,000,000, which is above int's 2,147,483,647 and would overflow in int arithmetic.
        String str = Formatter.formatFileSize(this, statFs.getBlockSize() * (long) statFs.getAvailableBlocks());
        tv_storage_remain.setText(getString(R.string.Memory) + str);
    }

    private void getData() {
        // The folder name is "s" plus the cid, so cid 123 reads the folder PathGetter returns for
        // "s123"; a missing extra yields "snull".
        File file = new File(PathGetter.getSDDownloadPath("s"+cid));
        File[] files = file.listFiles();
        // listFiles() returns null when the download folder does not exist yet
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                Log.e(TAG, "qwe...name=" + files[i].getName() + " path=" + files[i].getAbsolutePath());
                HistoryDownloadBean bean = new HistoryDownloadBean();
                bean.setName(files[i].getName());
                bean.setPath(files[i].getAbsolutePath());
                mArr.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cloud_video_select_all:
                adapter.selectAll(!isSelectAll);
                isSelectAll = !isSelectAll;
                break;
            case R.id.cloud_video_delete:
                // Walks backward so that removing an item does not shift the indexes still to be
                // visited; a forward loop would skip the element after each removal.
                for (int i = mArr.size() - 1; i >= 0; i--) {
                    HistoryDownloadBean bean = mArr.get(i);
                    if (bean.isSel()) {
                        mArr.remove(bean);
                        new File(bean.getPath()).delete();
                    }
                }
                // Selections are reset after deleting, so the next select-all tap starts from none
                // selected.
                adapter.selectAll(false);
                isSelectAll = false;
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
