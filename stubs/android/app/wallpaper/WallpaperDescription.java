/*
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow at SDK 35 names this API 36 class,
 * which android-all 35 lacks. It goes on the test class path only.
 */
package android.app.wallpaper;

/**
 * Declares only the type with no members, unlike Android's Parcelable class with a builder.
 */
public final class WallpaperDescription {
}
