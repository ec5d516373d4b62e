// Stand-in for the GL renderer (GPUImage): there is no GL here; it keeps the filter and the image it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;
import android.view.View;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 渲染器替身: 保存滤镜和图片, 请求渲染时让所在的视图重画
 */
public class GPUImage {
    private final View view;
    GPUImageFilter filter;
    Bitmap image;

    GPUImage(View view) {
        this.view = view;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void requestRender() {
        view.postInvalidate();
    }
}
