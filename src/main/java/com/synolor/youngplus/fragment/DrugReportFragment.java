/*
 * Shows the signed-in user's drug report list and opens a tapped entry through the host's PDF
 * viewer navigation. onCreateView binds the views and wires the top bar and pull-to-refresh.
 * onViewCreated shows a loading state and starts the first request after a short delay. The retry
 * button, the swipe gesture and that delayed start all call the same initData, which posts the
 * user id to API_DRUG_REPORT. Its callback switches the StateView between content and retry and
 * toggles the empty-list view.
 */
package com.synolor.youngplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

public class DrugReportFragment extends BaseFragment {
  private View view;
  private StateView stateView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView recyclerView;
  private LinearLayout ifNull;
  /**
   * Used only to delay the first load; it posts to the looper of the thread that creates the
   * fragment.
   */
  private Handler mHandler = new Handler();
  /**
   * When true, every request also carries test=1; with the value false it is never sent.
   */
  private boolean debug = false;

  public DrugReportFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fragment_inbody, container, false);
    // initView must run first, because initSwipe reads the swipeRefreshLayout field that initView
    // assigns.
    initView();
    initTopBar();
    initSwipe();
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The retry button shows loading again and repeats the same request as the first load.
    stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
      @Override public void onRetry(View v) {
        v.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            stateView.showLoading();
            initData();
          }
        });
      }
    });
    // The loading state appears at once, but the request itself starts 200 ms later.
    stateView.showLoading();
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

  private void initData() {
    // The layout manager is set again on every call, including refreshes and retries.
    recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    Map<String, String> params = new HashMap<>();
    if (debug) {
      params.put("test", "1");
    }
    params.put("uid", new User(mActivity).getUserId());
    new JSONResponse(mActivity, API.API_DRUG_REPORT, params,
      new JSONResponse.JSONResponseComplete() {
        @Override
        public void onComplete(JSONObject result, boolean ifError) {
          // showContent runs before the error check, so a failed request passes from content to
          // the retry view in the same callback.
          stateView.showContent();
          // Stops the pull-to-refresh spinner on success and on failure alike.
          if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
          }
          if (ifError) {
            stateView.showRetry();
          } else {
            try {
              int rc = result.getInt("rc");
              if (rc == 0) { // 如果resultCode=0，代表抓資料正常
                JSONArray data = result.getJSONArray("data"); // 抓出裡面的data陣列
                // Final because the item click listener below reads it, and the adapter position
                // indexes straight into this list, so row 0 opens element 0 of data.
                final List<DrugReportBean> data_list = new ArrayList<>(); // 先宣告要給RecyclerView用的陣列
                if (data.length() > 0) {
                  ifNull.setVisibility(View.GONE);
                  for (int i = 0; i < data.length(); i++) {
                    data_list.add(
                      new DrugReportBean(
                        data.getJSONObject(i).getString("id"),
                        data.getJSONObject(i).getString("date"),
                        data.getJSONObject(i).getString("name"),
                        data.getJSONObject(i).getString("path"),
                        data.getJSONObject(i).getString("thumb"),
                        data.getJSONObject(i).getString("viewer")
                      )
                    );
                  }
                  // A new adapter is built on each successful load and replaces the old one, so a
                  // refresh shows the new list rather than appending to it.
                  CommonAdapter<DrugReportBean> adapter
                    = new CommonAdapter<DrugReportBean>(mActivity, data_list, R.layout.item_drug_report) {
                    @Override
                    protected void convert(Context mContext, CommonHolder holder, final DrugReportBean object, int position) {
                      holder
                        .setImageURL(R.id.report_icon, object.getThumb())
                        .setText(R.id.report_title, object.getName())
                        .setText(R.id.report_date, object.getDate());
                    }
                  };
                  recyclerView.setAdapter(adapter);
                  adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                      // The host activity must implement Nav, or this cast throws; the null check
                      // only covers mActivity being null.
                      Nav nav = (Nav) mActivity;
                      if (nav != null) {
                        // Hands the tapped entry's viewer value and file path to the host's PDF
                        // viewer.
                        nav.toPDFViewer(data_list.get(position).getViewer(), data_list.get(position).getPath());
                      }
                    }
                  });
                } else {
                  // An empty array shows the if_null view and clears the list.
                  ifNull.setVisibility(View.VISIBLE);
                  recyclerView.setAdapter(null);
                }
              } else {
                // A non-zero rc leaves the content state and the previous list in place and
                // reports through showNetErr instead of the retry view.
                showNetErr();
              }
            } catch (JSONException e) {
              // If any item lacks one of the six fields, the whole list is skipped and the retry
              // view shows.
              e.printStackTrace();
              stateView.showRetry();
            }
          }
        }
      });
  }

  private void initView() {
    // These ids must exist in fragment_inbody, since each view is used without a null check here.
    stateView = view.findViewById(R.id.stateView);
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
    recyclerView = view.findViewById(R.id.recyclerView);
    ifNull = view.findViewById(R.id.if_null);
  }

  private void initTopBar() {
    SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
    simpleTopBar.setTitle("藥物敏感報告");
    simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The top bar's left icon leaves the screen through back().
        back();
      }
    });
  }
}
