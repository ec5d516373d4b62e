/*
 * Adds a moved-sticker notification to the base sticker callbacks.
 */
package mobi.alriro.lib.sticker.util;

public interface MoveStickerStateCallback extends StickerStateCallback{
	public void onMoveSticker();
}
