/*
 * Declares the callbacks a listener receives when an image is scaled or moved, with two scale
 * overloads.
 */
package mobi.alriro.lib.view.superimage;

import android.graphics.PointF;
import android.view.View;

public interface OnImageTransformChangedListener {
    void scalePost(float scaleTemp, PointF oldCenterPoint, View parent);

    void scalePost(float scale);

    void translatePost(float dX, float dY);
    
}
