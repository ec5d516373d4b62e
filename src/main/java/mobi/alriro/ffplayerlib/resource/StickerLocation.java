/*
 * Pairs a drawing matrix with the frame at which this placement starts.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

/**
 * 记录当前位置
 */
public class StickerLocation {
    public Matrix matrix;
    public int startFrame; //绘制起始帧
}
