/*
 * Composites a mask bitmap onto a mutable ARGB_8888 copy of the source with the given Porter-Duff
 * mode, after stretching the mask to the source's size.
 */
package mobi.alriro.lib.filter.cpu.normal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 功能：对图像实现除photoShop外的各种合成方式，mode参见Porter-Duff模式
 * **/
public class MaskFilter {
	/**
	 * srcRecycle:决定是否把源图src回收，因为该方法一般作为滤镜类的重要辅助方法，
	 * 被其它多种滤镜利用，加上图形大多比较大，需要及时回收。但部分滤镜需要再次对源图进行别的滤镜操作
	 * 因此需自己判定是否要进行回收。
	 * **/
	public static Bitmap filter(Bitmap src, Bitmap ms,PorterDuff.Mode mode, Boolean srcRecycle ) {
		
		if(src == null || src.isRecycled())
			return null;
		
		// With no usable mask, the original src is returned, not a copy, and it is not recycled
		// even when srcRecycle is true.
		if(ms == null || ms.isRecycled())
			return src;
		
		Bitmap resultBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		if(resultBitmap == null)
			return null;
	      
		Canvas resultCanvas = new Canvas(resultBitmap);   //建Canvas来绘图  
	      
	    Matrix matrix = new Matrix();                //变换矩阵      
	    // These factors stretch the mask to cover the copy exactly. For example, a 100x50 mask
	    // over a 400x200 image gives 4.0 on both axes.
	    float scaleX = (float)resultBitmap.getWidth() / ms.getWidth();  
	    float scaleY = (float)resultBitmap.getHeight() / ms.getHeight();      
	        
	    matrix.postScale(scaleX, scaleY);           //进行位图的缩放  
	    
	    Paint paint = new Paint();  
	        
	    paint.setXfermode(new PorterDuffXfermode(mode));  
	       
	    resultCanvas.drawBitmap(ms, matrix, paint); 
	    
	    if(srcRecycle)
	    	src.recycle();
	    
	    // The mask is recycled on every path that reaches this point, so callers must not use it
	    // afterwards.
	    ms.recycle();
	    
	    return resultBitmap;
	}
}
