/*
 * Renders text stickers by filling the whole canvas with black and then letting the inherited
 * sticker renderer draw on top. Touch handling is passed straight to the parent.
 */
package mobi.alriro.lib.instatextview.text.sticker.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import mobi.alriro.lib.sticker.view.StickersRenderer;

public class TextStickersRenderer extends StickersRenderer {

    public TextStickersRenderer() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // The black fill must come before the parent's drawing, or it would paint over the
        // stickers.
        canvas.drawColor(Color.BLACK);
        super.drawFrame(canvas);
    }

}
