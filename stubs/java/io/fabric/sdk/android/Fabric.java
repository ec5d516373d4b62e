// Stand-in for Fabric (io.fabric.sdk.android): crash and usage reporting is not rebuilt; with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }

    public abstract static class Kit {
    }
}
