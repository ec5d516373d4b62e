// Stand-in for the GL renderer's GPUImageNoFilter: there is no GL here; it keeps what it is given and draws nothing with GL.
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 无滤镜: 原样显示图片
 */
public class GPUImageNoFilter extends GPUImageFilter {
}
