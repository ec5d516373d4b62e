// Stand-in for imagezoom's easing interface, missing from the served imagezoom 1.0.5 jar.
package it.sephiroth.android.library.imagezoom.easing;

public interface Easing {
    double easeOut(double time, double start, double end, double duration);

    double easeIn(double time, double start, double end, double duration);

    double easeInOut(double time, double start, double end, double duration);
}
