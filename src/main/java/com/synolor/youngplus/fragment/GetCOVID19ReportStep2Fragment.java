/*
 * Fetches the list of report sources for one person from the server and shows each as a tappable
 * row; tapping a row hands that entry to the host activity. onCreateView binds the views, and
 * onViewCreated shows the loading state and calls initData 200 ms later. The retry button and
 * pull-to-refresh both call initData again, so every load takes the same path. The lookup keys
 * come from the arguments set by newInstance, and when both are empty the logged-in user's id is
 * sent instead.
 */
package com.synolor.youngplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.ReportApiBean;
import com.synolor.youngplus.custom.CustomSettingStyle2;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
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

public class GetCOVID19ReportStep2Fragment extends BaseFragment {
    private View view;
    private StateView stateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout ifNull;
    /**
     * Posts the delayed first load in onViewCreated; it is built when the fragment is constructed,
     * so it binds to that thread's Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * When true, initData sends fixed test values instead of the arguments or the user id.
     */
    private boolean debug = false;

    /**
     * Start empty and are overwritten from the arguments on every initData call; both staying
     * empty is what selects the uid lookup.
     */
    private String phone = "";
    private String id_card = "";
    private String uid = "";

    /**
     * The keys must match the ones initData reads. Passing null for either value also reads back
     * as "", because Bundle.getString with a default returns the default for a null mapping.
     */
    public static GetCOVID19ReportStep2Fragment newInstance(String phone, String id_card) {
        GetCOVID19ReportStep2Fragment fragment = new GetCOVID19ReportStep2Fragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("id_card", id_card);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initTopBar and initSwipe use the views it stores in
        // fields.
        view = inflater.inflate(R.layout.fragment_inbody, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback receives the inflated retry layout and wires its button to show loading and
        // rerun initData.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View view) {
                view.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        // The first request starts 200 ms after the view exists, while the loading state is
        // already showing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    private void initSwipe() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initData();
                }
            });
        }
    }


    /**
     * Reads the arguments again, builds the request parameters, and on a good reply rebuilds the
     * list and its adapter, so each refresh or retry replaces the rows.
     */
    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone", "");
            id_card = args.getString("id_card", "");

        }
        // A new layout manager is set on every load, replacing the one set by the previous call.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        Map<String, String> params = new HashMap<>();
        if (debug) {
            params.put("id_card", "1234");
            params.put("userphone", "1008610123");
        } else {
            // Without phone and ID card the reports are looked up by the logged-in user
            if (id_card.isEmpty() && phone.isEmpty()) {
                params.put("uid", new User(mActivity).getUserId());
            } else {
                // Either value being non-empty sends both, so a phone with an empty ID card still
                // posts id_card as "".
                params.put("id_card", id_card);
                params.put("userphone", phone);
            }
        }
        new JSONResponse(mActivity, API.API_GET_REPORT_API_LIST, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject object, boolean err) {
                // Content is shown and the refresh spinner stopped for every reply, and on failure
                // the retry layout then replaces the content.
                stateView.showContent();
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                Log.e(TAG, "onComplete: " + object.toString());
                if (err) {
                    stateView.showRetry();
                } else {
                    try {
                        // An rc of 0 means success; any other rc shows the server's msg and leaves
                        // through showErrAndBack.
                        if (object.getInt("rc") == 0) {
                            JSONArray jsonArray = object.getJSONArray("list");
                            List<ReportApiBean> list = new ArrayList<>();
                            if (jsonArray.length() > 0) {
                                ifNull.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject apiObject = jsonArray.getJSONObject(i);
                                    // Each entry needs title, api and a params array of key/value
                                    // objects, and a missing field throws a JSONException that
                                    // ends the whole parse.
                                    JSONArray paramsArray = apiObject.getJSONArray("params");
                                    List<ReportApiBean.ParamsDTO> params = new ArrayList<>();
                                    for (int j = 0; j < paramsArray.length(); j++) {
                                        params.add(new ReportApiBean.ParamsDTO(paramsArray.getJSONObject(j).getString("key"), paramsArray.getJSONObject(j).getString("value")));
                                    }
                                    list.add(new ReportApiBean(apiObject.getString("title"), apiObject.getString("api"), params));
                                }
                                // Each row shows only the entry's title; the api and params travel
                                // with the bean to the next screen.
                                CommonAdapter<ReportApiBean> adapter = new CommonAdapter<ReportApiBean>(mActivity, list, R.layout.item_report_api) {
                                    @Override
                                    protected void convert(Context context, CommonHolder holder, ReportApiBean bean, int position) {
                                        ((CustomSettingStyle2) holder.itemView.findViewById(R.id.report_api)).setTitle(bean.getTitle());
                                    }
                                };
                                recyclerView.setAdapter(adapter);
                                adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // The list captured here is the one this reply built, so
                                        // the position matches the adapter's data. The null check
                                        // covers mActivity being null, but the cast requires the
                                        // host to implement Nav.
                                        Nav nav = (Nav) mActivity;
                                        if (nav != null) {
                                            nav.toReportsList(list.get(position));
                                        }
                                    }
                                });
                            } else {
                                ifNull.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showErrAndBack(object.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);

    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitle("檢測報告");
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

}
