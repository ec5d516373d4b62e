/*
 * Process-wide cache of square video thumbnails keyed by file path, which delivers results
 * asynchronously through a Handler. On a cache hit, getBitmap posts the stored bitmap. On a miss
 * it extracts a frame with Util.getVideoThumbnail on a new thread, centre-crops it, stores it and
 * posts it. The map is guarded by the instance monitor, which getBitmap and the worker threads
 * both take before touching it. clear recycles every cached bitmap.
 */
package mobi.alriro.ffplayerlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapCrop;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoIconPool {
    private static VideoIconPool pool = null;
    private int poolSize = 128;
    private boolean isCache = true;
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>();
    /**
     * Bound to the looper of the thread that first builds the singleton, so every listener
     * callback runs on that thread.
     */
    private Handler handler = new Handler();

    private int bitmapSize = 0;

    private VideoIconPool(){
        bitmapSize = galleryMaxSize();
        // Overrides the 128 set at the field, so the map is flushed once it holds more than 256
        // entries.
        poolSize = 256;
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static VideoIconPool getSingleton(){
        if(pool == null){
            pool = new VideoIconPool();
        }
        return pool;
    }

    public synchronized boolean getBitmap(final Context context, final String path, final OnBitmapCropListener listener){
        if(isCache){
            // Over the limit, the map is emptied without recycling and true is returned with no
            // listener call, so the caller must request the thumbnail again.
            if(map.size() > poolSize){
                //列表中仍显示着已取出的缩略图,不回收
                map.clear();
                return true;
            } else {
                Bitmap bitmap = map.get(path);
                // Even on a hit, the listener is called later through the handler and never from
                // inside this call.
                if (bitmap != null && !bitmap.isRecycled()) {
                    final Bitmap bitm = bitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapCropFinish(bitm);
                        }
                    });
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Util.getVideoThumbnail(path);
                            // The crop side is 0.7 of a third of the screen width; a 1080-pixel
                            // screen gives 360 and then 252, for a 252x252 thumbnail. The full
                            // frame is recycled once it has been cropped.
                            if(bitmap != null && !bitmap.isRecycled()) {
                                int s = ScreenInfoUtil.screenWidth(context)/3;
                                s = Math.round(s * 0.7f);
                                Bitmap cropBmp = BitmapCrop.cropCenterScaleBitmap(bitmap,s,s);
                                bitmap.recycle();
                                bitmap = cropBmp;
                            }
                            final Bitmap rBitmap = bitmap;
                            // A null result is stored too, so a later request for the same path
                            // finds no usable bitmap and extracts the frame again.
                            synchronized (VideoIconPool.this) {
                                map.put(path, rBitmap);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBitmapCropFinish(rBitmap);
                                }
                            });
                        }
                    }.start();
                }
            }
        } else {
            // Same extraction as above, but the result is never stored.
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = Util.getVideoThumbnail(path);
                    if(bitmap != null && !bitmap.isRecycled()) {
                        int s = ScreenInfoUtil.screenWidth(context)/3;
                        s = Math.round(s * 0.7f);
                        Bitmap cropBmp = BitmapCrop.cropCenterScaleBitmap(bitmap,s,s);
                        bitmap.recycle();
                        bitmap = cropBmp;
                    }
                    final Bitmap rBitmap = bitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapCropFinish(rBitmap);
                        }
                    });
                }
            }.start();
        }
        // false tells the caller that a callback is on its way.
        return false;
    }

    /**
     * Recycles every cached bitmap, so thumbnails already handed to listeners become unusable as
     * well.
     */
    public synchronized void clear(){
        synchronized (map) {
            for(Bitmap bitmap : map.values()){
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            map.clear();
        }
    }

    public boolean isCache() {
        return isCache;
    }

    /***
     * 获取媒体库中最大的规格
     */
    private int galleryMaxSize() {
        // One sixth of the screen width, measured with AppContext.context rather than a caller's
        // context.
        return ScreenInfoUtil.screenWidth(AppContext.context)/6;
    }
}
