/*
 * Callback that receives an icon bitmap once it is ready.
 */
package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

public interface WBAsyncPostIconListener {
	public void postIcon(Bitmap icon);
}
