// Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class,
// which the SDK 35 jar lacks, so any use of the WallpaperManager (LogView asks it for the
// wallpaper size) fails with NoClassDefFoundError (robolectric/robolectric#11520). The empty
// class lets the shadow load.
package android.app.wallpaper;

public class WallpaperDescription {
}
