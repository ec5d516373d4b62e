package mobi.alriro.lib.filter.gpu;

/**
 * Stand-in: the kinds of GPU filter; there is no GL renderer here (see README), and no filter
 * besides none is chosen by the app.
 */
public enum GPUFilterType {
    NOFILTER
}
