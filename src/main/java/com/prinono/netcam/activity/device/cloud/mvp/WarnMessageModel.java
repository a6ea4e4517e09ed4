/*
 * Builds a playable local file for an alert clip. It checks the network and reuses a merged file
 * already cached under the device id and time. Otherwise it gets a cloud token, fetches an m3u8
 * playlist, downloads each listed segment in order and merges the segments with JFGPlayer. Results
 * reach the presenter only through onUrlReady: -1 for no network, 1 for any failure or an empty
 * download, and otherwise 0 or the merge result.
 */
package com.prinono.netcam.activity.device.cloud.mvp;

import android.content.Intent;
import android.text.TextUtils;

import com.cylan.player.JFGPlayer;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.CloudAPI;
import com.telberix.agreement.oss.CloudToken;
import com.telberix.agreement.oss.CloudVideo;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.FileUtils;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.TimeUtils;
import com.prinono.netcam.util.ResolveM3u8Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

public class WarnMessageModel extends BaseVideoModel {
    /**
     * Paths of segments downloaded and found on disk, in playlist order; they are merged once the
     * chain completes.
     */
    ArrayList<String> localFlie = new ArrayList<>();
    /**
     * Directory part of the playlist URL, up to and including its last slash; each segment URL
     * from the playlist is appended to it.
     */
    String httpPreix;

    public WarnMessageModel(VideoPlayerContact.PlayerPresent present) {
        super(present);
    }


    @Override
    public void process(Intent intent) {
        if (!NetUtil.isNetworkAvailable(present.getPlayerView().getContext())) {
            // -1 makes the presenter show the offline toast and close the screen.
            present.onUrlReady(-1, null);
            return;
        }

        final String cid = intent.getStringExtra("cid");
        final long time = intent.getLongExtra("time", System.currentTimeMillis());
        // The time is scaled by 1000 for display, while the file name below uses it unscaled.
        present.getPlayerView().setTitle(TimeUtils.format2time(time * 1000));
        // Example: cid "abc" and time 1700 give "abc_1700.mp4" under the video directory. The
        // merge writes to this same path, so a later open finds the file and plays it directly.
        final String videoLocalPath = PathGetter.getVideoPath() + cid + "_" + time + ".mp4";

        if (FileUtils.isFileExist(videoLocalPath)) {
            present.onUrlReady(0, videoLocalPath);
            return;
        }

        final String account = PreferenceUtil.getBindingPhone(present.getPlayerView().getContext());
        // The cached token is used only if it is present, non-empty and valid for this account at
        // the current time; otherwise a fresh login runs, and a null token ends with status 1.
        if (Oss.get().cloudToken != null && !TextUtils.isEmpty(Oss.get().cloudToken.token) && Oss.get().cloudToken.valid(account, System.currentTimeMillis())) {
            getVideo(cid, time, videoLocalPath, account, Oss.get().cloudToken.token);
        } else {
            Oss.get().login(new Oss.LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken cloudToken) {
                    if (cloudToken != null) {
                        getVideo(cid, time, videoLocalPath, account, cloudToken.token);
                    } else {
                        present.onUrlReady(1, null);
                    }
                }
            });
        }

    }

    private void getVideo(final String cid, final long time, final String videoLocalPath, final String account, String token) {
        // No observeOn is used, so the callbacks below run on the emitting background thread;
        // onUrlReady posts to the presenter's handler before the view is touched.
        CloudAPI.getInstance().getPlayListByDate(cid, account, token, time, 0)
                //转换film url为下载实体数据
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(String m3u8Url) throws Exception {
                        // Example: for "a/b/list.m3u8" the prefix becomes "a/b/"; with no slash
                        // the previous prefix is left as it was.
                        int last = m3u8Url.lastIndexOf("/");
                        if (last != -1) {
                            httpPreix = m3u8Url.substring(0, last + 1);
                        }
                        return CloudAPI.getInstance().downByUrl(m3u8Url);
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, ArrayList<CloudVideo>>() {
                    @Override
                    public ArrayList<CloudVideo> apply(ResponseBody result) throws Exception {
                        // Reads the whole body through a 2048-byte buffer; the finally block
                        // closes both the stream and the body even if a read throws.
                        InputStream inputStream = result.byteStream();
                        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                        byte[] data = new byte[2048];
                        int nbread;
                        try {
                            while ((nbread = inputStream.read(data)) != -1) {
                                arrayOutputStream.write(data, 0, nbread);
                            }
                        } finally {
                            try {
                                inputStream.close();
                            } catch (Throwable e) {
                                // a failed close does not affect the content already read
                            }
                            result.close();
                        }
                        // Decoded as UTF-8 and parsed into the playlist's segment entries.
                        String content = new String(arrayOutputStream.toByteArray(), "UTF-8");
                        return ResolveM3u8Utils.parseM3U8String(content);
                    }
                })
                .concatMap(new Function<ArrayList<CloudVideo>, ObservableSource<CloudVideo>>() {
                    @Override
                    public ObservableSource<CloudVideo> apply(ArrayList<CloudVideo> cloudVideos) throws Exception {
                        // concatMap emits the segments one after another, keeping playlist order
                        // for the merge.
                        return Observable.fromIterable(cloudVideos);
                    }
                })
                .map(new Function<CloudVideo, String>() {
                    @Override
                    public String apply(CloudVideo cloudVideo) {
                        // Downloads the segment synchronously on this thread into the ts
                        // directory, named by its begin value.
                        return downFormUrl(httpPreix + cloudVideo.url, cloudVideo.begin + "");
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Skips failed downloads, which arrive as an empty string, and paths whose
                        // file is missing, so the merge gets only existing segments.
                        if (!TextUtils.isEmpty(s) && new File(s).exists()) {
                            localFlie.add(s);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error in the playlist, download or parsing stage ends the chain with
                        // status 1, and the completion action then does not run.
                        present.onUrlReady(1, null);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (localFlie.size() != 0) {
                            // The merge result is passed on as the status: only 0 plays, 1 and -1
                            // show a toast and close the screen, and other values only dismiss the
                            // dialog.
                            int status = JFGPlayer.MergeFile(localFlie, videoLocalPath);
                            present.onUrlReady(status, videoLocalPath);
                        } else {
                            // No segment was saved, which is reported as no video.
                            present.onUrlReady(1, null);
                        }

                    }
                });
    }

    private String downFormUrl(String url, String name) {
        String path = PathGetter.getTsPath() + name;
        // Returns the target path on success and an empty string otherwise.
        if (CloudAPI.getInstance().loadUrlToFile(url, path)) {
            return path;
        }
        return "";
    }
}
