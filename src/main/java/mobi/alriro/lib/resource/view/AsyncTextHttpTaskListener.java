/*
 * Callbacks for a text download: the response text or the failure.
 */
package mobi.alriro.lib.resource.view;

public interface AsyncTextHttpTaskListener {
	void onRequestDidFinishLoad(String responseString);

	void onRequestDidFailedStatus(Exception e);
}
