/*
 * Adds a notification for when a touch on a sticker is lifted.
 */
package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.Sticker;

public interface UPTouchStickerStateCallback extends StickerStateCallback {

	public void onStickerUpTouch(Sticker sticker);

}
