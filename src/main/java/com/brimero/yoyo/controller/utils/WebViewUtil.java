package com.brimero.yoyo.controller.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    /** Settings for showing web pages: JavaScript and DOM storage on, pages fitted to the width, pinch zoom without the zoom buttons. */
    public static void initSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Shows an HTML fragment from the server (a notice's body) with images scaled down to the
     * view's width. Null shows an empty page.
     */
    public static void setWebView(WebView webView, String html) {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        String page = "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}body{word-wrap:break-word;}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }
}
