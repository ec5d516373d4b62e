/*
 * Describes a frame range of a video by its first and last frame numbers, both inclusive. It
 * supports membership tests, a length value and copying. Both bounds can be changed after
 * construction, and nothing enforces that start is at most end.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 视频的一个区段 [startFrameIndex, endFrameIndex] (帧序号)
 */
public class CropVideoData implements Cloneable {
    private int startFrameIndex;
    private int endFrameIndex;

    public CropVideoData(int startFrameIndex, int endFrameIndex) {
        this.startFrameIndex = startFrameIndex;
        this.endFrameIndex = endFrameIndex;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }

    /**
     * 帧是否在区段内
     */
    public boolean contains(int frame) {
        // Both ends count, so a frame equal to either bound is inside.
        return startFrameIndex <= frame && frame <= endFrameIndex;
    }

    /**
     * 区段的帧数
     */
    public int getOffset() {
        // This is end minus start, so [10, 15] gives 5.
        return endFrameIndex - startFrameIndex;
    }

    @Override
    public CropVideoData clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because the object holds only two ints.
        return (CropVideoData) super.clone();
    }
}
