/*
 * Serves a fixed, ordered list of twelve background texture images stored in the app's assets,
 * through one shared, lazily created instance. getInstance builds that instance on its first call,
 * using the context passed then. Later calls return the same instance and ignore their context.
 * Only lookup by index yields entries: lookup by string returns null and isRes reports false.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgTextureManager implements WBManager
{
	private List<TextureRes> resList;

	private Context context;
	private BgTextureManager(Context context) {
		// The context must be stored before the list is built, because initAssetItem hands this
		// field to every resource.
		this.context=context;
		resList = new ArrayList<>();
		resList.add(initAssetItem("bt_1","text/bg_texture/text_01.jpg"));
		resList.add(initAssetItem("bt_2","text/bg_texture/text_02.jpg"));
		resList.add(initAssetItem("bt_3","text/bg_texture/text_03.jpg"));
		resList.add(initAssetItem("bt_4","text/bg_texture/text_04.jpg"));
		resList.add(initAssetItem("bt_5","text/bg_texture/text_05.jpg"));
		resList.add(initAssetItem("bt_6","text/bg_texture/text_06.jpg"));
		resList.add(initAssetItem("bt_7","text/bg_texture/text_07.jpg"));
		resList.add(initAssetItem("bt_8","text/bg_texture/text_08.jpg"));
		resList.add(initAssetItem("bt_9","text/bg_texture/text_09.jpg"));
		resList.add(initAssetItem("bt_10","text/bg_texture/text_10.jpg"));
		resList.add(initAssetItem("bt_11","text/bg_texture/text_11.jpg"));
		resList.add(initAssetItem("bt_12","text/bg_texture/text_12.jpg"));
	}
	
	private static BgTextureManager bgImageManager=null;
	public static BgTextureManager getInstance(Context context){
		if(bgImageManager==null){
			bgImageManager=new BgTextureManager(context);
		}
		return bgImageManager;
	}
	
	/**
	 * The name argument is not stored, so entries can only be told apart by position.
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
	public WBRes getRes(String url) {
		return null;
	}

	@Override
	public boolean isRes(String url) {
		return false;
	}
}
