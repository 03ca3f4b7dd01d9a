package android.common.lib.imageloader.fresco;

/**
 * Width and height of a loaded image, in pixels.
 */
public class CtripImageInfo {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
