/*
 * Callback the rating flow calls to open the host app's own feedback screen.
 */
package mobi.alriro.lib.rate;

public interface Feedback {
	void startFeedback();
}
