/*
 * Builds one Apache HttpClient lazily under the class lock and returns that same client on every
 * later call.
 */
package wind.pbcopinion.util.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * The app's shared Apache HttpClient for file downloads.
 */
public final class HttpClientHolder {
    private static HttpClient client;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            // 10 seconds to connect, and 30 seconds of socket inactivity before a read fails.
            RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(30000).build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        }
        return client;
    }
}
