/*
 * Returns a new bitmap that is xRadius larger on every side, with the source drawn in the centre
 * over a rectangle that casts a blurred shadow in the given colour.
 */
package mobi.alriro.lib.filter.cpu.normal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 功能：给图片加上带模糊边框的投影
 * **/
public class ShadowFilter {
	
	public static Bitmap filter(Bitmap src, int color, int xRadius){
		// A null or recycled image, or a radius of zero or less, returns the input as it is.
		if(src == null || src.isRecycled() || xRadius <= 0 )
			return src;		
		
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		
        // For example, a 100x80 source with radius 10 gives a 120x100 canvas.
        Bitmap dst = Bitmap.createBitmap(xRadius*2+srcWidth,xRadius*2+srcHeight,Bitmap.Config.ARGB_8888);  
        Canvas dstCanvas = new Canvas(dst);
        
        Paint paint = new Paint();  
        paint.setColor(color);   //阴影颜色  
        
        paint.setShadowLayer(xRadius,0,0, color);  
        
        Rect drawRect = new Rect(xRadius, xRadius, xRadius + srcWidth, xRadius + srcHeight);  
  
        Rect shadowRect = new Rect(drawRect);  
        
        dstCanvas.drawRect(shadowRect, paint);  
        
        // The shadow layer is cleared before the image is drawn, so only the rectangle underneath
        // casts a shadow.
        paint.setShadowLayer(0,0,0, 0);   //关闭阴影  
          
        dstCanvas.drawBitmap(src, null, drawRect, paint);  
          
        return dst;
	}
}
