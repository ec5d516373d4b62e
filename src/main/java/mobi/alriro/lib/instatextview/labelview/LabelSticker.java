/*
 * Renders a TextDrawer's text into an off-screen bitmap, then draws that bitmap as a sticker using
 * the inherited transform and alpha. The bitmap is the state shared by rendering, sizing and
 * drawing. updateBitmap must run before drawing. Until then, or after releaseImage, the width and
 * height are 0 and nothing is drawn.
 */
package mobi.alriro.lib.instatextview.labelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class LabelSticker extends Sticker {
	private Bitmap bitmap;
	private int textPadding = 50;
	private TextDrawer textDrawer;
	private Context context;

	public LabelSticker(Context context, TextDrawer td) {
		super(50);
		this.context = context;
		textDrawer = td;
		// The resource dimension replaces the default padding of 50.
		textPadding = (int) (context.getResources()
				.getDimension(R.dimen.show_text_padding));
	}

	/**
	 * The scale factor multiplies the text size the drawer currently holds, so each call grows it
	 * again. For example, at 250dp the 350 and 300 checks pass and the 200 check fails, which
	 * gives 2.5.
	 */
	public void updateBitmap() {
		float paintScale = 1.5f;
		int screenDp = ScreenInfoUtil.screenHeightDp(textDrawer.getContext());
		if (screenDp < 350) {
			paintScale = 2.0f;
		}
		if (screenDp < 300) {
			paintScale = 2.5f;
		}
		if (screenDp < 200) {
			paintScale = 3.5f;
		}
		textDrawer.setTextSize(textDrawer.getTextSize() * paintScale);

		int rectWidth = textDrawer.getContentRect().width();
		int rectHeight = textDrawer.getContentRect().height();

		int rectTextWidth = textDrawer.getTextContentRect().right;
		int rectTextHeight = textDrawer.getTextContentRect().bottom;

		// Padding is added on each side, and x and y centre the text box in it. With a content
		// width of 200 and padding of 50, the width is 300; a text right edge of 180 then gives x
		// = 60.
		int width = rectWidth + textPadding * 2;

		int height = rectHeight + textPadding * 2;

		int x = (width -rectTextWidth)/ 2;
		int y = (height -rectTextHeight)/ 2;

		// If memory runs out, half size is tried, then quarter size. The finally block leaves a
		// 50x50 bitmap when every attempt failed.
		if (width > 0 && height > 0) {
			try {
				bitmap = Bitmap.createBitmap(width, height,
						Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				try {
					bitmap = Bitmap.createBitmap(width/2, height/2,
							Config.ARGB_4444);
					e.printStackTrace();
				} catch (OutOfMemoryError e1) {
					try {
						bitmap = Bitmap.createBitmap(width/4, height/4,
								Config.ARGB_4444);
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			} finally {
				if (bitmap == null) {
					bitmap = Bitmap.createBitmap(50, 50, Config.ARGB_4444);
				}
			}

			Canvas canvas = new Canvas(bitmap);

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			textDrawer.drawInCanvas(canvas, x, y);
		}

	}

	@Override
	public int getWidth() {
		// The size comes from the bitmap actually created, so it reflects any fallback size.
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	@Override
	public int getHeight() {
		return bitmap != null ? bitmap.getHeight() : 0;
	}

	@Override
	public void drawInCanvas(Canvas c) {
		if (bitmap != null) {
			// matrix aliases the inherited transform, so postScale changes the sticker's transform
			// itself.
			Matrix matrix = transform;
			// 定义好bitmap 从原始大小到填充区域的大小的matri;
			if (bitmap != null) {
				float fheight = bitmap.getHeight();
				float fwidth = bitmap.getWidth();
				float bmpheight = bitmap.getHeight();
				float bmpwidth = bitmap.getWidth();
				// 横向与纵向的的缩放比例
				float widthScale = 1f;
				float heightScale = 1f;
				if (bmpwidth > 0 && bmpheight > 0) {
					// Both ratios compare the bitmap with its own size, so they are 1 and the
					// scale leaves the matrix unchanged.
					widthScale = fwidth / bmpwidth;
					heightScale = fheight / bmpheight;
					// 选个小的，也就是保证图片全部能够显示
					float bmpscaling = widthScale < heightScale ? widthScale
							: heightScale;
					matrix.postScale(bmpscaling, bmpscaling);
				}
			}
			c.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			paint.setAntiAlias(true);

			if (bitmap != null) {
				c.drawBitmap(bitmap, matrix, paint);
			}
		}

	}

	public void releaseImage() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Clearing the field makes later size queries return 0 and makes drawInCanvas skip
		// drawing.
		bitmap = null;

	}

	public TextDrawer getTextDrawer() {
		return textDrawer;
	}

	public void setTextDrawer(TextDrawer textDrawer) {
		this.textDrawer = textDrawer;
	}



}
