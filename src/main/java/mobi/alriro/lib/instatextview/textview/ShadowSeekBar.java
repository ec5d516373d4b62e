/*
 * Draws a horizontal slider with ten snap stops and a preview image of the selected stop above its
 * handle, and reports stop changes to a listener. Dragging picks the stop within half a step of
 * the finger, posts the new index to the listener, and starts a short eased animation that moves
 * the handle there. While that animation runs, further drags are ignored. loadImage must be called
 * before the view is first drawn, because onDraw reads the image for the current index.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ShadowSeekBar extends View {
    private onShadowSeekBarListener listener;
    private PointF pointStart;
    private PointF pointEnd;
    private Handler mHandler = new Handler();
    private Easing mEasing = new Cubic();
    /**
     * 37 ticks with every fourth one tall gives tall ticks at indices 0, 4, …, 36, which is ten
     * marks, one per stop.
     */
    private int lineSum = 37;
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int microTickMarkHeight = 8;
    private int tickMarkWidth = 1;
    private int barWidth = 2;
    private int barMaxHeight = 30;
    private int promptWidth = 30;
    private int promptHeight = 23;
    private int barMarginTop = 30;
    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();
    private Bitmap[] promptBitmaps;
    private RectF handleRect;
    private RectF promptRect;
    private int slideOffset;
    private boolean isTouch;
    /**
     * Holds the loop index from onTouchEvent; it is 10 after a move that matched no stop.
     */
    private int position = 0;
    /**
     * Current stop from 0 to 9, also used as the index into promptBitmaps.
     */
    private int nowPosition = 0;
    /**
     * Handle x in pixels, measured in the shifted drawing coordinates where the bar starts at 0.
     */
    private int handleMove = 0;

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniView();
    }

    public ShadowSeekBar(Context context) {
        this(context, null);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts each size field from dp to pixels once, so the field values above are dp only until
     * this runs.
     */
    private void iniView() {
        handleWidth = ScreenInfoUtil.dip2px(getContext(), handleWidth);
        handleHeight = ScreenInfoUtil.dip2px(getContext(), handleHeight);
        tickMarkHeight = ScreenInfoUtil.dip2px(getContext(), tickMarkHeight);
        microTickMarkHeight = ScreenInfoUtil.dip2px(getContext(), microTickMarkHeight);
        tickMarkWidth = ScreenInfoUtil.dip2px(getContext(), tickMarkWidth);
        barWidth = ScreenInfoUtil.dip2px(getContext(), barWidth);
        barMaxHeight = ScreenInfoUtil.dip2px(getContext(), barMaxHeight);
        promptWidth = ScreenInfoUtil.dip2px(getContext(), promptWidth);
        promptHeight = ScreenInfoUtil.dip2px(getContext(), promptHeight);
        barMarginTop = ScreenInfoUtil.dip2px(getContext(), barMarginTop);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));
        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();
        promptRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts everything right by half a preview width, so an image centered on the handle
        // still fits inside the view at either end of the bar.
        canvas.translate(promptWidth / 2f, 0);
        pointStart.x = 0;
        pointStart.y = barMarginTop + barMaxHeight / 2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMarginTop + barMaxHeight / 2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        paint.setStrokeWidth(tickMarkWidth);
        for (int i = 0; i < lineSum; i++) {
            // The ticks split the bar into 36 gaps; tick 4k lands at barWidth/9*k, the same x as
            // stop k in onTouchEvent.
            float x = getBarWidth() / (float) (lineSum - 1) * i;
            if (i % 4 == 0) {
                pointStart.y = barMarginTop + (barMaxHeight - tickMarkHeight) / 2f;
                pointEnd.y = pointStart.y + tickMarkHeight;
            } else {
                pointStart.y = barMarginTop + (barMaxHeight - microTickMarkHeight) / 2f;
                pointEnd.y = pointStart.y + microTickMarkHeight;
            }
            pointStart.x = x;
            pointEnd.x = x;
            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        }
        handleRect.set(handleMove - handleWidth / 2f, barMarginTop, handleMove + handleWidth / 2f, barMarginTop + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);
        promptRect.set(handleMove - promptWidth / 2f, 0, handleMove + promptWidth / 2f, promptHeight);
        // Throws if loadImage has not run or releaseImage has cleared the array.
        Bitmap bmp = promptBitmaps[nowPosition];
        if (bmp != null && !bmp.isRecycled()) {
            canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), promptRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN makes the view receive the following move and up events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            slideOffset = Math.round(event.getX());
            float offset = -1;
            // snap to the nearest of the 10 stops if within half a step
            for (position = 0; position < 10; position++) {
                float in = (getBarWidth() / 9.0f * position);
                float limits = (getBarWidth() / 9.0f / 2.0f);
                if (Math.abs(slideOffset - in) < limits) {
                    offset = in;
                    break;
                }
            }
            // The raw touch x is compared with stop positions that onDraw shifts by promptWidth/2.
            if (!isScrollBy && offset != -1 && position != nowPosition) {
                nowPosition = position;
                final int changed = position;
                // The listener call is posted, so it runs after this touch event has been handled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onChanged(changed);
                        }
                    }
                });
                // Animates over 80 ms by the distance from the handle to the stop. The final
                // target is passed so the handle lands exactly on the stop.
                scrollBy(offset - handleMove, 0, 80, Math.round(offset));
            }
        }
        return isTouch;
    }

    /**
     * Moves the handle at once without animation and without calling the listener. For example,
     * stop 3 on a 900 px bar gives handleMove 300.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        this.handleMove = Math.round(getBarWidth() / 9.0f * nowPosition);
        invalidate();
    }

    /**
     * True while an animation is running; onTouchEvent skips snapping until it clears.
     */
    private boolean isScrollBy;

    /**
     * Runs a frame loop on the handler. Each pass computes the eased distance covered so far and
     * applies only the difference from the previous pass. It reposts itself until durationMs has
     * elapsed.
     */
    protected void scrollBy(final float distanceX, final float distanceY, final double durationMs, final int target) {
        final double dx = distanceX;
        final double dy = distanceY;
        final long startTime = System.currentTimeMillis();
        this.isScrollBy = true;
        mHandler.post(new Runnable() {
            double old_x = 0, old_y = 0;

            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                // Clamping to durationMs makes the last pass evaluate the easing exactly at its
                // end value.
                final double currentMs = Math.min(durationMs, now - startTime);
                final double x = mEasing.easeOut(currentMs, 0, dx, durationMs);
                final double y = mEasing.easeOut(currentMs, 0, dy, durationMs);
                // Only x changes handleMove; the y delta is computed but panBy ignores it.
                panBy(x - old_x, y - old_y);
                old_x = x;
                old_y = y;
                if (currentMs < durationMs) {
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    // panBy truncates each step to an int, so the summed steps can fall short of
                    // the target; setting it directly removes that drift.
                    handleMove = target;
                    invalidate();
                }
            }
        });
    }

    private void panBy(final double dx, final double dy) {
        handleMove = (int) (handleMove + dx);
        invalidate();
    }

    /**
     * The bar is narrower than the view by one preview width, half of it at each side. For
     * example, a 1000 px view with a 90 px preview width gives a 910 px bar.
     */
    private int getBarWidth() {
        return getWidth() - promptWidth;
    }

    public void setListener(onShadowSeekBarListener listener) {
        this.listener = listener;
    }

    public interface onShadowSeekBarListener {
        public void onChanged(int position);
    }

    /**
     * Builds one image per stop, in order, so index k is shown for stop k.
     */
    public void loadImage() {
        promptBitmaps = new Bitmap[]{
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/01.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/02.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/03.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/04.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/05.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/06.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/07.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/08.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/09.png"),
                BitmapUtil.getImageFromAssetsFile(getResources(), "text/shadows/10.png")};
    }


    /**
     * Recycles each loaded image and drops the array. loadImage must run again before the view is
     * next drawn.
     */
    public void releaseImage() {
        if (promptBitmaps != null) {
            for (Bitmap bitmap : promptBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        promptBitmaps = null;
    }
}
