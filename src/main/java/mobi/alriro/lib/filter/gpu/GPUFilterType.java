// Stand-in for the GL renderer's filter kinds: there is no GL here, and the app picks no filter but none.
package mobi.alriro.lib.filter.gpu;

public enum GPUFilterType {
    NOFILTER
}
