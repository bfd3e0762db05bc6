/*
 * Shows a scrollable list of test reports for one phone number and opens a tapped report in a PDF
 * viewer. The phone number goes into the fragment's arguments in newInstance. onCreateView
 * inflates the layout and wires views, the swipe gesture and the top bar. onViewCreated sets up
 * retry and starts the first load. initData sends the request and, in its callback, either fills
 * the list, shows the empty placeholder or shows the retry view. initView must run before
 * initSwipe and initTopBar, because they use the views it assigns to fields.
 */
package com.synolor.youngplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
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

public class TestReportFragment extends BaseFragment {

    private View view;
    private StateView stateView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created during field initialisation with no looper argument, so posted runnables run on the
     * thread that builds the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * When true, initData sends a fixed phone number instead of the one from the arguments.
     */
    private boolean debug = false;
    /**
     * Reloaded from the arguments on every initData call, and stays empty if there are no
     * arguments.
     */
    private String phone = "";
    private LinearLayout ifNull;

    /**
     * Stores the phone under the "phone" key, which initData reads back.
     */
    public static TestReportFragment newInstance(String phone) {
        TestReportFragment fragment = new TestReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views fetched in initView and initTopBar must exist in this layout.
        view = inflater.inflate(R.layout.fragment_inbody, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback receives the inflated retry view and makes its base_retry button show
        // loading and reload.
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

        // The loading state shows at once, and the request starts 200 ms later on mHandler.
        stateView.showLoading();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    /**
     * The gesture calls initData directly without the loading state, and the callback clears the
     * spinner.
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

    /**
     * Each call builds a fresh request and, on success, a fresh adapter and list, so repeated
     * refreshes replace the list rather than adding to it.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null)
            phone = bundle.getString("phone", "");

        // A new layout manager is set on every load, before any adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        Map<String, String> param = new HashMap<>();
        if (debug)
            param.put("phone", "8610000000000");
        else
            param.put("phone", phone);

        new JSONResponse(mActivity, API.API_TEST_REPORT, param, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject response, boolean hasError) {
                // Content is shown first, and the branches below may then switch to retry.
                stateView.showContent();

                // Stops the spinner only if a swipe started this load.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                if (hasError)
                    stateView.showRetry();
                else
                    try {
                        int rc = response.getInt("rc");
                        // A response with any rc other than 0 goes to showNetErr instead of the
                        // list.
                        if (rc == 0) {
                            JSONArray data = response.getJSONArray("data");
                            List<DrugReportBean> list = new ArrayList<>();

                            // With an empty array the placeholder is shown and the list cleared.
                            if (data.length() > 0) {
                                ifNull.setVisibility(View.GONE);
                                for (int i = 0; i < data.length(); i++) {
                                    // Each array element becomes one bean from six string fields
                                    // in this order. For example, a three-element array gives
                                    // three rows.
                                    list.add(new DrugReportBean(
                                            data.getJSONObject(i).getString("id"),
                                            data.getJSONObject(i).getString("date"),
                                            data.getJSONObject(i).getString("name"),
                                            data.getJSONObject(i).getString("path"),
                                            data.getJSONObject(i).getString("thumb"),
                                            data.getJSONObject(i).getString("viewer")
                                    ));
                                }

                                CommonAdapter<DrugReportBean> adapter = new CommonAdapter<DrugReportBean>(mActivity, list, R.layout.item_drug_report) {
                                    @Override
                                    protected void convert(Context ctx, CommonHolder holder, DrugReportBean bean, int position) {
                                        // Each row shows the thumbnail from its URL, the name and
                                        // the date, and the id is not displayed.
                                        holder.setImageURL(R.id.report_icon, bean.getThumb())
                                                .setText(R.id.report_title, bean.getName())
                                                .setText(R.id.report_date, bean.getDate());
                                    }
                                };

                                // The click listener is added after the adapter is attached, and
                                // it reads the same list the adapter shows.
                                recyclerView.setAdapter(adapter);
                                adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Nav nav = (Nav) mActivity;
                                        if (nav != null) {
                                            // Passes the tapped report's viewer and path to the
                                            // hosting activity, which must implement Nav.
                                            nav.toPDFViewer(list.get(position).getViewer(), list.get(position).getPath());
                                        }
                                    }
                                });
                            } else {
                                ifNull.setVisibility(View.VISIBLE);
                                // Removing the adapter drops rows left from an earlier non-empty
                                // load.
                                recyclerView.setAdapter(null);
                            }

                        } else {
                            showNetErr();
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped field stops parsing here, and the retry view
                        // shows.
                        e.printStackTrace();
                        stateView.showRetry();
                    }
            }
        });
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner uses the yp_pink colour resource.
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
    }

    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);
        topBar.setTitle("檢測報告");
        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's left icon calls back() to leave this screen.
                back();
            }
        });
    }

}
