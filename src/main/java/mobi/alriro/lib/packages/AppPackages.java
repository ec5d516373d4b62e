/*
 * Holds package names of related apps, most paired with the fully qualified activity class used to
 * start that app, and maps a package name to a short label. Constants are compared by exact string
 * equality.
 */
package mobi.alriro.lib.packages;

/**
 * 维护app和包名的关系表
 *
 */
@SuppressWarnings("unused")
public class AppPackages {
    /**
     * Each Package constant is an application id, and each StartPage or StartPackage constant is
     * the class name of an activity inside an app.
     */
    public static final String FotoCollagePackage = "mobi.alriro.fotocollage";
    public static final String FotoCollageStartPage = "mobi.alriro.fotocollage.activity.HomeActivity";

    public static final String CollageQuickPackage = "mobi.alriro.collagequick";
    public static final String CollageQuickStartPage = "mobi.alriro.collagequick.activity.HomeActivity";
    public static final String VideoCutPackage = "mobi.alriro.videomaster";
    public static final String VideoCutStartPackage = "mobi.alriro.videomaster.activity.HomeActivity";

    public static final String QuickSquarePackage = "club.magicphoto.quicksquare";
    public static final String QuickSquareStartPackage = "mobi.alriro.squarequick.activity.HomeActivity";

    public static final String QuickSquareNewPackage = "mobi.alriro.quicksquarenew";
    public static final String PixelArtPackage = "mobi.alriro.pixelart";

    public static final String PixelArtStartPage = "mobi.alriro.pixelart.ui.LoadingActivity";


    public static final String CollageMakerPackage = "mobi.alriro.collagemaker";
    public static final String CollageMakerStartPackage = "mobi.alriro.collagemaker.activity.HomeActivity";

    public static final String PicCollagePackage = "mobi.alriro.piccollage";
    public static final String PicCollageStartPage = "mobi.alriro.piccollage.activity.HomeActivity";




    public static final String SquareQuickPackage = "club.magicphoto.squarequicknew";
    public static final String SquareQuickStartPage = "mobi.alriro.squarequick.activity.LoadingActivity";


    public static final String SquareQuickNoPro = "com.cmstudio.squarequick";
    public static final String CameraGoPackage = "mobi.alriro.bluevcr";
    public static final String CameraGoStartPackage = "mobi.alriro.bluevcr.activity.LoadingActivity";

    public static final String BananaCam = "club.magicphoto.bananacam";
    public static final String BananaCamStartPage = "club.magicphoto.bananacam.activity.CameraActivity";


    /**
     * Compares packageString against eleven package constants in turn and returns the first
     * matching label; the values are all distinct, so branch order does not change the result.
     * packageString must not be null, since equals is called on it.
     */
    public static String getAppName(String packageString) {

        if (packageString.equals(AppPackages.CollageQuickPackage)) {
            return "quickgrid";
        } else if (packageString.equals(AppPackages.SquareQuickPackage)) {
            return "squarequick";
        } else if (packageString.equals(AppPackages.BananaCam)) {
            return "lookme";
        } else if (packageString.equals(AppPackages.FotoCollagePackage)) {
            return "photocollage";
        } else if (packageString.equals(AppPackages.VideoCutPackage)) {
            return "VideoCut";
        } else if (packageString.equals(AppPackages.QuickSquarePackage)) {
            return "quicksquare";
        } else if (packageString.equals(AppPackages.CollageMakerPackage)) {
            return "collagemaker";
        } else if (packageString.equals(AppPackages.QuickSquareNewPackage)) {
            return "quicksquarenew";
        } else if (packageString.equals(AppPackages.PicCollagePackage)) {
            return "photomixer";
        } else if (packageString.equals(AppPackages.PixelArtPackage)) {
            return "pixelart";
        } else if (packageString.equals(AppPackages.CameraGoPackage)) {
            return "CameraGo";
        } else {
            // Any other package falls through to this default, including SquareQuickNoPro, which
            // has no branch of its own, and start-page class names passed by mistake.
            return "charmingapps";
        }

    }
}
