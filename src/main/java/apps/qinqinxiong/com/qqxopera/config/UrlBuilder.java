/*
 * Assembles query.php requests on the server base URL. The base is read on every call, so a change
 * to the system property affects the next URL built. Keywords go through URL encoding, while ids,
 * pages and report actions are appended as they are.
 */
package apps.qinqinxiong.com.qqxopera.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds every content server URL from one setting, the server base URL: the system property
 * "qqxopera.server", defaulting to the app's server. A run or test points it at another server
 * (e.g. a local one) by setting that property.
 */
public class UrlBuilder {

    public static final String DEFAULT_BASE_URL = "http://www.opera-app.example/project/opera/";

    public static String getBaseUrl() {
        return System.getProperty("qqxopera.server", DEFAULT_BASE_URL);
    }

    /**
     * id and page are used by E_LIST only: the category or collection id, and the last page the
     * caller got (0 before the first).
     */
    public static String buildUrl(URL_TYPE type, long id, int page) {
        String str_url = getBaseUrl() + "query.php?act=";
        switch (type) {
            case E_CONFIG:
                return str_url + "config";
            case E_A_CATE:
                return str_url + "cate&type=1";
            case E_V_CATE:
                return str_url + "cate&type=2";
            case E_O_CATE:
                return str_url + "cate&type=3";
            // E_LIST, and any type not listed above, lands here; for example, id 5 and page 2 give
            // the base followed by query.php?act=list&id=5&page=2.
            default:
                return str_url + "list&id=" + id + "&page=" + page;
        }
    }

    public static String searchUrl(String keyword, int type, int page) {
        return getBaseUrl() + "query.php?act=search&key=" + encode(keyword) + "&type=" + type + "&page=" + page;
    }

    public static String hotKeyUrl() {
        return getBaseUrl() + "query.php?act=hotkey";
    }

    /**
     * act names the report: "down", "play" or "error" of the media with this id.
     */
    public static String reportUrl(String act, long id) {
        return getBaseUrl() + "query.php?act=" + act + "&id=" + id;
    }

    public static String searchKeyUrl(String keyword) {
        return getBaseUrl() + "query.php?act=addkey&key=" + encode(keyword);
    }

    private static String encode(String str) {
        try {
            // Uses form encoding as UTF-8, so a space becomes + and non-ASCII keywords become
            // percent-escaped bytes.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so falling back to the raw text does not happen
            // in practice.
            return str;
        }
    }
}
