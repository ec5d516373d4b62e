/*
 * Adapts the shared TextTextureManager instance to the texture Gallery, showing each resource's
 * icon bitmap in a BorderImageView cell. Cells are created once and refilled when the Gallery
 * passes them back for reuse.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.TextTextureManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class TxtTextureAdapter extends TextureGalleryView.TextureAdapter {
	public TxtTextureAdapter(Context c) {
		super(c);
		manager = TextTextureManager.getInstance(c);
	}

	@Override
	public int getCount() {
		return manager.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Both the item and its id are just the position; the texture itself is read from manager
		// in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BorderImageView imageView = null;
		// Only a new cell gets layout params, from the pixel size current at that moment; a reused
		// cell keeps the size it was created with, so setItemSize affects only cells built
		// afterwards.
		if (convertView == null) {
			convertView = new BorderImageView(context);
			imageView = (BorderImageView) convertView;
			imageView.setLayoutParams(new Gallery.LayoutParams(mItemWidth,
					mItemHeight));
		} else {
			imageView = (BorderImageView) convertView;
		}
		// For a position past the manager's count the cell is returned unchanged, still showing
		// whatever bitmap it held before.
		if (position < manager.getCount()) {
			TextureRes res = (TextureRes) manager.getRes(position);
			Bitmap bitmap = res.getIconBitmap();
			imageView.setImageBitmap(bitmap);
		}

		return imageView;
	}

	@Override
	public void setItemSize(int w, int h) {
		mItemWidth = ScreenInfoUtil.dip2px(context, w);
		mItemHeight = ScreenInfoUtil.dip2px(context, h);
	}

}
