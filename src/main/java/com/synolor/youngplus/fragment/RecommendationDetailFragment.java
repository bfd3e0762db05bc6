/*
 * Shows one recommendation's title, date, main text and supplement, either straight from a bean
 * passed in the arguments or, when only an id was passed, from a request to the recommendation
 * API. The two factory methods each put a single key, "bean" or "id", into the arguments.
 * onCreateView binds the views in initView before initData reads those arguments, so the text
 * views exist when either path fills them. On the fetched path the StateView shows loading while
 * the request runs, content on success and retry on any failure.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.RecommendationBean;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationDetailFragment extends BaseFragment {

    private View view;
    private TextView notiTitle, notiTime, notiContent, notiContent2;
    private StateView stateView;

    /**
     * Builds a fragment that shows the given bean directly with no network request; the bean
     * travels as a Parcelable under "bean", which initData checks first.
     */
    public static RecommendationDetailFragment newInstance(RecommendationBean bean) {
        RecommendationDetailFragment fragment = new RecommendationDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment holding only the id under "id", so initData has to fetch the content from
     * the API.
     */
    public static RecommendationDetailFragment newInstance(String id) {
        RecommendationDetailFragment fragment = new RecommendationDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be stored before initView and initData run, because both look up their
        // child views through this field.
        view = inflater.inflate(R.layout.fragment_recommendation_detail, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        initTopBar();                                       //頂部

        notiTitle = view.findViewById(R.id.notification_title);
        notiTime = view.findViewById(R.id.notification_time);
        notiContent = view.findViewById(R.id.notification_content);
        notiContent2 = view.findViewById(R.id.notification_content2);
        stateView = view.findViewById(R.id.stateView);
    }

    private void initTopBar() {
        final SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        // The top bar's left icon acts as the back button and calls the inherited back().
        final ImageView leftIcon = simpleTopBar.getLeftIconView();

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void initData() {
        // With no arguments at all, none of the text views is filled and no request is made.
        Bundle bundle = getArguments();
        if (bundle != null) {
            RecommendationBean recommendationBean = bundle.getParcelable("bean");
            String id = bundle.getString("id");
            // A bean takes precedence, so an id is used only when no bean was stored.
            if (recommendationBean != null) {
                notiTitle.setText(recommendationBean.getTitle());
                notiTime.setText(recommendationBean.getDate());
                notiContent.setText(recommendationBean.getRecommendation());
                notiContent2.setText(recommendationBean.getSupplement());
            } else {
                //只有id時從API讀取內容
                if (id != null) {
                    // The request carries only the id, so the response's "data" object is expected
                    // to describe that one recommendation.
                    Map<String, String> myParam = new HashMap<>();
                    myParam.put("id", id);
                    // Loading is shown before the request is sent so that it covers the whole
                    // wait.
                    stateView.showLoading();
                    new JSONResponse(mActivity, API.API_RECOMMENDATION, myParam, new JSONResponse.JSONResponseComplete() {
                        @Override
                        public void onComplete(JSONObject json, boolean ifException) {
                            Log.i(TAG, "onComplete: json = " + json);
                            // ifException marks a failed request; the retry layout replaces the
                            // loading state and the network error is reported.
                            if (ifException) {
                                stateView.showRetry();
                                showNetErr();
                            } else {
                                try {
                                    // An "rc" of 0 marks success; any other value goes to the
                                    // error branch below.
                                    int rc = json.getInt("rc");
                                    if (rc == 0) {
                                        // Content is shown before the fields are parsed, so a
                                        // missing key in the catch below switches the view back to
                                        // retry.
                                        stateView.showContent();
                                        // Each of these keys is required. A missing one throws
                                        // into the catch below, which shows the error as for a
                                        // nonzero rc.
                                        JSONObject data = json.getJSONObject("data");
                                        String dataTitle = data.getString("title");
                                        String dataDate = data.getString("date");
                                        String dataRecommendation = data.getString("recommendation");
                                        String dataSupplement = data.getString("supplement");

                                        notiTitle.setText(dataTitle);
                                        notiTime.setText(dataDate);
                                        notiContent.setText(dataRecommendation);
                                        notiContent2.setText(dataSupplement);
                                    } else {
                                        showNetErr();
                                        stateView.showRetry();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showNetErr();
                                    stateView.showRetry();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

}
