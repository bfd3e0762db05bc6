/*
 * Shows a report page in a WebView and, when a download URL is given, offers a download from the
 * top bar's right text. The newInstance factories put the view URL, the download URL and an
 * optional file name into the arguments. onCreateView finds the views and then calls initData,
 * which reads those arguments, wires the download action, configures the WebView and loads the
 * page. Back presses, from the system or from the top bar icon, first go back in the WebView's
 * history and leave the fragment only when there is none.
 */
package com.synolor.youngplus.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.LollipopFixedWebView;
import com.synolor.youngplus.custom.SimpleTopBar;

public class PDFViewerFragment extends BaseFragment {

    private View view;
    private SimpleTopBar simpleTopBar;
    private LollipopFixedWebView webView;
    private ProgressBar progressBar;

    public PDFViewerFragment() {
        // Required empty public constructor
    }

    public static PDFViewerFragment newInstance(String url, String downurl) {
        PDFViewerFragment fragment = new PDFViewerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("download", downurl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory but fixes the saved file name; without it, initData derives
     * the name from the download URL.
     */
    public static PDFViewerFragment newInstance(String url, String downurl, String filename) {
        PDFViewerFragment fragment = new PDFViewerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("download", downurl);
        args.putString("filename", filename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            String url = args.getString("url","");
            String filename = args.getString("filename", "");
            final String downurl = args.getString("download", "");

            // With an empty download URL the right text gets no click listener, so tapping it does
            // nothing.
            if (!downurl.isEmpty()) {
                simpleTopBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _filename = filename;
                        // The name is the text after the last slash, e.g. "files/2/report.pdf"
                        // gives "report.pdf". String.split drops trailing empty parts, so
                        // "files/report/" gives "report".
                        if (filename.isEmpty()) {
                            String[] split = downurl.split("/");
                            _filename = split[split.length - 1];
                        }
                        downLoadFile(downurl, _filename);
                    }
                });
            }

            Log.i(TAG, "initData: url = " + url);
            // An empty URL leaves the WebView unconfigured and the progress bar showing.
            if (!url.isEmpty()) {
                webView.setWebViewClient(new MyWebViewClient());
                webView.setWebChromeClient(new MyChromeClient());

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                // 优先使用缓存
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // 不允许加载混合内容
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                webView.loadUrl(url);
            }
        }
    }

    /**
     * Progress values are only logged; the progress bar is not updated from them.
     */
    class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.e(TAG, "onProgressChanged: " + newProgress);

        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            webView.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false after stepping back in the WebView's history. Only when there is no history
     * does the base class decide.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            return super.onBackPressed();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: webview" );
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Both views must be found here before initData, which onCreateView calls next, configures and
     * loads them.
     */
    private void initView() {
        initTopBar();

        progressBar = view.findViewById(R.id.progressBar);
        webView = view.findViewById(R.id.webView);

    }

    private void initTopBar() {
        simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitle("報告預覽");
        simpleTopBar.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.yp_pink));
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from the icon switches the cache mode to LOAD_NO_CACHE, and it stays
                // so for every later load. The system back in onBackPressed keeps the current
                // mode.
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                } else {
                    back();
                }
            }
        });
        simpleTopBar.getRightTextView().setTextColor(Color.WHITE);

    }
}
