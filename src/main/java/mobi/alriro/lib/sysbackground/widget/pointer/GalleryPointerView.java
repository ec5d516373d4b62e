/*
 * Draws a filled triangle centered horizontally on one edge of an item band at the bottom or top
 * of the view. Nothing is drawn until setPointerItemSize gives positive sizes; every setter
 * invalidates, and onDraw rebuilds the path from the current view width and height.
 */
package mobi.alriro.lib.sysbackground.widget.pointer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 盖在 Gallery 上的指针: 在中间一项的边上画一个三角形.
 * pointToBottom 为 true 时 Gallery 在底部, 三角形在中间项的上边朝下; 否则在下边朝上.
 */
public class GalleryPointerView extends View {
	/**
	 * Pixels; zero until set, which skips drawing.
	 */
	private int itemWidth;
	private int itemHeight;
	private boolean pointToBottom = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public GalleryPointerView(Context context) {
		this(context, null);
	}

	public GalleryPointerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
	}

	/** 中间项的大小, 单位 dp */
	public void setPointerItemSize(int w, int h) {
		itemWidth = ScreenInfoUtil.dip2px(getContext(), w);
		itemHeight = ScreenInfoUtil.dip2px(getContext(), h);
		invalidate();
	}

	public void setPointToBottom(boolean pointToBottom) {
		this.pointToBottom = pointToBottom;
		invalidate();
	}

	public void setTriangleColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemWidth <= 0 || itemHeight <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		// Example: itemWidth 60 and itemHeight 90 give a base of 20 and a height of min(10, 30) =
		// 10.
		float half = itemWidth / 6f;
		float th = Math.min(half, itemHeight / 3f);
		path.reset();
		if (pointToBottom) {
			// The base lies on the item's top edge, itemHeight above the bottom, and the apex
			// points down into the item.
			float top = getHeight() - itemHeight;
			path.moveTo(cx - half, top);
			path.lineTo(cx + half, top);
			path.lineTo(cx, top + th);
		} else {
			// The base lies on the item's bottom edge, itemHeight below the top, and the apex
			// points up into the item.
			float bottom = itemHeight;
			path.moveTo(cx - half, bottom);
			path.lineTo(cx + half, bottom);
			path.lineTo(cx, bottom - th);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
