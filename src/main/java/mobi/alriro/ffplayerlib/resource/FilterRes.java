/*
 * Carries the settings for one filter choice as plain fields: a colour, a GPU filter type, a list
 * of file paths and an int type code. Each getter returns exactly what its setter stored, without
 * checks. The path array is kept and returned by reference, so later changes a caller makes to it
 * show through.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class FilterRes extends WBRes {

    private int color;
    private GPUFilterType gpuFilterType;
    private String[] filterPaths;
    private int filterType;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String[] getFilterPaths() {
        return filterPaths;
    }

    public void setFilterPaths(String[] filterPaths) {
        this.filterPaths = filterPaths;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }
}
