/*
 * Selects the query that UrlBuilder.buildUrl produces; only E_LIST uses the id and page arguments.
 */
package apps.qinqinxiong.com.qqxopera.config;

/**
 * What a server URL asks for: the app config, the media list of one category or collection, or
 * the collections of audio (type 1), opera video (type 2) or other video (type 3).
 */
public enum URL_TYPE {
    E_CONFIG,
    E_LIST,
    E_A_CATE,
    E_V_CATE,
    E_O_CATE
}
