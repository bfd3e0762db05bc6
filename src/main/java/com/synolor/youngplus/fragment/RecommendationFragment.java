/*
 * Lists the logged-in user's recommendations in a paged RecyclerView with pull-to-refresh and
 * load-more, and opens the detail screen when a row is tapped. onCreateView binds the views and
 * listeners; onViewCreated then shows the loading state and, after 200 ms, initData sets the
 * layout manager and requests the current page. loadData handles every fetch: the fields page and
 * limit form the request, a fresh load (loadmore false) replaces the adapter and beanList, and a
 * later page is appended to the current adapter. Pull-to-refresh resets page to 1, and each
 * load-more scroll steps it up by one before asking.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.RecommendationAdapter;
import com.synolor.youngplus.bean.RecommendationBean;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationFragment extends BaseFragment {

    private View view;
    private StateView stateView;
    private RecyclerView recyclerView;
    private RecommendationAdapter adapter;
    private LinearLayout ifNull;
    private Handler mHandler = new Handler();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number sent with each request; reset to 1 on refresh, raised by the load-more
     * listener and lowered again when that page fails.
     */
    private int page = 1;
    /**
     * Page size sent with each request; a page that returns exactly this many rows is taken to
     * mean another page may follow.
     */
    private int limit = 10;
    private User user;
    /**
     * Rows of the last fresh load; item clicks look up the tapped row here by position.
     */
    private List<RecommendationBean> beanList = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retry button reruns initData, which sets a new layout manager and loads again with
        // whatever page currently holds.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View retryView) {
                retryView.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //再次顯示Loading，如果Loading時間過短，可能會看不到Loading狀態
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });

        //顯示stateView，順便停0.2秒
        stateView.showLoading();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound first because initTopBar and initSwipe read the fields that initView
        // sets.
        view = inflater.inflate(R.layout.fragment_recommendation, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    //下拉更新
    private void initSwipe() {
        if (swipeRefreshLayout != null) {
            // A refresh goes through the fresh-load path, so the adapter and beanList are rebuilt
            // from page 1 rather than appended to.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //page清空
                    page = 1;
                    //loadData
                    loadData(false);
                }
            });
        }
    }

    private void initData() {
        // A new layout manager is set on every initData call, including each retry.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        loadData(false);
    }

    private void initTopBar() {
        final SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        final ImageView leftIcon = simpleTopBar.getLeftIconView();

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void loadData(final boolean loadmore) {
        // User is created again on each load, so the login state and user id are read afresh for
        // every page.
        user = new User(mActivity);
        if (user.isUserLoggedIn()) {
            Map<String, String> myParam = new HashMap<>();
            myParam.put("uid", user.getUserId());
            // The numbers are sent as decimal strings, e.g. limit 10 becomes "10".
            myParam.put("al", limit + "");    //每頁幾筆
            myParam.put("ap", page + "");     //第幾頁
            new JSONResponse(mActivity, API.API_RECOMMENDATION, myParam, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean ifException) {
                    Log.i(TAG, "onComplete: json = " + json);
                    // The refresh spinner is stopped on every response, whether it succeeded or
                    // failed.
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    // Content is shown for every outcome; failures are reported through showNetErr
                    // instead of the retry layout.
                    stateView.showContent();
                    if (ifException) {
                        // A failed later page is asked for again on the next scroll to the end.
                        if (loadmore) {
                            page--;
                        }
                        showNetErr();
                    } else {
                        try {
                            int rc = json.getInt("rc");
                            if (rc == 0) {
                                JSONArray dataArray = json.getJSONArray("data");
                                final List<RecommendationBean> list = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    // The id is read with get().toString(), so a numeric id such
                                    // as 42 becomes "42"; any missing key becomes an empty string,
                                    // so a partly filled row still appears.
                                    String id = object.has("id") ? object.get("id").toString() : "";
                                    String title = object.has("title") ? object.getString("title") : "";
                                    String recommendation = object.has("recommendation") ? object.getString("recommendation") : "";
                                    String supplement = object.has("supplement") ? object.getString("supplement") : "";
                                    String date = object.has("date") ? object.getString("date") : "";
                                    RecommendationBean recommendationBean = new RecommendationBean(id, title, recommendation, supplement, date);
                                    list.add(recommendationBean);
                                }
                                if (loadmore) {
                                    //讀更多
                                    adapter.addAll(list);
                                } else {
                                    //更新
                                    beanList = new ArrayList<>();
                                    beanList.addAll(list);
                                    // The empty-state view is shown only when the fresh load
                                    // returned no rows.
                                    if (beanList.size() > 0) {
                                        ifNull.setVisibility(View.GONE);
                                    } else {
                                        ifNull.setVisibility(View.VISIBLE);
                                    }
                                    // A fresh load always gets a new adapter, which drops rows
                                    // that earlier load-more pages appended to the old one.
                                    adapter = new RecommendationAdapter(mActivity, beanList, R.layout.item_recommendation, recyclerView);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            // The cast requires the hosting activity to implement
                                            // Nav and throws otherwise; the null check only covers
                                            // a null mActivity.
                                            Nav nav = (Nav) mActivity;
                                            if (nav != null) {
                                                RecommendationBean recommendationBean = beanList.get(position);
                                                nav.toRecommendationDetail(recommendationBean);
                                            }
                                        }
                                    });
                                }
                                // The load-more listener is set again after every successful page,
                                // so it always tests the size of the page just received.
                                adapter.loadMore(new CommonAdapter.setOnLoadMoreListener() {
                                    @Override
                                    public void loadMore() {
                                        // With limit 10, a page of 10 rows moves page from 1 to 2
                                        // and requests it; a page of 7 rows stops further
                                        // requests. A last page of exactly 10 rows leads to one
                                        // more request, which comes back shorter.
                                        if (list.size() == limit) {
                                            page++;
                                            loadData(true);
                                        }
                                    }
                                });
                            } else if (loadmore) {
                                // A refused later page keeps the rows shown, and is asked for
                                // again on the next scroll to the end.
                                page--;
                            } else {
                                // This list is always empty, so a nonzero rc on a fresh load
                                // shows the empty view and an empty adapter.
                                final List<RecommendationBean> list = new ArrayList<>();
                                if (list.size() > 0) {
                                    ifNull.setVisibility(View.GONE);
                                } else {
                                    ifNull.setVisibility(View.VISIBLE);
                                }
                                // This adapter is given no item-click or load-more listener, so
                                // its rows cannot be opened and scrolling asks for no further
                                // pages.
                                adapter = new RecommendationAdapter(mActivity, list, R.layout.item_recommendation);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; the rows already shown stay, and page
                            // is not stepped back.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Colors the pull-to-refresh spinner with the app's pink.
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
    }

}
