// Stand-in for android.app.wallpaper.WallpaperDescription (API 36), absent from the SDK 35 android-all jar
// but named in Robolectric 4.18.1's ShadowWallpaperManager: without it WallpaperManager cannot load here.
package android.app.wallpaper;

public final class WallpaperDescription {
}
