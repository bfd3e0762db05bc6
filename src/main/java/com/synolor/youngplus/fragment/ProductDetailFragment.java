/*
 * Shows a product or service page in a WebView with a floating share button, in one of two modes
 * chosen from the arguments. With a positive id, loadData fetches the page's details from
 * API.API_GET_SERVICE_DETAIL and loads the page address it returns. With a title and a URL,
 * initData loads that URL directly. In both modes a ServiceWebviewClient drives the state view
 * from load start and finish and turns tapped links into loads in the same WebView, updating
 * shareTitle and shareLink, which the share button hands to shareLink. onCreateView finds the
 * views and builds the button, and onViewCreated starts initData 200 ms later under a loading
 * state.
 */
package com.synolor.youngplus.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.LauUtil;
import com.synolor.youngplus.lau.ServiceWebviewClient;
import com.synolor.youngplus.network.JSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends BaseFragment {
    private View view;
    private SimpleTopBar simpleTopBar;
    private StateView stateView;
    private RelativeLayout parentLayout;
    private WebView service_detail;
    /**
     * Page URL for the title-and-URL mode; it stays "" in the id mode.
     */
    private String link = "";
    /**
     * Set to -3 when the details request answers with that rc.
     */
    private int flag = 0;
    private Handler mHandler = new Handler();
    private FloatingActionButton shareBtn;
    /**
     * shareTitle and shareLink are what the share button sends. Both are replaced when a page is
     * set up and whenever a link is tapped.
     */
    private String shareTitle = "";
    private String shareLink = "";

    public ProductDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Id mode: initData fetches details for this id, and uses it only when it is greater than
     * zero.
     */
    public static ProductDetailFragment newInstance(int id) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Direct mode: the title must be non-empty, or initData loads nothing.
     */
    public static ProductDetailFragment newInstance(String title, String url) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        initView();
        initTopBar();

        return view;
    }

    private void initTopBar() {
        simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Retry reruns initData, which builds a new WebView client and replaces the share button
        // listener.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View error) {
                error.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);

    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        parentLayout = view.findViewById(R.id.parentLayout);
        service_detail = view.findViewById(R.id.webView);

        // The share button is built in code as a 60 dp square pinned to the parent's bottom right.
        // Its margins are raw pixels, not dp, so their size on screen varies with density. Until
        // initData or loadData sets a listener, tapping it does nothing.
        shareBtn = new FloatingActionButton(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LauUtil.dip2px(mActivity, 60), LauUtil.dip2px(mActivity, 60));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(20,20,20,40);
        shareBtn.setLayoutParams(lp);
        shareBtn.setImageResource(R.drawable.icon_share_white);
        shareBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF6A61")));
        shareBtn.setScaleType(ImageView.ScaleType.CENTER);
        parentLayout.addView(shareBtn);
        // bringToFront moves the button to the end of the parent's child list, so it is drawn over
        // its siblings.
        shareBtn.bringToFront();
    }

    private void initData() {
        Bundle args = getArguments();

        if (args != null) {
            // getInt gives 0 when no id was stored, so a title-and-URL instance falls to the
            // second branch. An id of zero with an empty title loads nothing and leaves the
            // loading state showing.
            int product_id = args.getInt("id");
            String producttitle = args.getString("title", "");
            if (product_id > 0) {
                // E.g. id 42 gives the query "id=42&ver=2".
                String params = "id="+args.getInt("id")+"&ver=2";
                loadData(params);
            } else if (!producttitle.equals("")) {
                link = args.getString("url");
                simpleTopBar.setTitle(args.getString("title"));
                service_detail.loadUrl(link);
                WebSettings settings = service_detail.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setSupportZoom(false);
                settings.setDomStorageEnabled(true);
                service_detail.setWebViewClient(new ServiceWebviewClient(mActivity, new ServiceWebviewClient.OnLoadFinished() {
                    @Override
                    public void onFinished() {
                        stateView.showContent();
                    }

                    @Override
                    public void onStart() {
                        stateView.showLoading();
                    }

                    // A tapped link opens in this same WebView. The title is cleared, and the
                    // share target becomes that URL with the text "?hide=1" or "&hide=1" removed,
                    // e.g. ".../page?hide=1" becomes ".../page".
                    @Override
                    public void onClick(String url) {
                        simpleTopBar.setTitle("");
                        service_detail.loadUrl(url);
                        shareTitle = "";
                        shareLink = url.replace("?hide=1","").replace("&hide=1","");
                    }
                }));

                // In this mode the share text carries no title, only the page URL.
                shareTitle = "";
                shareLink = link;
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLink(shareTitle, shareLink);
                    }
                });

            }
        }
    }

    /**
     * Handles the details reply. An empty reply shows retry, and rc -3 sets flag and leaves
     * through back(). Any other rc loads data.guid, sets the title from data.post_title, and sets
     * up the WebView client and the share button.
     */
    private void loadData(String params) {
        new JSONResponse(mActivity, API.API_GET_SERVICE_DETAIL, params, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                if (json.length() > 0) {
                    Log.i(TAG, "onComplete: json = " + json);
                    try {
                        int rc = json.getInt("rc");
                        if (rc == -3) {
                            flag = -3;
                            back();
                            service_detail.loadUrl(link);
                        } else {
                            // getString throws when "data", "post_title" or "guid" is missing. The
                            // catch below then shows the retry view.
                            String posttitle = json.getJSONObject("data").getString("post_title");
                            if (posttitle != null) {
                                simpleTopBar.setTitle(posttitle);
                            }
                            service_detail.loadUrl(json.getJSONObject("data").getString("guid"));
                            WebSettings settings = service_detail.getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setLoadsImagesAutomatically(true);
                            settings.setSupportZoom(false);
                            settings.setDomStorageEnabled(true);
                            service_detail.setWebViewClient(new ServiceWebviewClient(mActivity, new ServiceWebviewClient.OnLoadFinished() {
                                @Override
                                public void onFinished() {
                                    stateView.showContent();
                                }

                                @Override
                                public void onStart() {
                                    stateView.showLoading();
                                }

                                @Override
                                public void onClick(String url) {
                                    simpleTopBar.setTitle("");
                                    service_detail.loadUrl(url);
                                    shareTitle = "";
                                    shareLink = url.replace("?hide=1","").replace("&hide=1","");
                                }
                            }));

                            // shareTitle is the post title, and shareLink is the fixed site
                            // address followed by data.post_name, so post_name "checkup" gives
                            // that address ending in "checkup". A missing post_name throws here
                            // and shows retry, after the page has already started loading.
                            shareTitle = json.getJSONObject("data").getString("post_title");
                            shareLink = "http://www.clinic.example/" + json.getJSONObject("data").getString("post_name");
                            shareBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    shareLink(shareTitle, shareLink);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stateView.showRetry();
                    }
                } else {
                    stateView.showRetry();
                }
            }
        });
    }

    /**
     * Opens the system share chooser with the plain text "Young + " + title + " - " + url. For
     * example, an empty title and URL u give "Young +  - u", with two spaces.
     */
    public void shareLink(String title, String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Young + " + title + " - " + url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "分享連結"));
    }
}
