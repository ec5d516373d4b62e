/*
 * Static helpers for finding the external storage root and pulling a preview frame from a video
 * file.
 */
package mobi.alriro.ffplayerlib.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

public class Util {

    public static String getSdcardPath(){
        // Fallback returned when external storage is not mounted.
        String sdcardPath = "/storage/sdcard0";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }

    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure in setDataSource or in frame extraction is logged and leaves bitmap
            // null, so callers must handle a null result.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs whether or not extraction succeeded, and its own failures are only
            // logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
