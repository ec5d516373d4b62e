/*
 * Adds a colour and two image locations, an absolute file path and an assets path, to a video
 * filter resource; each is stored as given, without checks.
 */
package mobi.alriro.ffplayerlib.resource;

public class BlendFilterRes extends VideoFilterRes {
    private int color;
    private String absolutePath;
    private String assetsPath;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
