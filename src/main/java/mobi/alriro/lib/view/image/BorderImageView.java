/*
 * Image view that draws a white rectangle outline over its image while selected.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 选中时画边框的图片控件
 */
public class BorderImageView extends IgnoreRecycleImageView {
	private final Paint borderPaint = new Paint();

	public BorderImageView(Context context) {
		this(context, null);
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			// A 4 px stroke centered on a 2 px inset covers exactly the outer 4 px; it is drawn
			// even when the parent skipped a recycled bitmap.
			canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, borderPaint);
		}
	}
}
