// Stand-in for the GL renderer's GPUImageFilter: there is no GL here; it keeps what it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu.father;

/**
 * 滤镜替身: 保存顶点变换矩阵
 */
public class GPUImageFilter {
    protected float[] transform;

    public void setTransform(float[] transform) {
        this.transform = transform;
    }
}
