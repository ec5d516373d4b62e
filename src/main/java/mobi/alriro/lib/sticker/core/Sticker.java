package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A picture placed on the sticker canvas. A plain sticker shows its bitmap;
 * subclasses (text labels) draw their own content in {@link #drawInCanvas}.
 */
public class Sticker implements Cloneable {

    /** Where the sticker's own 0..width x 0..height area goes on the canvas; the renderer sets it before each draw. */
    public Matrix transform = new Matrix();

    /** Opacity, 0..255. */
    protected int alpha = 255;

    private int minTouchSize;
    private Bitmap bitmap;
    private boolean isFreePuzzleBitmap = false;

    /**
     * @param minTouchSize the smallest side, in the sticker's own pixels, that answers touches,
     *                     so that thin or small stickers can still be picked
     */
    public Sticker(int minTouchSize) {
        this.minTouchSize = minTouchSize;
    }

    public int getMinTouchSize() {
        return minTouchSize;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public void drawInCanvas(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, transform, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A photo of a free collage: drawn without the selection border. */
    public boolean getIsFreePuzzleBitmap() {
        return isFreePuzzleBitmap;
    }

    public void setIsFreePuzzleBitmap(boolean isFreePuzzleBitmap) {
        this.isFreePuzzleBitmap = isFreePuzzleBitmap;
    }

    /** A copy sharing the same picture, with its own transform. */
    @Override
    public Sticker clone() {
        try {
            Sticker s = (Sticker) super.clone();
            s.transform = new Matrix();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
