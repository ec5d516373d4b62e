// Stand-in for the GL renderer's GPUImageGaussianBlurFilter: there is no GL here; it keeps what it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu.advance;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 高斯模糊替身: 保存模糊半径
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
