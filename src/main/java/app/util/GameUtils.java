package app.util;

public class GameUtils {

    /** An absolute http(s) url stays; a relative one is joined to host with one slash. */
    public static String resolveUrl(String host, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return base + "/" + (url.startsWith("/") ? url.substring(1) : url);
    }
}
