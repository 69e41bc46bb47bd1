/*
 * Opens a URL inside the app through ARouter. openUrl and openUrlWithTitle both funnel into
 * openUrlWithQuery, which trims the URL and optionally appends extra query text. It then maps the
 * URL to a route URI: app schemes and the app's own site are passed as-is, other http(s) links are
 * wrapped as the url parameter of the in-app web view route, and anything else is ignored.
 */
package com.lorvevia.ergedd.router;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.net.URLEncoder;

public abstract class UrlRouter {

    /**
     * 在url之后追加query字段内容，避免跳转单独的query参数带来的url重复定位问题
     *
     * @param url   原始的url
     * @param query 待追加的query字段内容
     * @return 追加query之后的url地址
     */
    public static String appendQuery(String url, String query) {
        try {
            URI uri = new URI(url);
            String oldQuery = uri.getQuery();
            if (oldQuery != null) {
                query = oldQuery + "&" + query;
            }

            // Rebuilding from parts keeps the scheme, authority, path and fragment; if parsing or
            // rebuilding throws, the original url is returned unchanged.
            uri = new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    query, uri.getFragment());
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void openUrl(String url) {
        openUrlWithTitle(url, null);
    }

    public static void openUrlWithTitle(String url, String title) {
        openUrlWithQuery(url, title, null);
    }

    public static void openUrlWithQuery(String url, String title, String query) {
        // Null or empty input returns at once, while a whitespace-only url trims to "" and then
        // matches no prefix below.
        if (url == null || url.length() == 0) {
            return;
        }
        url = url.trim();

        if (!TextUtils.isEmpty(query)) {
            url = appendQuery(url, query);
        }
        Uri uri = null;

        // GOTO 跳转逻辑
        if (url.startsWith("hlerge://") || url.startsWith("kidsapp://") || url.startsWith("app://")) {
            uri = Uri.parse(url);
        } else if (url.startsWith("http://www.app-site.example") || url.startsWith("https://www.app-site.example")) {
            uri = Uri.parse(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                uri = Uri.parse("hlerge://hula.com/home/commonwebView?url=" + URLEncoder.encode(url, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (uri != null) {
            try {
                // title is attached as the "title" string extra only when it is non-empty.
                if (TextUtils.isEmpty(title)) {
                    RouterHelper.getInstance().postcardFromUri(uri).navigation();
                } else {
                    RouterHelper.getInstance().postcardFromUri(uri).withString("title", title).navigation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
