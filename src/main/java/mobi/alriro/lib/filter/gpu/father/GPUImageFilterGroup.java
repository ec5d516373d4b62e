// Stand-in for the GL renderer's GPUImageFilterGroup: there is no GL here; it keeps what it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu.father;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜组替身: 按顺序保存加入的滤镜
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    protected final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }
}
