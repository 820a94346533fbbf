package wind.pbcopinion.screen;

/**
 * The display's density and size in pixels, filled by BaseApplication at start.
 */
public final class ScreenMetrics {
    public static float density = 1f;
    public static int width;
    public static int height;
}
