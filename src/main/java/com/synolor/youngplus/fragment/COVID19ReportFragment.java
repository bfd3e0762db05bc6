/*
 * Loads a user's report list from the report API and shows it in a pull-to-refresh list, and a
 * tapped row opens the report's PDF through the host activity. Phone and ID card come from the
 * arguments set by newInstance, and when both are empty the id from User is sent instead.
 * onCreateView binds the views and the swipe listener. onViewCreated then sets up the retry
 * layout, shows loading and starts the first load 200 ms later. initData runs again on each retry
 * tap and pull-down refresh, and each run builds a fresh adapter from the reply.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.DrugReportBean;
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

public class COVID19ReportFragment extends BaseFragment {

    /**
     * When true, initData sends fixed test values in place of the arguments or user id.
     */
    private boolean debug = false;

    private View view;
    private StateView stateView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ifNull;

    /**
     * Reloaded from the arguments on each initData call. An empty string means the value was not
     * given.
     */
    private String phone = "", id_card = "", uid = "";
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. It is used only to delay the first load.
     */
    private Handler mHandler = new Handler();

    /**
     * The values go into the arguments Bundle, not into fields, and initData reads them back from
     * there. Passing both as empty strings makes the request use the stored user id.
     */
    public static COVID19ReportFragment newInstance(String phone, String id_card) {
        COVID19ReportFragment fragment = new COVID19ReportFragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("id_card", id_card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment_inbody layout, so every id looked up in initView and initTopBar
        // must exist in that layout.
        view = inflater.inflate(R.layout.fragment_inbody, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retry layout's callback attaches a click handler to its base_retry button, which
        // shows loading again and repeats the request.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View v) {
                v.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });

        stateView.showLoading();
        // The first request is posted to run 200 ms after the loading state is shown, not run
        // synchronously here.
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
     * Re-reads the arguments, resets the layout manager and sends one request. In debug mode it
     * sends fixed values. When both phone and id_card are empty it sends only uid. Otherwise it
     * sends id_card and userphone even if one is empty: phone "12345678" with no id_card sends
     * id_card="" and userphone="12345678".
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone", "");
            id_card = bundle.getString("id_card", "");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        Map<String, String> map = new HashMap<>();
        if (debug) {
            map.put("id_card", "1234");
            map.put("userphone", "1008610123");
        } else if (id_card.isEmpty() && phone.isEmpty()) {
            map.put("uid", new User(mActivity).getUserId());
        } else {
            map.put("id_card", id_card);
            map.put("userphone", phone);
        }

        new JSONResponse(mActivity, API.API_COVID_19_REPORT, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                // Both the loading view and the refresh spinner are stopped before the result is
                // examined, so they stop on every outcome.
                stateView.showContent();
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                Log.e(TAG, "onComplete: " + json.toString());
                if (error) {
                    stateView.showRetry();
                } else {
                    try {
                        // A non-zero rc shows the server's msg and leaves the screen through
                        // showErrAndBack.
                        if (json.getInt("rc") == 0) {
                            JSONArray jsonArray = json.getJSONArray("list");

                            List<DrugReportBean> list = new ArrayList<>();
                            // An empty list shows the if_null placeholder and clears the list.
                            if (jsonArray.length() > 0) {
                                ifNull.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every field is read with getString, so one missing key
                                    // throws and abandons the whole list; the retry view then
                                    // shows.
                                    list.add(new DrugReportBean(jsonArray.getJSONObject(i).getString("id_card"),
                                            jsonArray.getJSONObject(i).getString("real_report_date"),
                                            jsonArray.getJSONObject(i).getString("title"),
                                            jsonArray.getJSONObject(i).getString("url"),
                                            jsonArray.getJSONObject(i).getString("thumb"),
                                            jsonArray.getJSONObject(i).getString("viewer")));
                                }

                                // Each row binds the thumbnail, title and date of the bean at its
                                // position. The click listener reads the same list, so positions
                                // line up.
                                CommonAdapter<DrugReportBean> adapter = new CommonAdapter<DrugReportBean>(mActivity, list, R.layout.item_drug_report) {
                                    @Override
                                    protected void convert(Context context, CommonHolder commonHolder, DrugReportBean drugReportBean, int position) {
                                        commonHolder.setImageURL(R.id.report_icon, drugReportBean.getThumb())
                                                .setText(R.id.report_title, drugReportBean.getName())
                                                .setText(R.id.report_date, drugReportBean.getDate());
                                    }
                                };

                                recyclerView.setAdapter(adapter);

                                adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Opens the PDF through the host's Nav interface, passing
                                        // viewer and path. The file name is the title, a space,
                                        // the date and ".pdf", so title "A" with date "B" gives "A
                                        // B.pdf".
                                        Nav nav = (Nav) mActivity;
                                        if (nav != null) {
                                            nav.toPDFViewer(list.get(position).getViewer(),
                                                    list.get(position).getPath(), list.get(position).getName() + " " + list.get(position).getDate() + ".pdf");
                                        }
                                    }
                                });
                            } else {
                                ifNull.setVisibility(View.VISIBLE);
                                // Removing the adapter clears any rows left over from an earlier
                                // load.
                                recyclerView.setAdapter(null);
                            }
                        } else {
                            showErrAndBack(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing rc, list or row field lands here and shows the retry view.
                        stateView.showRetry();
                    }
                }
            }
        });

    }

    /**
     * Binds the views and tints the refresh spinner. It must run before initSwipe and before any
     * initData call, since both use these fields.
     */
    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
    }

    /**
     * Titles the top bar and makes its left icon leave the screen through back().
     */
    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitle("檢測報告");
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
