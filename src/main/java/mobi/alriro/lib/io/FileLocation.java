/*
 * Lists three places a stored file can come from: RESOURCE, ASSERT, SDCARD.
 */
package mobi.alriro.lib.io;

public enum FileLocation { // 文件存储位置
	RESOURCE, ASSERT, SDCARD
}
