/*
 * Shows the user's InBody reports as a list that can be refreshed and tapped. onCreateView
 * inflates the layout, looks up the views, sets the top bar title and back action, and attaches a
 * swipe-refresh listener. onViewCreated wires the retry view, shows the loading state and calls
 * initData 200 ms later. initData posts the user id to the report endpoint. Its callback either
 * fills a new adapter with InbodyBean items from the data array or shows the empty view. The first
 * load, pull-to-refresh and the retry button all go through initData, and its callback stops the
 * refresh spinner when one is running.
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
import com.synolor.youngplus.bean.InbodyBean;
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

public class InbodyReportFragment extends BaseFragment {

    private StateView stateView;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout ifNull;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment; it is used only to delay the first load.
     */
    private Handler mHandler = new Handler();
    /**
     * When true, initData adds test=1 to the request parameters; nothing in this class changes it
     * from false.
     */
    private boolean debug = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inbody, container, false);

        // initView must run before initSwipe, because initSwipe reads the swipeRefreshLayout field
        // that initView assigns.
        initView();

        initTopBar();
        initSwipe();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retry layout's base_retry button returns to the loading state and reloads through
        // initData, the same path as the first load.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View retryView) {
                retryView.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });

        stateView.showLoading();
        // The first request starts 200 ms after the loading view is shown, on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);

    }


    private void initSwipe(){
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initData();
                }
            });
        }
    }

    private void initData(){

        // A new layout manager is set on every call, so each refresh and retry replaces the
        // previous one.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity,RecyclerView.VERTICAL,false));

        // The parameters always carry uid from User; test is present only when debug is true.
        Map<String,String> map = new HashMap<>();
        if (debug){
            map.put("test","1");
        }
        map.put("uid",new User(mActivity).getUserId());

        // The callback shows content and stops the spinner before it branches, so every outcome
        // leaves the spinner off; appErr alone goes straight to the retry view.
        new JSONResponse(mActivity, API.API_INBODY_REPORT, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject response, boolean appErr) {

                stateView.showContent();
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (appErr){
                    stateView.showRetry();
                }else{
                    try {
                        // An rc of 0 means success. Any other rc goes to showNetErr. A response
                        // that does not parse ends in the catch below, which shows the retry
                        // view.
                        if (response.getInt("rc")==0){

                            // show data
                            JSONArray array = response.getJSONArray("data");
                            final List<InbodyBean> list = new ArrayList<>();

                            // An empty array shows the if_null view and clears the list.
                            if (array.length()>0){
                                // hide the empty-state view
                                ifNull.setVisibility(View.GONE);
                                for (int i=0;i<array.length();i++){
                                    // getString throws JSONException when any of the four keys is
                                    // missing. One bad element therefore abandons the whole list
                                    // and shows the retry view, after the empty view has already
                                    // been hidden.
                                    list.add(new InbodyBean(
                                            array.getJSONObject(i).getString("id"),
                                            array.getJSONObject(i).getString("date"),
                                            array.getJSONObject(i).getString("path"),
                                            array.getJSONObject(i).getString("thumb")));
                                }

                                // A fresh adapter is built on each successful load; each row shows
                                // the item's thumb as its image and its date as its title.
                                CommonAdapter<InbodyBean> adapter = new CommonAdapter<InbodyBean>(mActivity, list, R.layout.item_inbody) {
                                    @Override
                                    protected void convert(Context context, CommonHolder holder, InbodyBean item, int position) {
                                        holder.setImageURL(R.id.report_icon,item.getThumb())
                                                .setText(R.id.report_title,item.getDate());
                                    }
                                };

                                recyclerView.setAdapter(adapter);

                                // The listener reads the same final list the adapter shows, so
                                // a position maps to the tapped report.
                                adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // go to image view
                                        Nav nav = (Nav) mActivity;
                                        if (nav != null){
                                            nav.toInbodyImage(list.get(position).getImage());
                                        }

                                    }
                                });

                            }else{
                                // show the empty-state view
                                ifNull.setVisibility(View.VISIBLE);
                                // Clearing the adapter removes rows left over from an earlier
                                // non-empty load.
                                recyclerView.setAdapter(null);
                            }

                        }else {
                            // api err
                            showNetErr();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stateView.showRetry();
                    }
                }

            }
        });

    }

    private void initView(){
        // All four views come from fragment_inbody, so this must run after the view field is
        // inflated.
        stateView = view.findViewById(R.id.stateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
    }

    private void initTopBar(){
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        // The title is a fixed string, and the left icon calls back().
        simpleTopBar.setTitle("InBody 身體造成分析");
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

}
