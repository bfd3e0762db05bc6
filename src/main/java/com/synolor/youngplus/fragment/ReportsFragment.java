/*
 * Loads and lists reports from an API whose endpoint, title and parameters come from a serialized
 * ReportApiBean argument. onCreateView binds the views, top bar and swipe listener. onViewCreated
 * sets up the retry screen and, after a short delay, makes the first request through initData. The
 * same initData serves first load, retry and pull-to-refresh. Its callback switches the StateView,
 * then fills the RecyclerView or shows the empty placeholder. Tapping a row passes that row's
 * viewer, path and a built file name to the activity's PDF viewer.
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
import com.synolor.youngplus.bean.DrugReportBean;
import com.synolor.youngplus.bean.ReportApiBean;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsFragment extends BaseFragment {
    private View view;
    private StateView stateView;
    private Handler mHandler = new Handler();
    private SimpleTopBar simpleTopBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout ifNull;

    /**
     * Filled from the arguments on each initData call; without arguments it stays null and no
     * request is made.
     */
    private ReportApiBean bean;

    private boolean debug = false;
    private String phone = "";
    private String id_card = "";
    private String uid = "";

    public static ReportsFragment newInstance(ReportApiBean bean) {
        ReportsFragment fragment = new ReportsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inbody, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback receives the inflated retry layout and wires its button to show loading
        // again and repeat the request.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View view) {
                view.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        // Loading is shown at once, while the request itself waits 200 ms on the handler.
        stateView.showLoading();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    /**
     * Pull-to-refresh calls the same initData as first load and retry, so it also re-reads the
     * arguments and rebuilds the adapter.
     */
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

    private void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            bean = (ReportApiBean) bundle.getSerializable("bean");
        }
        // A new layout manager is set on every call, including refreshes and retries.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // With no bean no request is sent, so the state view stays on loading and any refresh
        // spinner keeps turning.
        if (bean != null) {
            simpleTopBar.setTitle(bean.getTitle());

            Map<String, String> params = new HashMap<>();
            List<ReportApiBean.ParamsDTO> paramsDTOList = bean.getParams();
            // The bean's key/value list becomes the request parameters. A repeated key keeps the
            // value of its last entry, e.g. [(a,1),(a,2)] sends a=2.
            for (int i = 0; i < paramsDTOList.size(); i++) {
                params.put(paramsDTOList.get(i).getKey(), paramsDTOList.get(i).getValue());
            }
            new JSONResponse(mActivity, bean.getApi(), params, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean error) {
                    // Content is shown and the refresh spinner is stopped before the result is
                    // checked, so both end whatever the outcome. An error then switches the view
                    // to retry.
                    stateView.showContent();
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    Log.e(TAG, "onComplete: " + json.toString());
                    if (error) {
                        stateView.showRetry();
                    } else {
                        try {
                            int rc = json.getInt("rc");
                            // rc 0 means success; any other value shows the reply's msg and leaves
                            // the screen via showErrAndBack.
                            if (rc == 0) {
                                JSONArray jsonArray = json.getJSONArray("list");
                                List<DrugReportBean> list = new ArrayList<>();
                                // An empty list shows the placeholder and clears the list.
                                if (jsonArray.length() > 0) {
                                    ifNull.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each item needs all six string keys. One missing key
                                        // throws, the whole list is dropped and the retry view
                                        // shows.
                                        list.add(new DrugReportBean(jsonArray.getJSONObject(i).getString("id_card"), jsonArray.getJSONObject(i).getString("real_report_date"), jsonArray.getJSONObject(i).getString("title"), jsonArray.getJSONObject(i).getString("url"), jsonArray.getJSONObject(i).getString("thumb"), jsonArray.getJSONObject(i).getString("viewer")));
                                    }
                                    // A new adapter is built on each successful load, replacing
                                    // the old one, and it binds only the thumbnail, name and date
                                    // of each row.
                                    CommonAdapter<DrugReportBean> drugReportBeanCommonAdapter = new CommonAdapter<DrugReportBean>(mActivity, list, R.layout.item_drug_report) {
                                        @Override
                                        protected void convert(Context context, CommonHolder holder, DrugReportBean drugReportBean, int position) {
                                            holder.setImageURL(R.id.report_icon, drugReportBean.getThumb()).setText(R.id.report_title, drugReportBean.getName()).setText(R.id.report_date, drugReportBean.getDate());
                                        }
                                    };
                                    recyclerView.setAdapter(drugReportBeanCommonAdapter);
                                    drugReportBeanCommonAdapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            // The position indexes the same list the adapter was
                                            // built from, so the tapped row and its bean match.
                                            // The file name is name and date joined by a space
                                            // plus ".pdf", e.g. name "A" and date "B" give "A
                                            // B.pdf".
                                            Nav nav = (Nav) mActivity;
                                            if (nav != null) {
                                                nav.toPDFViewer(list.get(position).getViewer(), list.get(position).getPath(), list.get(position).getName() + " " + list.get(position).getDate() + ".pdf");
                                            }
                                        }
                                    });
                                } else {
                                    ifNull.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(null);
                                }
                            } else {
                                // If the reply has no msg key, the JSONException below shows the
                                // retry view instead.
                                showErrAndBack(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any parse failure, including a missing rc, list or item key, ends on
                            // the retry view, from which the user can reload.
                            stateView.showRetry();
                        }
                    }
                }
            });
        }
    }

    /**
     * Must run before onViewCreated triggers initData, whose callback uses every view bound here.
     */
    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
    }

    private void initTopBar() {
        // Kept in a field because initData sets the bean's title on it.
        simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

}
