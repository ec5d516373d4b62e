package mobi.alriro.ffplayerlib.resource;

/**
 * 本地音乐资源，就是用户从外部选择的音乐，比如用户从手机里选择一首歌和本地录音
 */
public class ExternalMusicRes extends MusicRes {
}
