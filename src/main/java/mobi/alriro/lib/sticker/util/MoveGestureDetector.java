/*
 * Tracks the mean point of the fingers that are down and, on each move event, how far it moved
 * since the last one, which the listener reads through getFocusDelta. Any change in the set of
 * fingers resets the reference point, so adding or lifting a finger doesn't count as movement.
 * Tracking stops on up or cancel.
 */
package mobi.alriro.lib.sticker.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/** Follows the focus (mean point) of the fingers and reports how far it moved. */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    /**
     * A listener that does nothing and returns false, so moves are reported as not handled.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mFocus = new PointF();
    /**
     * One object reused for every move; a caller that keeps it sees it change on the next move.
     */
    private final PointF mFocusDelta = new PointF();
    private boolean mTracking = false;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // the fingers changed: measure from the new focus, so the sticker doesn't jump
                focusOf(event, mFocus);
                mTracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no earlier down only sets the reference point and reports nothing.
                if (!mTracking) {
                    focusOf(event, mFocus);
                    mTracking = true;
                    return false;
                }
                PointF now = new PointF();
                focusOf(event, now);
                // E.g. a focus going from (50, 0) to (60, 5) gives a delta of (10, 5).
                mFocusDelta.set(now.x - mFocus.x, now.y - mFocus.y);
                mFocus.set(now);
                // The listener's return value becomes the result.
                return mListener.onMove(this);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
        }
        return false;
    }

    /** Mean point of the fingers that stay down. */
    private static void focusOf(MotionEvent event, PointF out) {
        // On POINTER_UP the lifting finger is still in the event, so it is left out; fingers at
        // (0, 0) and (100, 0) with the second lifting give (0, 0), not (50, 0).
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sx = 0, sy = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sx += event.getX(i);
            sy += event.getY(i);
            n++;
        }
        // With no finger counted, out keeps its old value.
        if (n > 0) out.set(sx / n, sy / n);
    }

    /** How far the focus moved since the previous move event. */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }
}
