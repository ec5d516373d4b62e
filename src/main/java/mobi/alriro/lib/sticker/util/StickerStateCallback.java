/*
 * Events reported to a sticker listener: selection, deselection, edit click, double click and
 * image press.
 */
package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.Sticker;

public interface StickerStateCallback {
	public void stickerSelected(Sticker sticker);
	public void noStickerSelected();
	public void editButtonClicked();
	public void onDoubleClicked();
	public void onImageDown(Sticker sticker);
}
