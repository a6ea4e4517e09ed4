/*
 * Downloads cloud video fragments and tracks them for later merging and deletion. Each fragment
 * becomes an OkDownload task tagged "cid:begin", and the fragments of one time range are saved as
 * a VideoDownloadItem whose fragment ids GsonUtils serializes into a string. Progress lookups go
 * through getProgress, which tries the live task, then the static videoDBCache map, then the
 * download database, and caches what it finds; code that restarts or drops a task also removes the
 * tag from that map so a stale Progress is not returned. loadVideoCacheAndCheckFile sorts an
 * item's fragments into usable file paths and error ids, and mergeTs concatenates fragment files
 * into one output file.
 */
package com.prinono.netcam.util;

import android.text.TextUtils;
import android.util.Log;

import com.telberix.agreement.liteOrm.entity.VideoDownloadItem;
import com.telberix.agreement.liteOrm.util.VideoDownloadItemServiceImp;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.oss.CloudVideo;
import com.telberix.agreement.utils.FileUtils;
import com.telberix.agreement.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.ys.module.log.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloaderWrapper {
  private static final String TAG = "DownloaderWrapper";
  /**
   * Read once when the class is first loaded, so later changes to what PathGetter returns are not
   * seen here.
   */
  private static final String CLOUD_VIDEO_DOWNLOAD_PATH = PathGetter.getVideoPath();
  /**
   * Maps getVideoTag tags to the last Progress seen for them; getProgress fills it, and the start,
   * delete and check methods remove entries so the next lookup reads fresh state.
   */
  private static Map<String, Progress> videoDBCache = new ConcurrentHashMap<>();

  /**
   * Returns the live map rather than a copy, so changes made through it affect what getProgress
   * returns.
   */
  public static Map<String, Progress> getVideoDBCache() {
    return videoDBCache;
  }

  /**
   * Throws so the class cannot be instantiated, even through reflection.
   */
  private DownloaderWrapper(){
    throw new AssertionError();
  }

  /**There are 6 STAGE on downloading video
   * 1. NONE, //the start point of the task.
   * 2. WAITING, //waiting for thread pool distribution after putInTaskQueue is called
   * 3. LOADING, //Currently on download
   * 4. PAUSE, //task paused, can be restored through restore
   * 5. ERROR, //task downloading error, can be re-downloaded through restart
   * 6. FINISH; //task download finished
   */
  public static void startDownload(String cid,String httpPrefix,ArrayList<CloudVideo> videos){
    // A null or empty list only logs and returns; no task is queued or touched.
    if(videos==null || videos.size()==0){
      LogUtils.d("Cloud Video Download Information is NULL,SKIPPED");
      return;
    }
    for(CloudVideo video :  videos){
      // The tag depends only on cid and the fragment's begin time, so asking twice for the same
      // fragment finds the existing task instead of queueing a second one.
      String tag = getVideoTag(cid, String.valueOf(video.begin));
      // Drops the cached Progress so the next getProgress reads the task state produced by this
      // call.
      videoDBCache.remove(tag);
      DownloadTask downloadTask = OkDownload.getInstance().getTask(tag);
      // No task or an ERROR task starts a new request; a PAUSE task is resumed; WAITING, LOADING,
      // FINISH and NONE tasks are left as they are.
      if(downloadTask == null || downloadTask.progress.status==Progress.ERROR){
        // The errored task is removed first so the new request under the same tag starts fresh.
        if(downloadTask!=null && downloadTask.progress.status==Progress.ERROR) OkDownload.getInstance().removeTask(tag);
        // The URL is the prefix and video.url joined with no separator added; save() records the
        // task in the download database, which getProgress falls back to.
        OkDownload.request(tag,OkGo.<File>get(httpPrefix+video.url))
          .save().start();
      }else{
        if(downloadTask!=null && downloadTask.progress.status==Progress.PAUSE) OkDownload.restore(downloadTask.progress).start();
      }
    }
  }


  /**
   * range must hold at least two values: range[0] is the begin time and range[1] the end time, and
   * both go into the merged file name.
   */
  public static void startDownloadCloudVideoTask(String cid,long[] range,String cloudVideoHttpPrefix,ArrayList<CloudVideo> videos){
    if(videos==null || videos.size()==0){
      LogUtils.d("Cloud Video Download Information is NULL,SKIPPED");
      return;
    }
    Log.e(TAG,"qwe....startDownloadCloudVideoTask()...cid="+cid+" httpPrefix="+cloudVideoHttpPrefix);
    // Sets OkDownload's shared folder before any request, so fragments from this call, and from
    // later requests, are saved under the TS path.
    OkDownload.getInstance().setFolder(PathGetter.getTsPath());
    VideoDownloadItem videoDownLoadItem = new VideoDownloadItem();
    videoDownLoadItem.cid = cid;
    videoDownLoadItem.videoBeginTime = range[0];
    videoDownLoadItem.videoEndTime = range[1];
    videoDownLoadItem.videoHttpPrefix = cloudVideoHttpPrefix;
    // Collects the id of every fragment, including those skipped below, so the saved item lists
    // the whole range.
    List<String> fragmentIds = new ArrayList<>();
    for(CloudVideo video :  videos){
      fragmentIds.add(String.valueOf(video.begin));
      String tag = getVideoTag(cid, String.valueOf(video.begin));
      videoDBCache.remove(tag);
      DownloadTask downloadTask = OkDownload.getInstance().getTask(tag);
      if(downloadTask == null || downloadTask.progress.status==Progress.ERROR){
        // Only reached with no task or an ERROR task. A FINISH record whose file still exists
        // returns its path, so the fragment is skipped; any other record, such as an ERROR one, is
        // removed inside that call, so the request below starts clean.
        String cloudVideoItemPath = getCloudVideoFragmentItemPath(cid,String.valueOf(video.begin));
        Log.e(TAG,"qwe...path="+cloudVideoItemPath);
        if(!TextUtils.isEmpty(cloudVideoItemPath)){
          continue;
        }
        Log.e(TAG,"qwe...prefix="+cloudVideoHttpPrefix+" url="+video.url);
        // No explicit removeTask is needed here for an errored task, because
        // getCloudVideoFragmentItemPath has already removed it.
        OkDownload.request(tag,OkGo.<File>get(cloudVideoHttpPrefix+video.url)).save().start();
      }else{
        if(downloadTask!=null && downloadTask.progress.status==Progress.PAUSE) OkDownload.restore(downloadTask.progress).start();
      }
    }
    // Saved after the loop, so the item is stored even when every fragment was skipped as already
    // downloaded.
    videoDownLoadItem.videoFragments = GsonUtils.getListString(fragmentIds);
    VideoDownloadItemServiceImp.getInstance().save(videoDownLoadItem);
  }



  /**
   * For example, cid "cam1" and videoId "1000" give "cam1:1000"; the same tag is used for the
   * task, the download database and videoDBCache.
   */
  public static String getVideoTag(String cid,String videoId){
    return cid+":"+videoId;
  }

  /**
   * The middle "preview" part keeps these keys apart from video tags: "cam1:preview:1000" versus
   * "cam1:1000".
   */
  public static String getPreviewPicturePath(String cid,String videoId){
    return cid+":preview"+":"+videoId;
  }



  /**
   * 获取正在缓存中和保存到本地的视频
   */
  public static List<VideoDownloadItem> getDownloadItems(String cid){
    // 获取所有下载的视频
    List<VideoDownloadItem> downloadItems = VideoDownloadItemServiceImp.getInstance().findForEntity("cid",new String[]{cid});
    // A null result from the service becomes an empty list so callers can iterate without a null
    // check.
    if(downloadItems==null){
      downloadItems = new ArrayList<>();
    }
    return downloadItems;
  }


  /**
   * 获取正在缓存中和保存到本地的视频
   */
  public static List<VideoDownloadItem> getDownloadItems(){
    // 获取所有下载的视频
    List<VideoDownloadItem> downloadItems = VideoDownloadItemServiceImp.getInstance().findAll();
    // Same null-to-empty rule as the cid version, but over all saved items.
    if(downloadItems==null){
      downloadItems = new ArrayList<>();
    }
    return downloadItems;
  }

  /**
   * getCloudVideoDownloadPath also creates the parent directories, so this check has that side
   * effect.
   */
  public static boolean checkIsVideoFileExist(VideoDownloadItem videoDownLoadItem){
    return FileUtils.isFileExist(getCloudVideoDownloadPath(videoDownLoadItem));
  }

  /**
   * Order: database rows first, then queued tasks, then errored progress records and the merged
   * files.
   */
  public static void deleteDownloadItem(List<VideoDownloadItem> items){
    if(items==null || items.size()<=0) return;
    //1. delete downloaded db information
    VideoDownloadItemServiceImp.getInstance().deleteItems(items);
    //2. delete task in downloading
    deleteInProgressDownloadTask(items);
    //3. delete video file
    deleteDownloadVideoFile(items);
  }

  /**
   * item must not be null, since its fields are read with no check.
   */
  public static  void deleteDownloadItem(VideoDownloadItem item){
    //1. delete downloaded db information
    VideoDownloadItemServiceImp.getInstance().deleteItem(item);
    List<String> fragmentIds = GsonUtils.getList(item.videoFragments);
    if(item.videoFragments!=null && fragmentIds.size()>0){
      // Each fragment id is turned back into its tag to remove the matching queued task.
      for(String cloudVideoId : fragmentIds){
        OkDownload.getInstance().removeTask(getVideoTag(item.cid,cloudVideoId));
      }
    }
    // Runs after the tasks are removed, so getProgress finds errored records through the cache or
    // the download database.
    deleteErrorDownloadItemIfNeeded(item);
    //2. delete video file
    FileUtils.deleteFile(getCloudVideoDownloadPath(item));
  }

  /**
   * Same task removal as the single-item delete, applied to each item in turn.
   */
  private static void deleteInProgressDownloadTask(List<VideoDownloadItem> items){
    if(items==null || items.size()<=0) return;
    for(VideoDownloadItem item : items){
      List<String> fragmentIds = GsonUtils.getList(item.videoFragments);
      if(item.videoFragments!=null && fragmentIds.size()>0){
        for(String cloudVideoId : fragmentIds){
          OkDownload.getInstance().removeTask(getVideoTag(item.cid,cloudVideoId));
        }
      }
    }
  }
  /**
   * Removes errored progress records and the merged file for each item; database rows and queued
   * tasks are not touched.
   */
  public  static void deleteDownloadVideoFile(List<VideoDownloadItem> items){
    if(items==null || items.size()<=0) return;
    for(VideoDownloadItem item : items){
      deleteErrorDownloadItemIfNeeded(item);
      FileUtils.deleteFile(getCloudVideoDownloadPath(item));
    }
  }


  public static String getCloudVideoDownloadPath(VideoDownloadItem item){
    // For example, cid "cam1", begin 1000 and end 1060 give ROOT_PATH + "cam1-1000-1060.mp4", so
    // the same range always maps to the same file.
    String path = Utils.ROOT_PATH+item.cid+"-"+item.videoBeginTime+"-"+item.videoEndTime+".mp4";
    // Creates the directories on every call, including calls from existence checks and deletes.
    FileUtils.makeDirs(path);
    return path;
  }

  public static void deleteErrorDownloadItemIfNeeded(VideoDownloadItem item){
    // Nothing to do without an item or a fragment list.
    if(item==null || item.videoFragments==null || item.videoFragments.isEmpty()) return;
    List<String> videoIds = GsonUtils.getList(item.videoFragments);
    for (String video : videoIds) {
      Progress progress = getProgress(item.cid,video);
      // Only ERROR records are deleted; finished and in-progress records are kept.
      if(progress!=null && progress.status==Progress.ERROR){
        DownloadManager.getInstance().delete(progress.tag);
        // Also clears the cache entry so getProgress cannot return the record just deleted.
        videoDBCache.remove(progress.tag);
      }
    }

  }

  /**
   * Returns a path only for a FINISH record whose file exists. A record in any other state,
   * including one still downloading or finished with its file gone, is removed completely through
   * removeDownTask.
   */
  public static String getCloudVideoFragmentItemPath(String cid,String ts){
    Progress progress = getProgress(cid,ts);
    if(progress!=null){
      boolean isExist = FileUtils.isFileExist(progress.filePath);
      Log.d("GETPATH:","isFileExist:"+isExist+",filePath:"+progress.filePath);
      if(isExist && progress.status==Progress.FINISH)
        return progress.filePath;
      removeDownTask(cid,ts);
    }
    // null means no usable file: either no record existed or the record was just removed.
    return null;
  }

  public static void loadVideoCacheAndCheckFile(VideoDownloadItem item){
    if(item==null || item.videoFragments==null) return;
    // Clears the derived fields first so repeated calls don't add the same paths or ids twice.
    item.videoFragmentPaths = null;
    item.errorFragments = null;
    // The merge flag only reflects whether the merged .mp4 exists right now.
    item.isMergeSuccess =  FileUtils.isFileExist(getCloudVideoDownloadPath(item));
    List<String> videoIds = GsonUtils.getList(item.videoFragments);
    for (String ts : videoIds) {
      Progress progress = getProgress(item.cid,ts);
      if(progress!=null){
        // A fragment counts as usable when its file exists and its status is neither ERROR nor
        // NONE; for example, a PAUSE record with a partial file is added to the paths.
        if(FileUtils.isFileExist(progress.filePath) && progress.status != Progress.ERROR && progress.status!=Progress.NONE){
          // The list is stored as a string, so each addition parses it, appends and serializes it
          // again.
          List<String> tempPaths = GsonUtils.getList(item.videoFragmentPaths);
          tempPaths.add(progress.filePath);
          item.videoFragmentPaths = GsonUtils.getListString(tempPaths);
        }else{
          List<String> tempErrorIds = GsonUtils.getList(item.errorFragments);
          tempErrorIds.add(ts);
          item.errorFragments = GsonUtils.getListString(tempErrorIds);
          // Drops the cached record so the next lookup reads the task or database again.
          videoDBCache.remove(progress.tag);
        }
      }else{
        // A fragment with no record anywhere is counted as an error.
        List<String> tempErrorIds = GsonUtils.getList(item.errorFragments);
        tempErrorIds.add(ts);
        item.errorFragments = GsonUtils.getListString(tempErrorIds);
        videoDBCache.remove(getVideoTag(item.cid,ts));
      }
    }
  }

  /**
   * Example: a live task exists, so its progress is returned and cached; no task but a cache hit
   * returns the cached value; neither falls back to the download database, caching any record
   * found; null if all three miss.
   */
  public static Progress getProgress(String cid,String videoId){
    long time = System.currentTimeMillis();
    String videoTag = getVideoTag(cid,videoId);
    DownloadTask task = OkDownload.getInstance().getTask(videoTag);
    Log.e("GETP:","point1 cost:"+(System.currentTimeMillis()-time)+"ms");
    Progress progress = null;
    if(task!=null){
      Log.e("GETP:","Task Progress:"+task.progress);
      progress = task.progress;
    }
    if(progress!=null){
      // The live task's progress overwrites the cache so later lookups without a task still get
      // the latest state.
      videoDBCache.put(videoTag,progress);
    }else{
      progress = videoDBCache.get(videoTag);
    }
    if(progress!=null) return progress;
    // The database is only queried on a cache miss, which keeps repeated lookups cheap.
    progress = DownloadManager.getInstance().get(videoTag);
    if(progress!=null){
      videoDBCache.put(videoTag,progress);
    }
    Log.e("GETP:","getProgress cost:"+(System.currentTimeMillis()-time)+"ms");
    return progress;
  }

  /**
   * Clears all three places a fragment's state lives: the queued task, the database record and the
   * cache entry.
   */
  public static void removeDownTask(String cid,String videoId){
    String videoTag = getVideoTag(cid,videoId);
    OkDownload.getInstance().removeTask(videoTag);
    DownloadManager.getInstance().delete(videoTag);
    videoDBCache.remove(videoTag);
  }


  /**
   * Returns 0 on success and -1 for an empty list or any exception; tsList must not be null. Bytes
   * are appended in list order, so the output order follows the list.
   */
  public static int mergeTs(List<String> tsList, String outFile) {
    if(tsList.size()==0) return -1;
    List<File> fileList = new ArrayList<>();
    File tse;
    for (String tempTs : tsList) {
      tse = new File(tempTs);
      fileList.add(tse);
    }
    FileOutputStream outputStream = null;
    FileInputStream tmp = null;
    try {
      tse = new File(outFile);
      System.gc();
      // Either branch leaves no old content, because the FileOutputStream below creates or
      // truncates the file.
      if (tse.exists()) {
        tse.delete();
      } else {
        tse.createNewFile();
      }

      outputStream = new FileOutputStream(tse);

      // Each fragment is copied in chunks of up to 4096 bytes.
      byte[] buf = new byte[4096];
      int len;
      for (File ts : fileList) {
        tmp = new FileInputStream(ts);
        while ((len = tmp.read(buf)) != -1) {
          outputStream.write(buf, 0, len);
        }
        // Each input is closed once copied; if copying fails midway, the finally block closes the
        // one still open.
        tmp.close();
        outputStream.flush();
      }
      outputStream.close();
      return 0;
    } catch (Exception e) {
      // Any failure, such as a missing fragment file, ends with -1 and may leave a partly written
      // output file.
      e.printStackTrace();
    } finally {
      closeQuietly(tmp);
      closeQuietly(outputStream);
    }
    return -1;
  }

  /**
   * Swallows IOException so cleanup in finally cannot replace the method's return value; a stream
   * already closed is harmless to close again.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null) return;
    try {
      c.close();
    } catch (IOException ignored) {
    }
  }
}
