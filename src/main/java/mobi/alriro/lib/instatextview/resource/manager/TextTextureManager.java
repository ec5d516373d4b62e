/*
 * Serves a fixed, ordered list of fifteen text texture images from the app's assets, through one
 * shared, lazily created instance. The first getInstance call fixes the context that every entry
 * receives, and later calls ignore their argument. Entries are reached only by index. Lookup by
 * string returns null and isRes reports false.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TextTextureManager implements WBManager
{
	private List<TextureRes> resList;

	private Context context;
	private TextTextureManager(Context context) {
		this.context=context;
		resList = new ArrayList<>();
		resList.add(initAssetItem("tt_1","text/text_texture/01.jpg"));
		resList.add(initAssetItem("tt_2","text/text_texture/02.jpg"));
		resList.add(initAssetItem("tt_3","text/text_texture/03.jpg"));
		resList.add(initAssetItem("tt_4","text/text_texture/04.jpg"));
		resList.add(initAssetItem("tt_5","text/text_texture/05.jpg"));
		resList.add(initAssetItem("tt_6","text/text_texture/06.jpg"));
		resList.add(initAssetItem("tt_7","text/text_texture/07.jpg"));

		// Entries tt_8 to tt_15 use the text_NN.jpg files in the same folder and sit at indexes 7
		// to 14.
		resList.add(initAssetItem("tt_8","text/text_texture/text_01.jpg"));
		resList.add(initAssetItem("tt_9","text/text_texture/text_02.jpg"));
		resList.add(initAssetItem("tt_10","text/text_texture/text_03.jpg"));
		resList.add(initAssetItem("tt_11","text/text_texture/text_04.jpg"));
		resList.add(initAssetItem("tt_12","text/text_texture/text_05.jpg"));
		resList.add(initAssetItem("tt_13","text/text_texture/text_06.jpg"));
		resList.add(initAssetItem("tt_14","text/text_texture/text_07.jpg"));
		resList.add(initAssetItem("tt_15","text/text_texture/text_08.jpg"));
	}
	
	private static TextTextureManager bgImageManager=null;
	public static TextTextureManager getInstance(Context context){
		if(bgImageManager==null){
			bgImageManager=new TextTextureManager(context);
		}
		return bgImageManager;
	}
	
	/**
	 * The name argument is discarded, so entries are distinguished only by their list position.
	 */
	protected  TextureRes initAssetItem(String name, String imageName) {
		TextureRes res = new TextureRes();
		res.setContext(context);
		res.setImageFileName(imageName);
		res.setImageType(WBRes.LocationType.ASSERT);
		return res;
	}
	
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int pos) {
		return resList.get(pos);
	}

	/**
	 * Returns null for every key; string lookup is not backed by the list.
	 */
	public WBRes getRes(String url) {
		return null;
	}

	@Override
	public boolean isRes(String url) {
		return false;
	}
}
