package mobi.alriro.ffplayerlib.resource;

/**
 * 本地原声，就是视频自己本身的声音
 */

public class OriginalMusicRes extends MusicRes {
}
