/*
 * Lists videos from the external MediaStore as VideoItemInfo objects, keeping only rows with a
 * file path and an MP4 or Matroska MIME type, newest date-taken first. It returns null when the
 * context is null, when the query yields no cursor, or when there are no rows. An exception during
 * reading is printed, and the rows gathered so far are still sorted and returned.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoInfoProvider {
	private Context context;
	public VideoInfoProvider(Context context){
		this.context = context;
	}

	public List<VideoItemInfo> getList(){
		List<VideoItemInfo> list = null;
		if(context != null){
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				if(cursor != null){
					list = new ArrayList<VideoItemInfo>();
					cursor.moveToFirst();
					int count = cursor.getCount();
					// An empty table gives null, not an empty list, so callers must handle both.
					if(count == 0){
						cursor.close();
						return null;
					}
					do{
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(Video.Media._ID));
						String title = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.TITLE));
						String album = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.ALBUM));
						String artist = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.ARTIST));
						String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME));
						String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.MIME_TYPE));
						String path = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DATA));
						if (path == null) {
							// Inside the do-while, continue jumps to moveToNext, so this row is
							// skipped and reading goes on.
							continue;
						}
						String addTime = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DATE_TAKEN));
						long duration = cursor.getInt(cursor.getColumnIndexOrThrow(Video.Media.DURATION));
						long size = cursor.getLong(cursor.getColumnIndexOrThrow(Video.Media.SIZE));
						VideoItemInfo video = new VideoItemInfo(id, title, album, artist, displayName, mimeType, path, size, duration);
						// Takes the text after the last slash; a path with no slash is used whole.
						String name =path.substring(path.lastIndexOf("/")+1, path.length());
						video.setName(name);
						video.setAddedTime(addTime);
						// 只保留 mp4 与 mkv 格式的视频
						if("video/mp4".equals(mimeType)|| "video/mkv".equals(mimeType) || "video/x-matroska".equals(mimeType)){
							list.add(video);

						}

						// Logs every row, including those the MIME filter drops.
						Log.i("MyData", " mime type "+video.getPath());
					}while(cursor.moveToNext());

					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		if(list != null){
			SortComparator sort = new SortComparator();
			try{
				Collections.sort(list, sort);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		
		return list;
	}
	

	private class SortComparator implements Comparator<VideoItemInfo> {
		@Override
		public int compare(VideoItemInfo lhs, VideoItemInfo rhs) {
			long sl = 0;
			long sr = 0;
			String ls = lhs.getAddedTime();
            String rs = rhs.getAddedTime();
			if(ls != null){
                // Dates are parsed as longs, and a null date counts as 0, placing it after any
                // positive time; a non-numeric value throws, which getList catches and prints
                // before returning the list.
                sl =  Long.valueOf(ls);
			}
			if(rs != null){
                sr =  Long.valueOf(rs);
			}
			// Descending order: a time of 2000 against 1000 returns -1, putting the newer item
			// first.
			return sl>sr?-1:(sl<sr?1:0);
		}
	}
}
