/*
 * Draws a solid color swatch with slightly rounded corners. When the swatch is selected, it shows
 * the color inset inside a white rounded frame. The color and the selected flag are set from
 * outside, and onDraw reads both on each draw. The image content of the parent view is not drawn,
 * because onDraw does not call super.
 */
package mobi.alriro.videomaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

/**
 * 自定义的圆角矩形颜色块显示控件
 */
public class XCRoundColorView extends IgnoreRecycleImageView {

    private int color;
    private int roundSize;
    private Paint paint;
    private Paint selectPaint;
    private RectF rect;
    private RectF selectRect;
    private boolean selected;
    private int paddingSize;

    public XCRoundColorView(Context context) {
        this(context, null);
    }

    public XCRoundColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The corner radius is 1 dp and the inset is 3 dp. Both are converted to pixels once, when
        // the view is created.
        roundSize = ScreenInfoUtil.dip2px(getContext(), 1);
        paddingSize = ScreenInfoUtil.dip2px(getContext(), 3);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(Color.WHITE);

        rect = new RectF();
        selectRect = new RectF();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Only stores the flag and does not redraw. The new state appears on the next onDraw, such as
     * after the adapter rebinds the item.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // left and top are never assigned, so they stay 0 and the rect covers the whole view.
        rect.right = getWidth();
        rect.bottom = getHeight();
        // The inner rect is the full rect shrunk by paddingSize on each side. At 3× density, for
        // example, a 165 px wide view gives inner bounds from 9 to 156 px.
        selectRect.set(rect);
        selectRect.left += paddingSize;
        selectRect.right -= paddingSize;
        selectRect.top += paddingSize;
        selectRect.bottom -= paddingSize;
        if (selected) {
            // The white rounded rect fills the whole view, and the color is then painted over it
            // with square corners. What remains of the white forms the border.
            canvas.drawRoundRect(rect, roundSize, roundSize, selectPaint);
            canvas.drawRect(selectRect, paint);
        } else {
            canvas.drawRoundRect(rect, roundSize, roundSize, paint);
        }
    }


}
