// Stand-in for a class of a later Android that Robolectric 4.18.1's WallpaperManager shadow names and
// SDK 35's android-all lacks: without it WallpaperManager cannot load in the tests. Nothing in it runs.
package android.app.wallpaper;

/**
 * Empty here, unlike Android's class of that name, which has members.
 */
public final class WallpaperDescription {
}
