/*
 * Caches camera bitmaps by camera id in a static in-memory LruCache, with a copy written as a
 * JPEG-compressed file named "<id>.png" in the app cache directory. Reads try memory first, then
 * the file, and put a decoded file back into memory. An instance must be constructed before the
 * static methods are used, since only the constructor creates the shared cache, and clearCache
 * drops it again. Exceptions are caught and printed, so failures show up as null, an empty string
 * or a missing file rather than as thrown errors.
 */
package com.prinono.netcam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.telberix.agreement.utils.ContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LruCacheUtils {

    private static LruCache<String, Bitmap> mLruCache;

    /**
     * Each new instance replaces the shared cache, discarding what it held; the cap is 3/8 of the
     * maximum heap, so a 256 MB heap gives 96 MB.
     */
    public LruCacheUtils(Context context){
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory*3/8 ;

        mLruCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key,Bitmap bitmap){
                // Entries are weighed by byte count, so the cap is in bytes rather than in
                // entries.
                return bitmap.getByteCount();
            }
        };
    }

    //将图片存入缓存
    public static void savePicToMemory(String cameraId, Bitmap bitmap) {
        try {
            // Memory is updated on every call, but the file is only written when none exists, so a
            // newer bitmap for the same id replaces the memory copy and leaves the old file.
            mLruCache.put(cameraId, bitmap);
            File file = ContextUtils.getContext().getCacheDir();
            String filePath = file.getAbsolutePath() + File.separator +getFileName(cameraId);
            File cacheFile = new File(filePath);
            if(!cacheFile.exists()) {
                File newFile = new File(file, getFileName(cameraId));
                FileOutputStream fos = new FileOutputStream(newFile);
                // The content is JPEG whatever the ".png" name says; BitmapFactory detects the
                // format from the data when reading.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //从内存中或者缓存文件中获取图片
    public static Bitmap getPicFromMemory(String cameraId) {
        Bitmap bitmap = null;

        try {
            // Falls back to the file only on a memory miss, and caches the decoded result so the
            // next call skips the disk.
            bitmap = mLruCache.get(cameraId);
            if (bitmap == null) {
                String filePath = ContextUtils.getContext().getCacheDir().getAbsolutePath() + File.separator +getFileName(cameraId);
                File file = new File(filePath);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(filePath);
                    mLruCache.put(cameraId, bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

        //将图片从缓存中删除
    public static void removePicFromMemory(String cameraId,boolean isCoverCamera) {
        try {
            // Removes both the memory entry and the file, so a later getPicFromMemory misses
            // completely.
            mLruCache.remove(cameraId);
            String filePath = ContextUtils.getContext().getCacheDir().getAbsolutePath() + File.separator +getFileName(cameraId);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public static void clearCache() {
        if(mLruCache!=null){
            // The size is logged before and after evictAll, and the cache is then dropped
            // entirely.
            if(mLruCache.size()>0){

                Log.d("CacheUtils", "mMemoryCache.size() " + mLruCache.size());
                mLruCache.evictAll();
                Log.d("CacheUtils", "mMemoryCache.size()" + mLruCache.size());
            }
            mLruCache = null;
        }

    }

    /**
     * Returns the cache file's path when it exists and null otherwise; the memory cache is not
     * consulted.
     */
    public static String isExit(String cameraId){
        String filePath = ContextUtils.getContext().getCacheDir().getAbsolutePath() + File.separator +getFileName(cameraId);
        File file = new File(filePath);
        if(file.exists())
            return filePath;
        return null;
    }

    /**
     * Overwrites the file every time and leaves the memory cache untouched; returns "" when
     * writing fails.
     */
    public static String saveBitmapLruCache(String cameraId,Bitmap bitmap){
        try {
            File file = ContextUtils.getContext().getCacheDir();
            String fileName = getFileName(cameraId);
            String filePath = file.getAbsolutePath() + File.separator +fileName;
            File newFile = new File(file, fileName);
            FileOutputStream fos = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            return filePath;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For example, "cam1" gives "cam1.png".
     */
    public static String getFileName(String cameraId) {
        return cameraId + ".png";
    }

}
