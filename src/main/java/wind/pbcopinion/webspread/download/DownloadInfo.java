package wind.pbcopinion.webspread.download;

/**
 * A download the page started in the web view; size is the content length, -1 when unknown.
 */
public class DownloadInfo {
    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    public long size;
}
