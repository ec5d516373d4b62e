/*
 * Callbacks for playback state changes and for progress, given as an int, a time string and the
 * current frame number.
 */
package mobi.alriro.ffplayerlib.player;

public interface VideoPlayListener {

	public void start();

	public void stop();

	public void pause();

	public void resumePlay();

	public void playProgress(int progress);
	public void playTime(String playTime);
	public void playNowFrameNumber(int playFrameNumber);

}
