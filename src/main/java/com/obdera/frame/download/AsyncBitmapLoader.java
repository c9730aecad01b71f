/*
 * Loads a bitmap for a URL by checking a static map of soft references, then a file in a folder on
 * external storage, and only then downloading it on a new thread. loadBitmap returns a cache or
 * disk hit at once. On a double miss it returns null and later hands the result to ImageCallBack
 * on the calling thread. A downloaded image is written to external storage as JPEG so the disk
 * lookup finds it next time, and is put in the shared map, which is locked on every access.
 */
package com.obdera.frame.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obdera.lib.utils.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncBitmapLoader {
    // 用来缓存下载的图片，软引用可能会被回收
    private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * 依次从缓存、本地获取图片，都没有时从网络下载并通过 callBack 回调
     */
    public static Bitmap loadBitmap(final String imageURL, final String folder,
            final ImageCallBack imageCallBack) {
        // 1.如果缓存过就从缓存中取出数据
        Bitmap imageBitmap = getFromCache(imageURL);
        if (imageBitmap == null) {
            imageBitmap = getFromDisk(imageURL, folder);
            if (imageBitmap == null) {
                // The Handler is bound to the thread calling loadBitmap, so handleMessage and the
                // callback run there, and that thread needs a Looper. The callback gets null if
                // the download failed.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        imageCallBack.imageLoad(imageURL, (Bitmap) msg.obj);
                    }
                };
                // 下载图片线程
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = getFromNet(imageURL, folder);
                        Message msg = handler.obtainMessage(0, bitmap);
                        handler.sendMessage(msg);
                    }
                };
                // Each miss starts its own thread, and the cache is only checked at the start, so
                // two calls for the same URL before the first finishes both download it.
                new Thread(runnable).start();
            }
        }

        return imageBitmap;
    }

    protected static Bitmap getFromNet(final String imageUrl, final String folder) {
        Bitmap resultBitmap = null;
        InputStream bitmapIs;

        try {
            bitmapIs = new URL(imageUrl).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
            // saveToDisk returns the same bitmap, or null when storage is unavailable or the write
            // fails. Either way the decoded bitmap is what gets cached and returned.
            resultBitmap = saveToDisk(bitmap, imageUrl, folder);
            if (resultBitmap == null) {
                resultBitmap = bitmap;
            }
            synchronized (imageCache) {
                imageCache.put(imageUrl, new SoftReference<Bitmap>(resultBitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    private static Bitmap saveToDisk(Bitmap bitmap, String imageUrl, String folder) {
        if (SDCardUtil.detectAvailable()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + folder + File.separator;
            try {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String bitmapName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                File bitmapFile = new File(path + bitmapName);
                if (!bitmapFile.exists()) {
                    bitmapFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(bitmapFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将本地图片转为jpg
     * 
     * @param oldPath
     *            本地图片路径
     * @return
     */
    public static Bitmap convertBitmapToDisk(String oldPath) {
        // Returns null if the file cannot be decoded. Otherwise it overwrites that same file with
        // a quality-100 JPEG of its pixels and returns the decoded bitmap.
        Bitmap oldBitmap = BitmapFactory.decodeFile(oldPath);
        if (oldBitmap == null) {
            return null;
        }

        try {
            File bitmapFile = new File(oldPath);
            if (!bitmapFile.exists()) {
                bitmapFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            oldBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return oldBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap getFromDisk(String imageURL, String folder) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + folder + File.separator;
        String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
        return BitmapFactory.decodeFile(path + bitmapName);
    }

    private static Bitmap getFromCache(String imageURL) {
        // 2.获取缓存的图片对象的软引用
        SoftReference<Bitmap> sr;
        synchronized (imageCache) {
            sr = imageCache.get(imageURL);
        }
        // An entry whose bitmap has been collected counts as a miss. It stays in the map until a
        // later download replaces it.
        if (sr != null) {
            // 3.通过软引用获取对象
            Bitmap imageBitmap = sr.get();
            // 4.判断对象是否为空 如果不是空则返回图片信息
            if (imageBitmap != null) {
                return imageBitmap;
            }
        }
        return null;
    }

    /**
     * Receives the requested URL and the downloaded bitmap, which may be null, after loadBitmap
     * has returned null.
     */
    public interface ImageCallBack {
        public void imageLoad(String imageUrl, Bitmap imageBitmap);
    }
}
