/*
 * Holds the ordered list of fonts bundled as assets and finds them by index or by display name.
 * The constructor fills the list, and each FontRes gets whatever the context field holds when that
 * item is made. Unlike the texture managers, each FontManager instance builds its own list of 25
 * entries.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.TManager;
import mobi.alriro.lib.resource.WBRes;

public class FontManager implements TManager{
	private Context context;
	List<FontRes> resList = new ArrayList<FontRes>();
	public FontManager() {
		initManagerLibrary();
	}
	public void setContext(Context context){
		this.context=context;
	}
	/**
	 * Each call appends to the existing list, so calling it again adds duplicates. getRes(String)
	 * would still return the first copy. Entry 0, "Default", has an empty font file name.
	 */
	public void initManagerLibrary(){

		resList.add(initAssetItem("Default",""));
		resList.add(initAssetItem("Sail-Regular","text_fonts/Sail-Regular.otf"));
		resList.add(initAssetItem("danielbd","text_fonts/danielbd.ttf"));
		resList.add(initAssetItem("PUSAB","text_fonts/PUSAB.otf"));
		resList.add(initAssetItem("Filxgirl","text_fonts/Filxgirl.TTF"));
		resList.add(initAssetItem("SEASRN","text_fonts/SEASRN.ttf"));
		resList.add(initAssetItem("Windsong","text_fonts/Windsong.ttf"));

		resList.add(initAssetItem("Gotham-Book.otf","text_fonts/Gotham-Book.otf"));
		resList.add(initAssetItem("Blackout","text_fonts/Blackout.ttf"));
		resList.add(initAssetItem("GeosansLight","text_fonts/GeosansLight.ttf"));
		resList.add(initAssetItem("Intro","text_fonts/Intro.otf"));
		resList.add(initAssetItem("JennaSue","text_fonts/JennaSue.ttf"));
		resList.add(initAssetItem("Langdon","text_fonts/Langdon.otf"));
		resList.add(initAssetItem("NuptialScriptLTStd","text_fonts/NuptialScriptLTStd.otf"));
		resList.add(initAssetItem("Ostrich","text_fonts/Ostrich.ttf"));
		resList.add(initAssetItem("Bubble","text_fonts/bubble.ttf"));

		resList.add(initAssetItem("LOVERBOY","text_fonts/LOVERBOY.TTF"));
		resList.add(initAssetItem("BILLD","text_fonts/BILLD.TTF"));
		resList.add(initAssetItem("BILLO","text_fonts/BILLO.TTF"));
		resList.add(initAssetItem("Denne_Shuffle","text_fonts/Denne_Shuffle.ttf"));
		resList.add(initAssetItem("Fonarto_XT","text_fonts/Fonarto_XT.otf"));
		resList.add(initAssetItem("LOVE-BOX-demo","text_fonts/LOVE-BOX-demo.ttf"));
		resList.add(initAssetItem("MidnightConstellations","text_fonts/MidnightConstellations.ttf"));
		resList.add(initAssetItem("OhMyGodStars","text_fonts/OhMyGodStars.ttf"));
		resList.add(initAssetItem("Too_Freakin_Cute_Demo","text_fonts/Too_Freakin_Cute_Demo.ttf"));

	}

	protected FontRes initAssetItem(String name, String fontName) {
		FontRes item = new FontRes();
		item.setContext(context);

		item.setName(name);
		item.setFontFileName(fontName);
		item.setLocationType(WBRes.LocationType.ASSERT);

		return item;
	}
	/**
	 * Same as the two-argument version, except that it also sets an extra text height on the font.
	 */
	protected FontRes initAssetItem(String name, String fontName,int addHeight) {
		FontRes item = new FontRes();
		item.setContext(context);

		item.setName(name);
		item.setFontFileName(fontName);
		item.setLocationType(WBRes.LocationType.ASSERT);
		item.setTextAddHeight(addHeight);
		return item;
	}

	// 获取分类下所有素材的个数
	public int getCount() {
		return resList.size();
	}

	// 获取下标为i的素材资源
	public FontRes getRes(int i) {
		return resList.get(i);
	}

	// 获取素材资源
	public WBRes getRes(String name) {

		for (int i = 0; i < resList.size(); i++) {
			WBRes r = resList.get(i);
			if (r.getName().compareTo(name) == 0) {
				return r;
			}
		}

		return null;
	}

	/**
	 * Always false, whatever name is passed.
	 */
	public boolean isRes(String name) {
		return false;
	}
}
