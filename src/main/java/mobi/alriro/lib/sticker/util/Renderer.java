/*
 * Contract for painting a frame onto a canvas and being told the drawing surface's new size.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.Canvas;

public interface Renderer {

	public void drawFrame(Canvas canvas);

	public void sizeChanged(int width, int height);
}
