// Stand-in for android.support.multidex.MultiDex: on a JVM every class is on one class path, so install has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
