package mobi.alriro.lib.filter.cpu.father;

import android.graphics.Bitmap;

/**
 *
 * 功能：所有滤镜过滤的对象
 */
public abstract class CPUImageFilter {
    /**
     * 子类具体实现滤镜功能的方法
     */
    public abstract Bitmap filter();
}
