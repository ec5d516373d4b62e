/*
 * The layer under the stickers: it fills the area with a colour, then draws the bitmap over it,
 * either stretched to the area or tiled across it. The area is width x height, or the canvas size
 * for any side with no size set.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** What lies under the stickers: a colour, then a bitmap stretched or tiled over width x height. */
public class ImageBackground extends Renderable {

    public Bitmap bitmap;
    /**
     * Transparent by default, so with no colour set the fill leaves the canvas as it was.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private boolean isTile = false;

    public ImageBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return (int) width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return (int) height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setIsTile(boolean isTile) {
        this.isTile = isTile;
    }

    /** Draws over width x height, or over the whole canvas while no size is set. */
    public void draw(Canvas canvas) {
        // A side of zero or less falls back to the canvas's own size on that side only.
        RectF area = new RectF(0, 0, width > 0 ? width : canvas.getWidth(), height > 0 ? height : canvas.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(backgroundColor);
        canvas.drawRect(area, paint);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Opaque black gives the paint full alpha, so the background colour's alpha doesn't
            // fade the bitmap.
            paint.setColor(Color.BLACK);
            if (isTile) {
                // REPEAT tiles the bitmap at its own size, starting from the canvas origin.
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(area, paint);
            } else {
                // A null source rect takes the whole bitmap and stretches it to the area, so its
                // aspect ratio isn't kept.
                canvas.drawBitmap(bitmap, null, area, paint);
            }
        }
    }
}
