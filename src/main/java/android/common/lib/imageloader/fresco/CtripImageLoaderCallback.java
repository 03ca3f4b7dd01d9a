package android.common.lib.imageloader.fresco;

/**
 * Host hook that CtripImageLoaderConfig can carry for the Fresco loader.
 */
public interface CtripImageLoaderCallback {
}
