/*
 * Sticker callback that can also raise a sticker, show a guide line, and refresh the view.
 */
package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.StickerRenderable;

public interface ScrapStickerCallBack extends StickerStateCallback {
	public void bringToFront(StickerRenderable renderable);
	public void showLine();
	public void refreshView();
}
