/*
 * Creates a WebView whose context is replaced on API 21 and 22 only. Every constructor passes its
 * context through getFixedContext before calling the matching WebView constructor, and on other
 * versions the caller's context is used unchanged.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 在 Android 5.x（API 21-22）上使用新的 Configuration Context 创建 WebView。
 */
public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView (Context context) {
        super (getFixedContext (context));
    }
    public LollipopFixedWebView (Context context, AttributeSet attrs) {
        super (getFixedContext (context), attrs);
    }
    public LollipopFixedWebView (Context context, AttributeSet attrs, int defStyle) {
        super (getFixedContext (context), attrs, defStyle);
    }
    public LollipopFixedWebView (Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(getFixedContext (context), attrs, defStyle, defStyleRes);
    }
    public LollipopFixedWebView (Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(getFixedContext (context), attrs, defStyle, privateBrowsing);
    }

    public static Context getFixedContext (Context context) {
        // LOLLIPOP is 21 and M is 23, so the range covers exactly API 21 and 22.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // createConfigurationContext returns a new context built from the given Configuration,
            // here a freshly constructed one, rather than the original context itself.
            return context.createConfigurationContext(new Configuration());
        }
        else {
            return context;
        }
    }

}
