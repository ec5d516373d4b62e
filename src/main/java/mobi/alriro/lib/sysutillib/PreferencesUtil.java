/*
 * Reads and writes single string values in private SharedPreferences files named by the caller.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	public static String get(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Null when the key is absent.
		return sp.getString(key, null);
	}

	public static boolean save(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether it succeeded.
		return sp.edit().putString(key, value).commit();
	}
}
