// Stand-in for the GL renderer's GPUImageYUV420PFilter: there is no GL here; it keeps what it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu.normal;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * YUV420P 输入滤镜替身: 保存纹理单元和最近一帧的三个平面
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    private final int[] textureUnits;
    private final int[] samplers;
    private ByteBuffer y, u, v;
    private int width, height;

    public GPUImageYUV420PFilter(int yTexture, int uTexture, int vTexture, int ySampler, int uSampler, int vSampler) {
        textureUnits = new int[]{yTexture, uTexture, vTexture};
        samplers = new int[]{ySampler, uSampler, vSampler};
    }

    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        this.y = y;
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
    }
}
