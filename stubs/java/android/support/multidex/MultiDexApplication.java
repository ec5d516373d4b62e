// Stand-in for android.support.multidex.MultiDexApplication: a plain Application here.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
