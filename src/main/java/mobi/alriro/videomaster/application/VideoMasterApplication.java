/*
 * Sets up the whole process. It enables multidex before anything else runs, starts Crashlytics,
 * Answers and Flurry, and publishes the application context through static fields. It then loads a
 * shared font and sorts the screen width into one of three device sizes. Other classes read that
 * size through static flags; for example, BackgroundManager picks its blur radius from them.
 */
package mobi.alriro.videomaster.application;

import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videomaster.activity.SysConfig;

public class VideoMasterApplication extends MultiDexApplication {
    public static Typeface TextFont;
    public static Context context;
    /**
     * onCreate sets exactly one of these three flags, so they are valid only after it has run.
     */
    public static boolean isLowDevice=false;
    public static boolean islargeDevice=false;
    public static boolean isMiddleDevice=false;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Answers(), new Crashlytics());
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, SysConfig.FLURRY_ID);
        context = getApplicationContext();
        AppContext.context=context;

        try {
            // If the font asset fails to load, TextFont stays null and every reader must allow for
            // that.
            TextFont = Typeface.createFromAsset(context.getAssets(), "home/home_font.otf");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int win_width = ScreenInfoUtil.screenWidth(context);
        // Examples: a width of 1080 is large, because this branch is checked first even though the
        // next one also covers 1080; 720 is middle; 480 is low.
        if (win_width >= 1080) {
            islargeDevice=true;
        }else if(win_width >480 &&  win_width <=1080){
            isMiddleDevice=true;
        }else {
            isLowDevice=true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex here, before onCreate, makes classes in secondary dex files loadable
        // during startup.
        MultiDex.install(this);
    }
}
