/*
 * Callback for image saving: it reports the saved path and Uri, or the exception.
 */
package mobi.alriro.lib.bitmap.output.save;

import android.net.Uri;

/**
 * 
 * @说明 图片保存完成监听器
 */
public interface SaveDoneListener {

	/** 图片保存完成接口 */
	abstract public void onSaveDone(String saved_path, Uri uri);

	abstract public void onSavingException(Exception e);
}
