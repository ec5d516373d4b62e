/*
 * Holds the playback state shared by player subclasses. The current frame and the play flag are
 * volatile, so a playback thread sees changes made from other threads. seek only moves the frame
 * number, and stop, like pause, just clears the play flag.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 播放器基类: 当前帧, 每帧时间(ms) 和播放状态
 */
public abstract class Player {
    protected volatile int curFrameNumber;
    protected long frameInterval;
    protected volatile boolean play;
    protected boolean looping;
    protected boolean autoPlay;

    public void seek(int curFrameNumber) {
        this.curFrameNumber = curFrameNumber;
    }

    public void play() {
        play = true;
    }

    public void pause() {
        play = false;
    }

    public void stop() {
        play = false;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isLooping();

    public abstract void setLooping(boolean looping);

    public abstract boolean isAutoPlay();

    public abstract void setAutoPlay(boolean autoPlay);
}
