/*
 * Renders a sample text into an offscreen bitmap and, once a source bitmap is set, paints white,
 * draws the source, then XORs the text bitmap over it so overlapping opaque pixels cancel and the
 * text shows as a cutout.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class NotTextView extends View {
    private Bitmap textBitmap;
    private Bitmap srcBitmap;
    private Paint paint;

    public NotTextView(Context context,AttributeSet set){
        super(context, set);
        // The 500x500 text bitmap is built once; at size 100 with baseline y=100, the glyphs start
        // at x=100 and rise above that baseline.
        textBitmap=Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas textCanvas=new Canvas(textBitmap);
        paint=new Paint();
        paint.setTextSize(100);
        textCanvas.drawText("abcde",100,100,paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(0xffffffff);
        if(srcBitmap!=null){
            canvas.saveLayer(0,0,srcBitmap.getWidth(),srcBitmap.getHeight(),null,Canvas.ALL_SAVE_FLAG);

            // Only the text bitmap gets XOR, since the source is drawn with a null paint; the mode
            // is cleared afterwards so the shared paint is left plain.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            canvas.drawBitmap(srcBitmap, 0, 0, null);
            canvas.drawBitmap(textBitmap, 0, 0, paint);
            paint.setXfermode(null);
        }
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        // Invalidating schedules a redraw, so a new or null source shows on the next frame.
        this.srcBitmap = srcBitmap;
        this.invalidate();
    }
}
