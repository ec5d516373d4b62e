/*
 * Makes a greyscale copy of a bitmap by drawing it onto a new ARGB_8888 canvas through a Paint
 * whose colour matrix has zero saturation.
 */
package mobi.alriro.lib.filter.cpu.normal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/*
 * 功能：原创黑白滤镜，画笔颜色矩阵中饱和度置为零，得到黑白图。
 */
public class GrayscaleFilter {
	
	public static Bitmap filter(Bitmap srcBmp , Boolean srcRecycle){
		// A null or already recycled source gives null, not a bitmap.
		if(srcBmp == null || srcBmp.isRecycled())
			return null;
		
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();		
		Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Paint mPaint = new Paint();
		ColorMatrix mColorMatrix = new ColorMatrix();
		
		mColorMatrix.setSaturation(0);//设置饱和度为0
		
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(mColorMatrix);
		mPaint.setColorFilter(mColorFilter);
		// An alpha of 245 out of 255 draws the image slightly translucent, so the result is not
		// fully opaque.
		mPaint.setAlpha(245); //图片透明度设置，245为最终采用数值
		
		Canvas dstcvs = new Canvas(dstBmp);
		dstcvs.drawBitmap(srcBmp, 0,0, mPaint);
		// The source is recycled only after drawBitmap, because the canvas must still read it
		// while drawing.
		if(srcRecycle)
			srcBmp.recycle();
		return dstBmp;
	}
}
