package mobi.alriro.lib.sticker.util;

import android.content.Context;
import android.view.MotionEvent;

/** Follows the line through the first two fingers and reports how far it turned. */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener mListener;
    private float mPrevAngle;
    private float mDelta;
    private boolean mInProgress = false;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // a finger left (the first two may be others now): start again on the next move
            mInProgress = false;
            return false;
        }
        float angle = fingerAngle(event);
        if (action == MotionEvent.ACTION_MOVE && mInProgress) {
            mDelta = mPrevAngle - angle;
            if (mDelta > 180) mDelta -= 360;
            if (mDelta <= -180) mDelta += 360;
            mPrevAngle = angle;
            return mListener.onRotate(this);
        }
        mPrevAngle = angle;
        mInProgress = true;
        return action == MotionEvent.ACTION_POINTER_DOWN;
    }

    private static float fingerAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /** Degrees the fingers turned since the previous move event, counter-clockwise on screen positive. */
    public float getRotationDegreesDelta() {
        return mDelta;
    }
}
