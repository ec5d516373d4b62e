/*
 * Wraps a horizontal Gallery of texture thumbnails and a pointer overlay in one FrameLayout, both
 * inflated from a layout resource when the view is built. setAdapter installs a TextureAdapter,
 * starts the selection at the middle item and reports each selection to the OnChangedListener as
 * the adapter manager's TextureRes. The listener is read at selection time, so it may be set
 * before or after the adapter. setGalleryItemSize sizes the Gallery, the adapter's cells and the
 * pointer together, so it must follow setAdapter.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysbackground.widget.pointer.GalleryPointerView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TextureGalleryView extends FrameLayout {

	public TextureGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public TextureGalleryView(Context context) {
		super(context);
		initView(context);
	}

	private Gallery mGallery;
	private Context mContext;
	private GalleryPointerView mGalleryPointerView;

	private TextureAdapter adapter;

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
	 * which is why findViewById on this view finds them; the layout must hold a Gallery with id
	 * gallery and a GalleryPointerView with id pointer.
	 */
	private void initView(Context context) {
		this.mContext = context;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_texture_gallery, this, true);

		mGallery = (Gallery) findViewById(R.id.gallery);
		mGalleryPointerView = (GalleryPointerView) findViewById(R.id.pointer);

	}

	public void setAdapter(TextureAdapter a) {
		adapter = a;
		mGallery.setAdapter(a);
		mGallery.setUnselectedAlpha(1.1f);
		// Starts in the middle of the strip using integer division: 9 items select position 4, 10
		// items select 5, and an empty adapter selects 0.
		mGallery.setSelection(a.getCount() / 2);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Positions at or past the manager's count are skipped, so the listener only ever
				// receives a resource the manager can supply.
				if (onChangedListener != null && position < adapter.manager.getCount()) {
					onChangedListener.onChanged((TextureRes) adapter.manager.getRes(position), position);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	public void setPointTo(int position) {
		mGallery.setSelection(position);
	}

	public void setPointerVisibility(int visibility) {
		mGalleryPointerView.setVisibility(visibility);
	}

	/**
	 * The w, h and space arguments are dp values converted to pixels. The Gallery fills the
	 * parent's width, takes h as its height and sits at the bottom or top edge as bottom says. The
	 * pointer is told the same side.
	 */
	public void setGalleryItemSize(int w, int h, int space, boolean bottom) {
		if (bottom) {
			mGallery.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ScreenInfoUtil.dip2px(mContext, h), Gravity.BOTTOM));
		} else {
			mGallery.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ScreenInfoUtil.dip2px(mContext, h), Gravity.TOP));
		}

		mGallery.setSpacing(ScreenInfoUtil.dip2px(mContext, space));
		// Hands the raw dp size to the adapter, which converts it itself; this throws if
		// setAdapter has not been called yet.
		adapter.setItemSize(w, h);
		mGalleryPointerView.setPointerItemSize(w, h);
		mGalleryPointerView.setPointToBottom(bottom);
	}

	private OnChangedListener onChangedListener;

	public interface OnChangedListener {
		public void onChanged(TextureRes res, int position);

	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	public void setPointerColor(int color) {
		mGalleryPointerView.setTriangleColor(color);
	}

	/**
	 * Base for adapters the Gallery shows: a subclass assigns manager, which getView and the
	 * selection listener read, and uses mItemWidth and mItemHeight, which stay 0 until setItemSize
	 * stores them in pixels.
	 */
	public static abstract class TextureAdapter extends BaseAdapter {
		public WBManager manager;
		protected int mItemWidth = 0;
		protected int mItemHeight = 0;
		protected Context context;

		public TextureAdapter(Context c) {
			context = c;
		}

		public void setItemSize(int w, int h) {
			mItemWidth = ScreenInfoUtil.dip2px(context, w);
			mItemHeight = ScreenInfoUtil.dip2px(context, h);
		}
	}
}
