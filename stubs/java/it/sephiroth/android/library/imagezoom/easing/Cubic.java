// Stand-in for imagezoom's Cubic easing, missing from the served imagezoom 1.0.5 jar: the usual
// cubic curves, from start to start + end over duration.
package it.sephiroth.android.library.imagezoom.easing;

public class Cubic implements Easing {
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        double t = time / duration - 1;
        return end * (t * t * t + 1) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        double t = time / duration;
        return end * t * t * t + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        double t = time / (duration / 2);
        if (t < 1) {
            return end / 2 * t * t * t + start;
        }
        t -= 2;
        return end / 2 * (t * t * t + 2) + start;
    }
}
