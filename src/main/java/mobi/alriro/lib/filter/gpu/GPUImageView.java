// Stand-in for the GL renderer's GPUImageView: there is no GL here; it keeps what it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * GPUImage 视图替身: 无滤镜时用 Canvas 把图片铺满视图, 其它滤镜不画
 */
public class GPUImageView extends View {
    protected GPUImage mGPUImage;
    private final Rect dst = new Rect();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(this);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        mGPUImage.requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap image = mGPUImage.image;
        if (mGPUImage.filter instanceof GPUImageNoFilter && image != null && !image.isRecycled()) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(image, null, dst, null);
        }
    }
}
