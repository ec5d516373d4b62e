/*
 * Background that selects the blurred-video mode in BgPlayView and carries the radius applied
 * there.
 */
package mobi.alriro.ffplayerlib.resource;

public class BlurBackgroundRes extends BackgroundRes {
    private int blurRadius;

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        // Values of 1 or below become 1: 0 or -3 give 1, while 8 stays 8.
        this.blurRadius = blurRadius <= 1 ? 1 : blurRadius;
    }
}
