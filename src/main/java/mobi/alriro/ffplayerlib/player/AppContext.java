/*
 * Holds one Android Context in a public static field that is shared across the whole process.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;

public class AppContext {
	public static Context context;

}
