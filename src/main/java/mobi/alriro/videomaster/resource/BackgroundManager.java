/*
 * Supplies the backgrounds offered to the player: one blur entry followed by 25 solid colours,
 * built once and shared through a lazily created singleton. The blur radius depends on the
 * device-size flags that VideoMasterApplication sets, so the first request for the singleton must
 * come after the application's onCreate. Callers look items up by position through getCount and
 * getRes(int); lookups by name always fail.
 */
package mobi.alriro.videomaster.resource;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.videomaster.R;
import mobi.alriro.videomaster.application.VideoMasterApplication;

public class BackgroundManager implements WBManager {

    private Context context;
    private List<BackgroundRes> resList;
    /**
     * Holds the first instance created; later calls reuse it whatever context they pass.
     */
    private static BackgroundManager bManager;

    public static BackgroundManager getSingletonManager(Context context) {
        if (bManager == null) {
            // The context from this first call is stored in the manager and in every item, and
            // contexts passed later are ignored.
            bManager = new BackgroundManager(context);
        }
        return bManager;
    }

    private BackgroundManager(Context context) {
        resList = new ArrayList<>();

        this.context = context;
        // Large screens get radius 6, while middle and low screens both get 4, so the last two
        // branches do the same thing.
        if (VideoMasterApplication.islargeDevice){
            resList.add(iniAssetBlur(context,6));
        }else if(VideoMasterApplication.isMiddleDevice){
            resList.add(iniAssetBlur(context, 4));
        }else {
            resList.add(iniAssetBlur(context,4));
        }

        // Position 0 is the blur entry, so color_1 is at position 1 and color_25 at position 25,
        // and getCount returns 26.
        resList.add(initAssetItem(context, "color_1", Color.parseColor("#ff3e81")));
        resList.add(initAssetItem(context, "color_2", Color.parseColor("#ff0033")));
        resList.add(initAssetItem(context, "color_3", Color.parseColor("#ff768c")));
        resList.add(initAssetItem(context, "color_4", Color.parseColor("#ffa640")));
        resList.add(initAssetItem(context, "color_5", Color.parseColor("#ff5423")));
        resList.add(initAssetItem(context, "color_6", Color.parseColor("#ff7830")));
        resList.add(initAssetItem(context, "color_7", Color.parseColor("#fff391")));
        resList.add(initAssetItem(context, "color_8", Color.parseColor("#fffd42")));
        resList.add(initAssetItem(context, "color_9", Color.parseColor("#e4fe40")));
        resList.add(initAssetItem(context, "color_10", Color.parseColor("#efec20")));
        resList.add(initAssetItem(context, "color_11", Color.parseColor("#4eff84")));
        resList.add(initAssetItem(context, "color_12", Color.parseColor("#4eb90e")));
        resList.add(initAssetItem(context, "color_13", Color.parseColor("#8feb57")));
        resList.add(initAssetItem(context, "color_14", Color.parseColor("#b8fbff")));
        resList.add(initAssetItem(context, "color_15", Color.parseColor("#00fef8")));
        resList.add(initAssetItem(context, "color_16", Color.parseColor("#00b6c0")));
        resList.add(initAssetItem(context, "color_17", Color.parseColor("#76b4fb")));
        resList.add(initAssetItem(context, "color_18", Color.parseColor("#0067f9")));
        resList.add(initAssetItem(context, "color_19", Color.parseColor("#4967b2")));
        resList.add(initAssetItem(context, "color_20", Color.parseColor("#4285f4")));
        resList.add(initAssetItem(context, "color_21", Color.parseColor("#ff92d5")));
        resList.add(initAssetItem(context, "color_22", Color.parseColor("#ce00f6")));
        resList.add(initAssetItem(context, "color_23", Color.parseColor("#ff10af")));
        resList.add(initAssetItem(context, "color_24", Color.parseColor("#d0d0d0")));
        resList.add(initAssetItem(context, "color_25", Color.parseColor("#ffffff")));
    }

    /**
     * Colour items set no icon resource; both location types are ASSERT, taken from the library
     * enum as spelled.
     */
    private BackgroundRes initAssetItem(Context context, String name, int color) {
        ColorBackgroundRes item = new ColorBackgroundRes();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * The blur entry uses the img_blur mipmap as its icon, so both location types are RES.
     */
    private BackgroundRes iniAssetBlur(Context context, int blurRadius) {
        BlurBackgroundRes blurBackgroundRes = new BlurBackgroundRes();
        blurBackgroundRes.setContext(context);
        blurBackgroundRes.setName("blur");
        blurBackgroundRes.setIconID(R.mipmap.img_blur);
        blurBackgroundRes.setIconType(WBRes.LocationType.RES);
        blurBackgroundRes.setImageType(WBRes.LocationType.RES);
        blurBackgroundRes.setBlurRadius(blurRadius);
        return blurBackgroundRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public BackgroundRes getRes(int pos) {
        // Throws IndexOutOfBoundsException for any position outside 0 to 25.
        return resList.get(pos);
    }

    @Override
    public WBRes getRes(String name) {
        // Always returns null, and isRes always returns false, even for names such as "blur" or
        // "color_1" that are in the list.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

}
