package mobi.alriro.ffplayerlib.resource;

/**
 * 音乐资源
 */
public class MusicRes {
}
