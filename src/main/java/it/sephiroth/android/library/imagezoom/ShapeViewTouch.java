/*
 * Extends the zoomable image view so that touch input can be switched off and the content can be
 * panned from code by a given offset.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShapeViewTouch extends ImageViewTouch {

    /**
     * While true, onTouchEvent returns false without calling the parent handler, so touch gestures
     * have no effect.
     */
    protected boolean lockTouch = false;


    public ShapeViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void panBy(double dx, double dy) {
        RectF rect = getBitmapRect();
        // The offset is stored in the left and top of the reused scroll rect, and those values are
        // read back after updateRect.
        mScrollRect.set((float) dx, (float) dy, 0, 0);
        updateRect(rect, mScrollRect);
        postTranslate(mScrollRect.left, mScrollRect.top);
        center(true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(lockTouch){
            return false;
        }else{
            return super.onTouchEvent(event);
        }
    }


    /**
     * 是否锁定
     * @param b
     */
    public void setLockTouch(boolean b){
        lockTouch = b;
    }
}
