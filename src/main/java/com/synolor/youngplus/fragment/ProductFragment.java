/*
 * Loads a list of services from the server and shows it in a fragment, taking one of two JSON
 * arrays according to the "type" argument. onCreateView inflates the layout and finds the views,
 * then onViewCreated sets up the retry button and calls initData after a 200 ms delay. initData
 * sets the title, sends the request, and on success fills a ProductAdapter whose item clicks open
 * product detail through the hosting activity, cast to Nav. The state view moves between loading,
 * content and retry. Without arguments initData sends nothing, so loading stays on screen.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.ProductAdapter;
import com.synolor.youngplus.bean.ServicesBean;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends BaseFragment {
    private SimpleTopBar simpleTopBar;
    private View view;
    private RecyclerView recyclerView;
    private StateView stateView;
    /**
     * Bound to the looper of the thread that builds the fragment; here it only delays the first
     * initData call.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // stateView was found in onCreateView, which runs before this method, so it is not null
        // here. The retry button shows loading again and reruns all of initData, including the
        // title and layout manager.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View retryView) {
                retryView.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stateView.showLoading();

                        initData();
                    }
                });
            }
        });

        // Loading is shown at once, while the request itself waits 200 ms on mHandler.
        stateView.showLoading();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    /**
     * A type of 1 selects "aceServices" and its title; any other value selects "healthManagement".
     */
    public static ProductFragment newInstance(int type) {

        ProductFragment fragment = new ProductFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("type", type);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine_product, container, false);
        // Both lookups must finish before onViewCreated, which uses stateView, and before
        // initData, which uses simpleTopBar and recyclerView.
        initView();
        initTopBar();
        return view;
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private void initData() {
        // A new layout manager is set on every call, so each retry replaces the previous one.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key falls back to 1, the same as newInstance(1).
            int type = bundle.getInt("type", 1);
            if (type == 1) {
                simpleTopBar.setTitle("皇牌服務");
            } else {
                simpleTopBar.setTitle("全方位健康管理");
            }
            HashMap<String, String> params = new HashMap<>();
            new JSONResponse(mActivity, API.API_GET_SERVICES, params, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject jsonObject, boolean error) {
                    // On a transport error only retry is shown. Otherwise content is shown first
                    // and is switched back to retry if rc is not 0 or parsing throws.
                    if (error) {
                        stateView.showRetry();
                    } else {
                        stateView.showContent();
                        try {
                            // Only rc 0 is treated as success.
                            int rc = jsonObject.getInt("rc");
                            if (rc == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray ja;
                                if (type == 1) {
                                    ja = data.getJSONArray("aceServices");
                                } else {
                                    ja = data.getJSONArray("healthManagement");
                                }
                                // An array of three objects gives three beans in server order; the
                                // first constructor argument is always 0.
                                List<ServicesBean> servicesBeanList = new ArrayList<>();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    // Every element must carry id, title, img and detail. One
                                    // missing or mistyped field throws and drops the whole list,
                                    // so no adapter is set and the retry view shows.
                                    ServicesBean servicesBean = new ServicesBean(0, jo.getInt("id"), jo.getString("title"), jo.getString("img"), jo.getInt("detail"));
                                    servicesBeanList.add(servicesBean);
                                }
                                ProductAdapter adapter = new ProductAdapter(mActivity, servicesBeanList, R.layout.item_product);
                                recyclerView.setAdapter(adapter);
                                adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // position indexes servicesBeanList, the same list given
                                        // to the adapter. The null check covers only a null
                                        // activity; an activity that is not a Nav makes this cast
                                        // throw.
                                        Nav nav = (Nav) mActivity;
                                        if (nav != null) {
                                            nav.toProductDetail(servicesBeanList.get(position).getDetailID());
                                        }
                                    }
                                });

                            } else {
                                stateView.showRetry();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stateView.showRetry();
                        }
                    }
                }
            });
        }
    }

    private void initTopBar() {
        simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left icon of the top bar calls BaseFragment's back().
                back();
            }
        });
    }

    /**
     * Always returns false for every back press.
     */
    @Override
    public boolean onBackPressed() {

        return false;
    }
}
