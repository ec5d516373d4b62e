package mobi.alriro.lib.sticker.util;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /** Subtracts v from this vector, in place. */
    public Vector2D sub(Vector2D v) {
        x -= v.x;
        y -= v.y;
        return this;
    }

    /**
     * The signed angle, in radians (-PI..PI), that turns v onto this vector;
     * positive is clockwise on screen, as Matrix.setRotate turns.
     */
    public double angle(Vector2D v) {
        return Math.atan2(v.x * y - v.y * x, v.x * x + v.y * y);
    }
}
