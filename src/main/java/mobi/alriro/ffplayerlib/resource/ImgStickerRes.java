/*
 * Loads the bitmaps for a plain image sticker. The icon comes from assets by file name. The full
 * image is read from app resources, assets or a file on disk depending on imageType, and other
 * types fall back to the parent class.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 普通贴图类型贴纸
 */

public class ImgStickerRes extends VideoStickerRes {




    @Override
    public Bitmap getIconBitmap() {
        return BitmapUtil.getImageFromAssetsFile(getResources(), getImageFileName(),
                2);
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        Bitmap bmp = null;

        // A null type gives null instead of falling through to the parent.
        if (imageType == null) {
            bmp = null;
        } else if (imageType == LocationType.RES) {
            bmp = BitmapUtil.getImageFromResourceFile(getResources(), iconID);
        } else if (imageType == LocationType.ASSERT) { //如果是默认的直接就是资源中读取
            bmp = BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName);
        } else if (imageType == LocationType.CACHE) {

            // For CACHE the file name is treated as a disk path. The decoder is asked to
            // downsample with inSampleSize 3, and inJustDecodeBounds is cleared before the call so
            // pixels are decoded.
            BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inJustDecodeBounds = true;

            opts.inSampleSize = 3;

            opts.inPurgeable = true;

            opts.inInputShareable = true;

            opts.inJustDecodeBounds = false;

            bmp = BitmapFactory.decodeFile(getImageFileName(), opts);
        } else {
            bmp = super.getLocalImageBitmap();
        }
        return bmp;
    }
}
