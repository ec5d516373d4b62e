/*
 * A background resource that carries one color int, which is 0 until it is set.
 */
package mobi.alriro.ffplayerlib.resource;

public class ColorBackgroundRes extends BackgroundRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
