/*
 * Adds a copy-sticker request on top of the up-touch sticker callbacks.
 */
package mobi.alriro.lib.sticker.util;

public interface StickerCopyCallBack extends UPTouchStickerStateCallback {

	public void copySticker();

}
