/*
 * Sticker resource type for text, with no fields or behaviour of its own.
 */
package mobi.alriro.ffplayerlib.resource;

public class TextStickerRes extends VideoStickerRes {
}
