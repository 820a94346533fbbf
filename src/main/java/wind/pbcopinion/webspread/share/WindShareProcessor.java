package wind.pbcopinion.webspread.share;

/**
 * The share targets that a ShareCallBack is told about.
 */
public final class WindShareProcessor {
    private static final WindShareProcessor instance = new WindShareProcessor();

    public enum ShareType {
        WECHAT,
        WECHAT_MOMENTS
    }

    public static WindShareProcessor getInstance() {
        return instance;
    }
}
