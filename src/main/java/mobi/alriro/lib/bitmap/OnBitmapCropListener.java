/*
 * Callback that receives the resulting bitmap when a crop finishes.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
	void onBitmapCropFinish(Bitmap bitmap);
}
