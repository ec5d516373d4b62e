/*
 * Sticker resource that adds one integer GIF identifier to the base sticker data.
 */
package mobi.alriro.ffplayerlib.resource;

public class GifStickerRes extends VideoStickerRes {


    private int gifID;

    public int getGifID() {
        return gifID;
    }

    public void setGifID(int gifID) {
        this.gifID = gifID;
    }
}
