/*
 * Holds one video entry from a media library: its id, tags, MIME type, file path, byte size and
 * duration. Most values are fixed by the constructor and only path and duration can be read back.
 * name and addedTime are set separately.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 媒体库中的一个视频
 */
public class VideoItemInfo {
	private int id;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private String path;
	private long size;
	private long duration;
	/**
	 * The constructor does not set name or addedTime, so they stay null until their setters are
	 * called.
	 */
	private String name;
	private String addedTime;

	public VideoItemInfo(int id, String title, String album, String artist, String displayName,
						 String mimeType, String path, long size, long duration) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}
}
