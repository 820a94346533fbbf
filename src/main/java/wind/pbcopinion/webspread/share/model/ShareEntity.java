/*
 * Mutable holder for share parameters: text, image references, attachments, two URLs, a callback
 * string, and int codes for platform, content type and scene. SharePopup fills it from JSON and
 * forces the type to TYPE_WEBPAGE. SharePopupClickListener sets the scene before each WeChat
 * share.
 */
package wind.pbcopinion.webspread.share.model;

/**
 * 参数实体Bean
 */
public class ShareEntity {

  /**
   * Empty annotation that declares no retention or target; here it only marks the platform field.
   */
  public @interface Platform {}

  public static final int PLATFORM_WX = 0;

  public static final int PLATFORM_QQ = 1;

  public static final int PLATFORM_WB = 2;

  /**
   * Defaults to PLATFORM_WX (0) when the parsed JSON gives no platform.
   */
  @Platform public int platform = PLATFORM_WX;

  public String title;

  public String description;

  public String thumb;

  public String thumburl;

  public String username;

  public String[] attachments;

  /**
   * SharePopup always overwrites this with TYPE_WEBPAGE right after parsing.
   */
  public int type;

  public static final int TYPE0 = 0;

  public static final int TYPE1 = 1;

  public static final int TYPE2 = 2;

  public static final int TYPE3 = 3;

  public static final int TYPE_WEBPAGE = 4;

  public static final int TYPE5 = 5;

  public String content;

  /**
   * SharePopupClickListener sets this to SCENE_SESSION or SCENE_TIMELINE before each WeChat share.
   */
  public int scene;

  public static final int SCENE_SESSION = 0;

  public static final int SCENE_TIMELINE = 1;

  public static final int SCENE_FAVORITE = 2;

  public String url1;

  public String url2;

  public String callBack;
}
