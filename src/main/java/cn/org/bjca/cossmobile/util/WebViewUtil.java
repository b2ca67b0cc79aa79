/*
 * Turns on JavaScript and file access in the given WebView's settings and leaves every other
 * setting as it was.
 */
package cn.org.bjca.cossmobile.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    /**
     * 开启JavaScript，以便页面调用signet；允许加载file:///android_asset下的页面
     */
    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
