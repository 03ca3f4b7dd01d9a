package android.common.lib.imageloader.fresco;

/**
 * Corner radii (px) with a border width (px) and colour, read by FrescoImageLoader.
 */
public class RoundParams {
    public float topLeft;
    public float topRight;
    public float bottomRight;
    public float bottomLeft;
    public float borderWidth;
    public int borderColor;

    /**
     * The same radius on all four corners.
     */
    public RoundParams(float radius, float borderWidth, int borderColor) {
        this(radius, radius, radius, radius, borderWidth, borderColor);
    }

    public RoundParams(float topLeft, float topRight, float bottomRight, float bottomLeft, float borderWidth, int borderColor) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }
}
