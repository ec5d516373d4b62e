/*
 * Renders a text drawer's content into the sticker bitmap so it can be drawn like an image
 * sticker. The bitmap only changes when updateBitmap runs. updateBitmap sizes a new bitmap from
 * the drawer's content box plus padding on every side and centres the text inside it.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * 文字类型道具
 */

public class TextVideoSticker extends VideoSticker {


    private TextDrawer textDrawer;

    private int textPadding = 50;

    public TextVideoSticker(Context context, TextDrawer textDrawer, int videoWidth) {
        super(context);
        this.textDrawer = textDrawer;
        // Padding comes from a dimension resource in pixels, truncated to an int, and replaces the
        // default of 50.
        textPadding = (int) context.getResources().getDimension(R.dimen.show_text_padding);
    }

    public void updateBitmap() {
        int textWidth = textDrawer.getContentRect().width();
        int textHeight = textDrawer.getContentRect().height();
        int textOnlyWidth = textDrawer.getTextContentRect().width();
        int textOnlyHeight = textDrawer.getTextContentRect().height();

        // Example: content 300x100, text-only 280x80 and padding 20 give a 340x140 bitmap with the
        // text drawn at (30, 30).
        int bitmapWidth = textWidth + 2 * textPadding;
        int bitmapHeight = textHeight + 2 * textPadding;

        int x = (bitmapWidth - textOnlyWidth) / 2;
        int y = (bitmapHeight - textOnlyHeight) / 2;

        // An empty or negative size returns early and leaves the previous stickerBmp in place.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }

        stickerBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);

        if (stickerBmp != null) {
            Canvas canvas = new Canvas(stickerBmp);
            // Turns on anti-aliasing and bitmap filtering for every draw onto this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            textDrawer.drawInCanvas(canvas, x, y);
        }


    }


}
