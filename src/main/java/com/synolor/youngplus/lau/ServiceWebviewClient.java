/*
 * A WebViewClient that stops the WebView from following any link itself. Each link url is decoded
 * and its last path segment is checked: the "聯絡young" page goes to the contact screen through the
 * Context cast to Nav, and any other url, with hide=1 added, goes to the listener's onClick. Page
 * start and finish re-enable JavaScript and notify the listener if one was given. injectCSS reads
 * the webview.css asset, Base64-encodes it, and has the page decode it into a new style element in
 * the head.
 */
package com.synolor.youngplus.lau;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ServiceWebviewClient extends WebViewClient {
    private Context context;
    /**
     * Null when the one-argument constructor is used, so every callback use checks for null first.
     */
    private OnLoadFinished onLoadFinished;

    public ServiceWebviewClient(Context context) {
        this.context = context;
    }

    public ServiceWebviewClient(Context context, OnLoadFinished onLoadFinished) {
        this.context = context;
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = String.valueOf(request.getUrl());
            breakUrlLoading(view, url);
        }
        // Returning true tells the WebView not to load the url itself, so only breakUrlLoading
        // decides what a click does.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Older platforms call only this string overload, so both overloads share breakUrlLoading
        // and both return true.
        breakUrlLoading(view, url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // JavaScript is switched on again at every page start and finish, so it is set before any
        // page script runs.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
        if (onLoadFinished != null) onLoadFinished.onStart();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        if (onLoadFinished != null) onLoadFinished.onFinished();
    }

    /**
     * 按url最后一段判断：联络页面则跳转联络，否则回调onClick
     * @param view
     * @param url
     */
    private void breakUrlLoading(WebView view, String url) {
        try {
            // Percent-escapes are decoded so the last segment can be compared to the literal
            // Chinese title; if decoding throws, the url is kept as received.
            url = URLDecoder.decode(url,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String[] list = url.split("/");
        // The cast throws ClassCastException if the Context does not implement Nav; the null check
        // only covers a null context.
        Nav nav = (Nav) context;
        if (nav != null) {
            // String.split drops trailing empty strings, so both "a/b/page" and "a/b/page/" give
            // the title "page".
            String title = list[list.length - 1];
            if (title.equals("聯絡young")) {
                nav.toContact();
            } else if (onLoadFinished != null) {
                // "hide=1" starts the query, or joins one the url already has.
                onLoadFinished.onClick(url + (url.contains("?") ? "&" : "?") + "hide=1");
            }
            // Logged for both branches, including when no listener exists and nothing else
            // happens.
            Log.i("ORM", "breakUrlLoading: " + title);
        }
    }

    /**
     * 注入webview.css
     * @param view
     */
    private void injectCSS(WebView view) {
        try {
            InputStream inputStream = context.getAssets().open("webview.css");
            // The buffer is sized from available() and filled by a single read call, so the whole
            // asset is taken in one read.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps the Base64 text on one line so it fits inside the single-quoted
            // JavaScript string, where window.atob turns it back into CSS.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面加载状态与链接点击回调接口
     */
    public interface OnLoadFinished {
        void onStart();
        void onFinished();
        /**
         * Receives the decoded link url with the hide=1 parameter already appended.
         */
        void onClick(String url);
    }
}
