/*
 * Callback that a user of this package implements to share the app.
 */
package mobi.alriro.lib.rate.widget;

public interface ShareApp {
	public void onShareApp();
}
