/*
 * Turns a package identifier into a display name for the app. It compares the identifier against a
 * fixed set of known package strings and returns the matching constant, or a generic default when
 * none match.
 */
package mobi.alriro.lib.instatextview.textview;

public class AppNames {

    /**
     * These display strings are what getAppName returns, and they can differ from the field names.
     */
    public static final String QuickGrid = "Quick Grid";
    public static final String SquickQuick = "Square Quick";
    public static final String Bananacam = "Look Me";
    public static final String FotoCollage  = "Photo Collage";
    public static final String QuickSquare = "Insta Square";
    public static final String CollageMaker = "Collage Maker";
    public static final String CameraGo = "CameraGo";

    /**
     * The match is exact and case-sensitive. For example, "mobi.alriro.fotocollage" returns "Photo
     * Collage". A null argument throws NullPointerException because equals is called on it.
     */
    public static String getAppName(String packageString){
        if(packageString.equals("mobi.alriro.collagequick")){
            return QuickGrid;
        }else if(packageString.equals("club.magicphoto.squarequicknew")){
            return SquickQuick;
        }else if(packageString.equals("club.magicphoto.bananacam")){
            return Bananacam;
        }else if(packageString.equals("mobi.alriro.fotocollage")){
            return FotoCollage;
        }else if(packageString.equals("club.magicphoto.quicksquare")){
            return QuickSquare;
        }else if(packageString.equals("mobi.alriro.collagemaker")){
            return CollageMaker;
        }else if(packageString.equals("mobi.alriro.bluevcr")){
            return CameraGo;
        }else {
            return "charmingapps";
        }
    }


}
