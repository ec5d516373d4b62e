// Stand-in for Crashlytics Answers: a Fabric kit that reports nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;

public class Answers extends Fabric.Kit {
}
