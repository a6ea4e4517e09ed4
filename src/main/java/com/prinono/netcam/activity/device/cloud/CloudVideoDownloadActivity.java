/*
 * load builds the rows once from DownloaderWrapper's saved items and builds them again only after
 * a delete. While the screen is resumed, refresh runs check every REFRESH_MS. inspect sorts each
 * row into a state on an io thread; back on the main thread the list is redrawn and each row found
 * ready goes to merge. The merging and mergeFailed sets, keyed by key(), carry join state from one
 * check to the next, so one join per download runs at a time and a failed join waits for a tap.
 * The checking flag stops checks from overlapping when one takes longer than the interval.
 */
package com.prinono.netcam.activity.device.cloud;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telberix.agreement.liteOrm.entity.VideoDownloadItem;
import com.telberix.agreement.oss.CloudVideo;
import com.telberix.agreement.utils.FileUtils;
import com.telberix.agreement.utils.TimeUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.util.DownloaderWrapper;
import com.prinono.netcam.util.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud-video downloads of one camera (extra "cid"). Each download's fragments are checked
 * every second: while some load it shows the count done, when all are done they are joined into
 * the download's mp4 (DownloaderWrapper.mergeTs), failed fragments can be fetched again with a
 * tap, and a finished download opens in CloudVideoPlayerActivity. Edit mode deletes downloads.
 */
public class CloudVideoDownloadActivity extends BaseSessionActivity {
    private static final long REFRESH_MS = 1000;

    /**
     * Row states are set by inspect or retry; the adapter chooses text, progress and visibility
     * from them, and onRowClick acts only on DONE and FAILED.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_MERGING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_FAILED = 3;

    private TitleBar tb_title;
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private TextView tvDelete;

    private String cid;
    /**
     * Filled and cleared on the main thread only; check works on a copy.
     */
    private final List<Row> rows = new ArrayList<>();
    /** Downloads being joined; read by the checks on the io thread too. */
    private final Set<String> merging = ConcurrentHashMap.newKeySet();
    /** Downloads whose last join failed; joined again only after a tap. */
    private final Set<String> mergeFailed = ConcurrentHashMap.newKeySet();
    private final DownloadAdapter adapter = new DownloadAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * In edit mode a tap selects a row instead of opening or retrying it.
     */
    private boolean isEdit;
    /**
     * Stops the refresh chain from scheduling itself again once the screen is paused.
     */
    private boolean resumed;
    /**
     * True from the start of a check until its result or error comes back on the main thread.
     */
    private boolean checking;

    /** One download with what the last check found. */
    private static class Row {
        VideoDownloadItem item;
        /**
         * Holds one of the STATE_ values; state, done and total are written by inspect on the io
         * thread and read by the adapter after the check returns.
         */
        int state;
        int done;
        int total;
        boolean selected;
    }

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            check();
            // Scheduling the next run after the check, and only while resumed, keeps a single
            // chain alive; onPause removes any run still waiting.
            if (resumed) handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_cloud_video_download;
    }

    @Override
    protected void init() {
        cid = getIntent().getStringExtra("cid");
        tb_title = findViewById(R.id.tb_title);
        recyclerView = findViewById(R.id.rv_cloud_download);
        tvEmpty = findViewById(R.id.tv_cloud_download_empty);
        tvDelete = findViewById(R.id.tv_cloud_download_delete);

        tb_title.setTitle(R.string.Cloud_Down);
        tb_title.setCallback(v -> finish());
        tb_title.setRightBtnText(R.string.DELETE);
        tb_title.setRightCallback(v -> setEdit(!isEdit));
        tvDelete.setOnClickListener(v -> confirmDelete());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // OkDownload reads its tasks through OkGo, which this screen may be the first to use.
        OkGo.getInstance().init(getApplication());
        load();
    }

    private void load() {
        rows.clear();
        // Without a cid the screen lists the downloads of every camera.
        List<VideoDownloadItem> items = cid == null ? DownloaderWrapper.getDownloadItems() : DownloaderWrapper.getDownloadItems(cid);
        for (VideoDownloadItem item : items) {
            Row row = new Row();
            row.item = item;
            // Counted here as well, so the first draw, before any check returns, shows the
            // fragment total.
            row.total = GsonUtils.getList(item.videoFragments).size();
            rows.add(row);
        }
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Removing any waiting run first keeps a single refresh chain.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(refresh);
    }

    /**
     * Reads every download's fragment states off the main thread, then shows them and joins the
     * downloads whose fragments are all done.
     */
    private void check() {
        // A check that is still running is not started twice, and an empty list needs no check.
        if (checking || rows.isEmpty()) return;
        checking = true;
        // The io thread loops over a copy, so load clearing rows in the meantime cannot break the
        // loop; the Row objects themselves are shared.
        final List<Row> snapshot = new ArrayList<>(rows);
        addDisposable(Observable.fromCallable(() -> {
            for (Row row : snapshot) {
                inspect(row);
            }
            return snapshot;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // checking is reset on the main thread in both branches; if it stayed true, no
                    // later check would run.
                    checking = false;
                    adapter.notifyDataSetChanged();
                    for (Row row : list) {
                        // A row that is already being joined also reads as MERGING; merge returns
                        // at once for it.
                        if (row.state == STATE_MERGING) merge(row);
                    }
                }, error -> {
                    checking = false;
                    LogUtils.e(TAG + " check failed: " + error.getMessage());
                }));
    }

    private void inspect(Row row) {
        VideoDownloadItem item = row.item;
        List<String> ids = GsonUtils.getList(item.videoFragments);
        row.total = ids.size();
        // Checked first, so a download being joined reads as merging whatever its fragments or
        // output file show.
        if (merging.contains(key(item))) {
            row.state = STATE_MERGING;
            return;
        }
        if (DownloaderWrapper.checkIsVideoFileExist(item)) {
            row.state = STATE_DONE;
            row.done = row.total;
            return;
        }
        int done = 0;
        int failed = 0;
        for (String id : ids) {
            Progress progress = DownloaderWrapper.getProgress(item.cid, id);
            if (progress == null || progress.status == Progress.ERROR || progress.status == Progress.NONE) {
                failed++;
            } else if (progress.status == Progress.FINISH && FileUtils.isFileExist(progress.filePath)) {
                done++;
            }
        }
        row.done = done;
        // Example with 5 fragments: 5 done gives MERGING, or FAILED if the last join failed; 3
        // done and 2 failed gives FAILED; 3 done, 1 failed and 1 still loading gives LOADING. A
        // download with 0 fragments stays LOADING.
        if (row.total > 0 && done == row.total) {
            row.state = mergeFailed.contains(key(item)) ? STATE_FAILED : STATE_MERGING;
        } else if (failed > 0 && done + failed == row.total) {
            row.state = STATE_FAILED;
        } else {
            row.state = STATE_LOADING;
        }
    }

    /**
     * Names a download across checks by camera and time range; merging and mergeFailed hold these
     * keys.
     */
    private static String key(VideoDownloadItem item) {
        return item.cid + "-" + item.videoBeginTime + "-" + item.videoEndTime;
    }

    /**
     * Joins the fragments in their recorded order into the download's mp4.
     */
    private void merge(Row row) {
        final VideoDownloadItem item = row.item;
        // Set.add returns false when the key is already present, so only one join per download
        // runs at a time.
        if (!merging.add(key(item))) return;
        addDisposable(Observable.fromCallable(() -> {
            List<String> paths = new ArrayList<>();
            for (String id : GsonUtils.getList(item.videoFragments)) {
                String path = DownloaderWrapper.getCloudVideoFragmentItemPath(item.cid, id);
                // A fragment with no local path ends the join with -1, which the subscriber
                // records as a failed join.
                if (path == null) return -1;
                paths.add(path);
            }
            String out = DownloaderWrapper.getCloudVideoDownloadPath(item);
            // A result of 0 counts as success; any other value fails the join.
            int result = DownloaderWrapper.mergeTs(paths, out);
            // a half-written file would read as a finished download
            if (result != 0) FileUtils.deleteFile(out);
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // mergeFailed is filled before merging is cleared; in the other order an io
                    // check in between would find neither mark, read all fragments done, and start
                    // a second join.
                    if (result != 0) mergeFailed.add(key(item));
                    merging.remove(key(item));
                    LogUtils.i(TAG + " merged " + key(item) + ": " + result);
                }, error -> {
                    mergeFailed.add(key(item));
                    merging.remove(key(item));
                    LogUtils.e(TAG + " merge failed: " + error.getMessage());
                }));
    }

    /**
     * Fetches the failed fragments of a download again; a fragment's file is its id plus ".ts"
     * in the download's play list folder.
     */
    private void retry(Row row) {
        VideoDownloadItem item = row.item;
        // Clearing the failed-join mark lets the next check join again once every fragment is
        // done; if all fragments were already done, the list below stays empty and the next check
        // simply starts the join again.
        mergeFailed.remove(key(item));
        ArrayList<CloudVideo> videos = new ArrayList<>();
        for (String id : GsonUtils.getList(item.videoFragments)) {
            Progress progress = DownloaderWrapper.getProgress(item.cid, id);
            // Fragments that are loading or finished are left alone; only the ones inspect counts
            // as failed are fetched again.
            if (progress != null && progress.status != Progress.ERROR && progress.status != Progress.NONE) continue;
            try {
                CloudVideo video = new CloudVideo();
                // The id also serves as the fragment's begin time, so an id that is not a number
                // is logged and skipped.
                video.begin = Long.parseLong(id);
                video.url = id + ".ts";
                videos.add(video);
            } catch (NumberFormatException e) {
                LogUtils.e(TAG + " bad fragment id " + id);
            }
        }
        DownloaderWrapper.startDownload(item.cid, item.videoHttpPrefix == null ? "" : item.videoHttpPrefix, videos);
        // The row shows as loading at once; the next check replaces this with what the fragments
        // actually show.
        row.state = STATE_LOADING;
        adapter.notifyDataSetChanged();
    }

    private void onRowClick(Row row) {
        if (isEdit) {
            row.selected = !row.selected;
            adapter.notifyDataSetChanged();
            return;
        }
        // Outside edit mode, only finished rows open and failed rows retry; taps on loading or
        // merging rows do nothing.
        if (row.state == STATE_DONE) {
            startActivity(new Intent(this, CloudVideoPlayerActivity.class)
                    .putExtra("video_type", 0)
                    .putExtra("download_item", row.item));
        } else if (row.state == STATE_FAILED) {
            retry(row);
        }
    }

    private void setEdit(boolean edit) {
        isEdit = edit;
        tb_title.setRightBtnText(edit ? R.string.CANCEL : R.string.DELETE);
        tvDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Selections are cleared both when entering and when leaving edit mode.
        for (Row row : rows) {
            row.selected = false;
        }
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete() {
        final List<VideoDownloadItem> selected = new ArrayList<>();
        for (Row row : rows) {
            if (row.selected) selected.add(row.item);
        }
        if (selected.isEmpty()) return;
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(getString(R.string.cloud_download_delete_confirm), v -> {
            dialog.dismiss();
            DownloaderWrapper.deleteDownloadItem(selected);
            // Leaving edit mode before load drops the old selection; load then rebuilds the rows
            // from what DownloaderWrapper still holds.
            setEdit(false);
            load();
        }, v -> dialog.dismiss());
    }

    @Override
    protected void onDestroy() {
        // Drops any waiting refresh, so no check runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_video_download, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Row row = rows.get(position);
            holder.tvTime.setText(TimeUtils.getCloudDownloadTime(row.item.videoBeginTime, row.item.videoEndTime));
            holder.cbSelect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.cbSelect.setChecked(row.selected);
            // Integer percent: for example, 3 of 8 fragments gives 300 / 8 = 37, and a row with no
            // fragments shows 0.
            int percent = row.total == 0 ? 0 : row.done * 100 / row.total;
            holder.pbDownload.setProgress(row.state == STATE_DONE ? 100 : percent);
            // The bar shows only while fragments load or a join runs.
            holder.pbDownload.setVisibility(row.state == STATE_LOADING || row.state == STATE_MERGING ? View.VISIBLE : View.GONE);
            switch (row.state) {
                case STATE_DONE:
                    holder.tvState.setText(R.string.cloud_download_done);
                    break;
                case STATE_MERGING:
                    holder.tvState.setText(R.string.cloud_download_merging);
                    break;
                case STATE_FAILED:
                    // Shows the number of fragments not done: for example, 2 when 3 of 5 are done.
                    holder.tvState.setText(getString(R.string.cloud_download_failed, row.total - row.done));
                    break;
                default:
                    // The waiting text is used until the first fragment is done; both texts get
                    // done and total as format arguments.
                    holder.tvState.setText(getString(row.done == 0 ? R.string.cloud_download_waiting : R.string.cloud_download_progress, row.done, row.total));
                    break;
            }
            // The listener is set on every bind, so a reused holder acts on the row it now shows.
            holder.itemView.setOnClickListener(v -> onRowClick(row));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final CheckBox cbSelect;
            final TextView tvTime;
            final TextView tvState;
            final ProgressBar pbDownload;

            Holder(View itemView) {
                super(itemView);
                cbSelect = itemView.findViewById(R.id.cb_download_select);
                tvTime = itemView.findViewById(R.id.tv_download_time);
                tvState = itemView.findViewById(R.id.tv_download_state);
                pbDownload = itemView.findViewById(R.id.pb_download);
            }
        }
    }
}
