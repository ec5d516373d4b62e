/*
 * Shows a vertical list of videos that a VideoInfoProvider supplies, then opens VideoActivity for
 * the video the user picks. The list is read on a background thread. The result is handed back
 * through a main-thread Handler, which builds the GalleryAdapter and dismisses the progress
 * dialog. The isDestroy flag stops that late callback from touching views after the activity is
 * gone. onStop empties the shared VideoIconPool and onStart refreshes the adapter, so icons are
 * loaded again when the screen returns.
 */
package mobi.alriro.videomaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfoProvider;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.videomaster.R;
import mobi.alriro.videomaster.application.VideoMasterApplication;
import mobi.alriro.videomaster.widget.GalleryAdapter;

public class GalleryActivity extends FragmentActivityTemplate {

	public final static String VIDEO_PATH="video_path";
	public final static String VIDEO_CHANNELS="video_channels";
	private GalleryAdapter galleryAdapter;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private VideoInfoProvider videoInfoProvider;
	private String selectVideoPath;

	private List<VideoItemInfo> infoList;
	private Handler handler = new Handler();
	/**
	 * Set only in onDestroy; the posted runnable checks it because the background load can finish
	 * after the activity is destroyed.
	 */
	private boolean isDestroy;
	/**
	 * Runs on the main thread through the handler, after the background load has filled infoList;
	 * the adapter exists only from this point on.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isDestroy) {
				return;
			}
			dismissProcessDialog();
			galleryAdapter = new GalleryAdapter(GalleryActivity.this, infoList);
			recyclerView.setAdapter(galleryAdapter);
			galleryAdapter.setListener(new GalleryAdapter.GalleryAdapterListener() {
				@Override
				public void onSelet(VideoItemInfo itemInfo) {
					// The chosen path is sent as an extra, together with a fixed channel value of
					// -1.
					selectVideoPath = itemInfo.getPath();
					Intent intent = new Intent(GalleryActivity.this, VideoActivity.class);
					intent.putExtra(VIDEO_PATH,selectVideoPath);
					intent.putExtra(VIDEO_CHANNELS,-1);
					startActivity(intent);
					dismissProcessDialog();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		this.findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		TextView textView = (TextView) findViewById(R.id.select_video_text);
		textView.setTypeface(VideoMasterApplication.TextFont);

		videoInfoProvider = new VideoInfoProvider(this);
		// The provider query runs off the main thread, so onCreate returns before the list is
		// ready.
		new Thread() {
			@Override
			public void run() {
				infoList =  videoInfoProvider.getList();
				handler.post(runnable);
			}
		} .start();

		// The dialog is shown after the thread starts, but it can't be dismissed first, because
		// the runnable is only posted to the main looper and runs after onCreate returns.
		showProcessDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// galleryAdapter is null until the background load has delivered its list, so the first
		// onStart skips the refresh.
		if(galleryAdapter != null) {
			galleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the shared icon pool when the screen is hidden frees the cached thumbnails;
		// onStart's notifyDataSetChanged lets the adapter request them again.
		VideoIconPool pool = VideoIconPool.getSingleton();
		pool.clear();
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		// infoList is still null if the activity is destroyed before the background load finishes.
		if(infoList != null) {
			infoList.clear();
		}
		super.onDestroy();
	}
}
