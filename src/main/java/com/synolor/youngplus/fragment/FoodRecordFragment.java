/*
 * Loads one day's food records from the daily endpoint into a list headed by the day's kcal
 * against its target. onCreateView finds the views and fixes today's and yesterday's backend
 * dates, then onViewCreated starts the first load after 200 ms. Swipe refresh, retry, the day
 * toggle, reload and delete all run initData again, and each successful load builds a fresh
 * adapter with its header and footer. isToday picks both the day queried and the day getSubmitDate
 * hands out. isUpdated notes any add or delete, so leaving by the back key or the top-bar icon
 * refreshes the home page.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.activity.FoodCameraActivity;
import com.synolor.youngplus.adapter.FoodRecordAdapter;
import com.synolor.youngplus.bean.CalorieBean;
import com.synolor.youngplus.custom.MsgDialog;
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

/**
 * Shows one day's food records, today or yesterday, with the day's kcal against the target. Food
 * is added through the photo capture screen and the scan result screen, and deleted with a long
 * press.
 */
public class FoodRecordFragment extends BaseFragment {
    /**
     * The inflated root, kept so initView and initTopBar can look up children after inflation.
     */
    private View view;
    /**
     * Rebuilt at the start of each load; its id goes into every request as uid.
     */
    private User user;
    /**
     * Empty-day panel, hidden at the start of each load and shown again when a load returns no
     * records.
     */
    private LinearLayout ifNull;
    private TextView ifNullContent;
    private ImageView foodAdd;
    private StateView stateView;
    /**
     * Bound to the looper of the thread that creates the fragment; used for the delayed first
     * load.
     */
    private Handler mHandler = new Handler();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backend dates in yyyy-MM-dd form, fixed once in initDate, so a screen left open past
     * midnight keeps the earlier pair.
     */
    private String dateToday, dateYesterday;
    /**
     * True shows today, false yesterday; flipped by the header's toggle.
     */
    private boolean isToday;
    /**
     * Set after a delete or an external reload, and read by refreshFrontPage on leaving.
     */
    private boolean isUpdated = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry layout's button shows the loading state and runs the same load again.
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
        // Loading shows at once, while the request itself waits 200 ms on the handler.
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
        // Views are wired before the dates are set; initData, which needs both, runs later from
        // onViewCreated.
        view = inflater.inflate(R.layout.fragment_food_record, container, false);
        initView();
        initTopBar();
        initSwipe();
        initDate();
        return view;
    }

    private void initSwipe() {
        // Guarded so a layout without the refresh view still loads; the callback below checks it
        // the same way.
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
     * Both dates are worked out once, when the view is created. The screen starts on today.
     */
    private void initDate() {
        dateToday = formatDate(getTodayDate(), "-");
        // Yesterday goes through getPreDate, so Calendar handles month and year boundaries.
        dateYesterday = formatDate(getPreDate(getTodayDate()).getTime(), "-");
        isToday = true;
    }

    /**
     * The day shown, as the backend's date: food from the scan result screen is saved to it.
     */
    public String getSubmitDate() {
        return isToday ? dateToday : dateYesterday;
    }

    /**
     * Called by the scan result screen after food was saved: reloads the day and marks the home
     * page for a refresh on leaving.
     */
    public void reload() {
        // The flag is set before the load, so the home page refresh stays owed even if this load
        // fails.
        isUpdated = true;
        initData();
    }

    /**
     * Deletes a record by id, then reloads the current day and shows a toast.
     */
    public void delete(String id) {
        // A delete uses the same daily endpoint as the load, told apart by action=delete and the
        // record id.
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "delete");
        params.put("id", id);
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                // On a network error the list stays as it was and only a message shows.
                if (error) {
                    showNetErr();
                    return;
                }
                // The list is fetched again rather than edited locally, so the header totals
                // follow the delete too.
                initData();
                isUpdated = true;
                showMsg("已刪除一項");
                Log.i(TAG, "onComplete: json food = " + json);
            }
        });
    }

    private void initData() {
        // Hidden until the new result arrives, so a stale empty-day panel does not stay up while
        // loading.
        ifNull.setVisibility(View.GONE);
        // Read once before the request, so the query and the empty-day text use the same day.
        final String queryDate = getSubmitDate();
        ifNullContent.setText(isToday ? "今日還沒有任何進食記錄\n建議每餐都拍照記錄哦" : "昨日沒有任何進食記錄\n建議每餐都拍照記錄哦");
        // user is set only here, so delete depends on initData having run at least once.
        user = new User(mActivity);
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "get");
        params.put("key", "food");
        params.put("date", queryDate);
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                Log.i(TAG, "onComplete: food record json " + json);
                // The spinner stops on both success and error, whether or not this load came from
                // a swipe.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (error) {
                    // A failed load swaps the content for the retry layout set in onViewCreated.
                    stateView.showRetry();
                    return;
                }
                stateView.showContent();
                // Later failed loads do not hide it again.
                foodAdd.setVisibility(View.VISIBLE);
                try {
                    // A non-zero rc leaves the previous list and header in place and shows no
                    // error.
                    if (json.getInt("rc") == 0) {
                        // sum and target stay as strings; a missing key becomes empty text.
                        String sum = json.has("sum") ? json.getString("sum") : "";
                        String target = json.has("target") ? json.getString("target") : "";
                        // data is required: a missing key throws JSONException, caught at the end,
                        // and the old list remains.
                        JSONArray list = json.getJSONArray("data");
                        final List<CalorieBean> recordList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            String id = object.has("id") ? object.getString("id") : "";
                            String title = object.has("title") ? object.getString("title") : "";
                            String value = object.has("value") ? object.getString("value") : "";
                            // The weight in grams, e.g. 150 shows as "150g".
                            String content = object.has("count") ? object.get("count").toString() : "";
                            if (!content.equals("")) content += "g";
                            // Only the first image URL is shown; "" skips the image load.
                            String image = object.has("image") ? object.getJSONArray("image").getString(0) : "";
                            // CalorieBean gets the weight text as its content and the kcal value
                            // as its value.
                            recordList.add(new CalorieBean(id, title, content, value, image));
                        }
                        // On an empty day the panel shows the text set above for today or
                        // yesterday.
                        ifNull.setVisibility(recordList.size() == 0 ? View.VISIBLE : View.GONE);

                        // A new adapter on each load, so the listener, header and footer below are
                        // attached fresh every time.
                        FoodRecordAdapter adapter = new FoodRecordAdapter(mActivity, recordList, R.layout.item_food_record);
                        recyclerView.setAdapter(adapter);

                        // recordList is this load's list, final so the listener can map a later
                        // long press to its id.
                        adapter.setOnItemLongClickListener(new CommonAdapter.setOnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(final int position) {
                                new MsgDialog(mActivity).setTitle("確定要刪除這項進食記錄嗎？")
                                        .setPositive("刪除", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setPositiveButton() {
                                            @Override
                                            public void onClick(AlertDialog dialog) {
                                                // The dialog closes before the request, so the
                                                // reload and toast come after it is gone.
                                                dialog.dismiss();
                                                delete(recordList.get(position).getId());
                                            }
                                        })
                                        .setNegative("取消", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setNegativeButton() {
                                            @Override
                                            public void onClick(AlertDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });
                        // The header and footer need an attached activity; when detached, the list
                        // shows without them.
                        if (mActivity != null) {
                            View header = LayoutInflater.from(mActivity).inflate(R.layout.header_food_record, recyclerView, false);
                            TextView used = header.findViewById(R.id.used);
                            TextView last = header.findViewById(R.id.last);
                            TextView lastLabel = header.findViewById(R.id.last_label);
                            TextView topText = header.findViewById(R.id.top_text);
                            TextView toggleRecord = header.findViewById(R.id.toggle_record);

                            // The toggle names the other day, the title names the day shown.
                            toggleRecord.setText(isToday ? "查看昨日記錄" : "查看今日記錄");
                            topText.setText(isToday ? "今日已攝入 (kcal)" : "昨日已攝入 (kcal)");
                            used.setText(sum);

                            // The same rule as the water screen: the remainder while below a set
                            // target, otherwise reached or not set.
                            if (target.equals("")) {
                                last.setText("");
                                lastLabel.setText("未設定目標");
                            } else {
                                // For example, sum 1200 and target 1800 show "600.0kcal" left; a
                                // sum of 1900 shows the target reached.
                                float fUsed = Float.parseFloat(sum);
                                float fTarget = Float.parseFloat(target);
                                if (fUsed < fTarget) {
                                    last.setText((fTarget - fUsed) + "kcal");
                                    lastLabel.setText("距離目標還差");
                                } else if (fTarget == 0) {
                                    last.setText("");
                                    lastLabel.setText("未設定目標");
                                } else {
                                    last.setText("");
                                    lastLabel.setText("已達到目標");
                                }
                            }

                            toggleRecord.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Also switches the day that getSubmitDate gives.
                                    isToday = !isToday;
                                    // A full reload for the other day, which also rebuilds this
                                    // header with the swapped texts.
                                    initData();
                                }
                            });

                            adapter.setHeaderView(header);
                            // Blank space after the last item, clear of the add button.
                            View footerView = new View(mActivity);
                            footerView.setMinimumHeight(ConvertUtils.dp2px(80));
                            adapter.setFooterView(footerView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
        ifNullContent = view.findViewById(R.id.if_null_content);
        stateView = view.findViewById(R.id.stateView);
        // The layout manager is set once; only the adapter changes between loads.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner uses the app's pink.
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        foodAdd = view.findViewById(R.id.food_add);
        // The add button stays hidden until the first successful load.
        foodAdd.setVisibility(View.GONE);
        foodAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity, not the fragment, so the request code reaches
                // MainActivity.onActivityResult unchanged.
                mActivity.startActivityForResult(new Intent(mActivity, FoodCameraActivity.class), API.REQUEST_CODE_FOOD);
            }
        });
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitle("進食記錄");
        simpleTopBar.getTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_light_black));
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same steps as onBackPressed: pop this screen, restore dark status-bar icons,
                // refresh the home page if needed.
                back();
                setSystemBarTheme(mActivity, true);
                refreshFrontPage();
            }
        });
        simpleTopBar.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host has to implement Nav for this cast; the null check only covers a
                // detached fragment.
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    // Opens the food chart screen through the host's navigation.
                    nav.toFoodRecordChart();
                }
            }
        });
        // Light status-bar icons while this screen shows; both ways out set dark icons back.
        setSystemBarTheme(mActivity, false);
    }

    /**
     * Refreshes the home page only if food was added or deleted here.
     */
    private void refreshFrontPage() {
        // Nothing to do when no food was added or deleted here.
        if (isUpdated) {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // The home page is looked up under its class name as tag; if it was added under
                // another tag, nothing is refreshed.
                HomeFragment2 fragment = (HomeFragment2) manager.findFragmentByTag(HomeFragment2.class.getName());
                if (fragment != null) {
                    fragment.refreshPageHome();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the host pops this screen once the status bar and the home page are
        // restored.
        setSystemBarTheme(mActivity, true);
        refreshFrontPage();
        return true;
    }
}
