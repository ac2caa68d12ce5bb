// Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 type in its
// methods; SDK 35 lacks it, so the shadow cannot load without a class of this name.
package android.app.wallpaper;

public final class WallpaperDescription {
}
