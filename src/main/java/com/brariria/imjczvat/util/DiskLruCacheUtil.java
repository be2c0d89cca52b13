/*
 * Lazily created singleton that picks a "bitMap" cache directory and opens a DiskLruCache there
 * with a 10 MB limit and one value per entry. The external cache directory is used only when the
 * SD card check passes, write permission is granted and the directory exists; otherwise the
 * internal cache is used. The chosen path is memoized until initCaseCachePath clears it. Image
 * code mostly uses it to map a URL to a file path made of the URL's MD5 plus an extension.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class DiskLruCacheUtil {
    /**
     * The context from the first getInstant call, kept for the life of the singleton.
     */
    private Context context;
    private DiskLruCache diskLruCache;
    private String baseCachePath;

    private static DiskLruCacheUtil diskLruCacheUtil;

    private final String PATH_NAME = "bitMap";
    private final int INDEX = 0;

    private DiskLruCacheUtil(Context context) {
        this.context = context;
        try {
            File cacheDir = new File(getDiskCacheDirPath(context, PATH_NAME));
            if (!cacheDir.exists())
                cacheDir.mkdirs();

            // Limit is 1024*1024*10 = 10,485,760 bytes with one value per key. If open throws,
            // diskLruCache stays null.
            diskLruCache = DiskLruCache.open(cacheDir, AppUtil.getAppVersion(context), 1, 1024 * 1024 * 10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Once baseCachePath is set, it is returned whatever uniqueName is passed.
     */
    private String getDiskCacheDirPath(Context context, String uniqueName) {
        if (baseCachePath == null) {
            String cachePath = "";
            if (MySDUtil2.checkSD() && hasExternalStoragePermission(context)
                    && context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
            baseCachePath = cachePath + File.separator + uniqueName;
        }
        return baseCachePath;
    }

    /**
     * Not synchronized. After the first call, the context argument is ignored.
     */
    public static DiskLruCacheUtil getInstant(Context context) {
        if (diskLruCacheUtil == null)
            diskLruCacheUtil = new DiskLruCacheUtil(context);
        return diskLruCacheUtil;
    }

    private static boolean hasExternalStoragePermission(Context context){
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }


    public void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only whether the file exists at the derived path, not whether the DiskLruCache
     * journal has an entry for it.
     */
    public boolean fileExit(String url) {
        String cacheFilePath = getDiskLruCachePath(url);
        File file = new File(cacheFilePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public void flush() {
        try {
            // The cache is null when opening it failed in the constructor.
            if (diskLruCache != null)
                diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public File getDefaultCacheFile(String fileName) {
        return new File(getDefaultCachePath(), fileName);
    }

    public String getDefaultCacheFilePath(String fileName) {
        return getDefaultCacheFile(fileName).getPath();
    }

    public String getDefaultCachePath() {
        return getDiskCacheDirPath(context, PATH_NAME);
    }

    public String getDiskLruCachePath(String url) {
        String file_type = "";
        if(url.contains(".jpg")){
            file_type = ".jpg";
        } else if (url.contains(".png")){
            file_type = ".png";
        }
        return getDiskCacheDirPath(context, PATH_NAME) + "/" + Md5.encrypt(url) + file_type;
    }

    /**
     * The next path lookup then checks storage again, for example after permission has been
     * granted. The already opened DiskLruCache keeps its original directory.
     */
    public void initCaseCachePath() {
        baseCachePath = null;
    }

}
