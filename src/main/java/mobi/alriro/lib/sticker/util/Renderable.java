/*
 * Public position, velocity, size, transform and visibility fields shared by renderable items. The
 * panel draws nothing while isVisible is false.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.Matrix;

public abstract class  Renderable {
	public float x;
	public float y;
	public float z;
	public float velocityX;
	public float velocityY;
	public float velocityZ;
	public float width;
	public float height;
	public Matrix transform;
	public boolean isVisible = true;

}
