/*
 * Shows today's health summary (step progress, food and water totals, sleep and sport time) and
 * toggles which record cards appear. onCreateView binds views, sets up the top bar, loads once and
 * enables pull-to-refresh. initData is the single loader, reached from creation, swipes, refresh()
 * and becoming visible to the user. Each load posts uid with action "get" to API.API_DAILY; when
 * rc is 0 it fills the views from the water, food, steps, sport, sleep and stool sections, using
 * defaults for absent ones. Taps on the step ring, cards and top-bar icons go to the hosting
 * activity cast as Nav.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CircleStepProgressBar;
import com.synolor.youngplus.custom.MyScrollView;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyHealthFragment extends BaseFragment{
    private View view;
    private TextView topFoodSum,topWaterSum,foodRecordSum,waterRecordSum,sleepRecordSum,sportRecordSum,stoolRecordSum;
    private CircleStepProgressBar stepProgress;
    private CardView foodRecord,waterRecord,sleepRecord,sportRecord,stoolRecord;
    private SimpleTopBar simpleTopBar;
    private MyScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Handler with no cases; it is read only as part of the non-null guard in initAutoRefresh.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_health,container,false);
        initView();
        initTopBar();
        initAutoRefresh();
        initSwipe();
        return view;
    }

    /**
     * Skips loading until onCreateView has set view, which matters when setUserVisibleHint arrives
     * early.
     */
    private void initAutoRefresh(){
        if(mActivity!=null&&mHandler!=null&&view!=null){
            initData();
        }
    }

    private void initSwipe(){
        if(swipeRefreshLayout!=null) {
            // Each pull triggers a full reload. The spinner stops in onComplete, or at once when
            // no user is logged in.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initData();
                }
            });
        }
    }

    /**
     * Every call reattaches all click listeners, replacing the earlier ones. A request is sent
     * only when a user is logged in; otherwise the views keep their current values and a pull's
     * spinner stops.
     */
    private void initData(){
        // A new User is built on each load, so login state is checked again every time.
        final User user = new User(mActivity);
        stepProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to implement Nav; the null check only covers
                // mActivity being null.
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toStepsRecordChart();
            }
        });
        foodRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toFoodRecordFragment();
            }
        });
        waterRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toWaterRecordFragment();
            }
        });
        sleepRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toSleepRecordFragment();
            }
        });
        sportRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toSportRecordFragment();
            }
        });
        stoolRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toStoolRecordFragment();
            }
        });
        if(user.isUserLoggedIn()){
            Map<String,String> data = new HashMap<>();
            data.put("uid",user.getUserId());
            data.put("action","get");
            new JSONResponse(mActivity, API.API_DAILY, data, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean isError) {
                    // Stopped before the error check so the spinner ends on both failure and
                    // success.
                    if(swipeRefreshLayout!=null&&swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if(isError){
                        showNetErr();
                    }else{
                        Log.i(TAG, "onComplete: json = "+json);
                        try {
                            // Any other rc leaves all views unchanged and shows no message.
                            if(json.getInt("rc")==0){
                                // Defaults for absent sections: counts read as 0 and durations as
                                // 00:00.
                                String waterVal = "0";
                                String foodVal = "0";
                                String stepsVal = "0";
                                String stepsTargetVal = "0";
                                String sportVal = "00:00";
                                String sleepVal = "00:00";
                                if(json.has("water")) waterVal = json.getJSONObject("water").getString("sum");
                                if(json.has("food")) foodVal = json.getJSONObject("food").getString("sum");
                                if(json.has("steps")) stepsVal = json.getJSONObject("steps").getString("sum");
                                // A steps section without a target key throws JSONException here,
                                // which skips every update below.
                                if(json.has("steps")) stepsTargetVal = json.getJSONObject("steps").getString("target");
                                if(json.has("sport")) sportVal = json.getJSONObject("sport").getString("sum");
                                if(json.has("sleep")) sleepVal = json.getJSONObject("sleep").getString("sum");
                                // steps
                                int stepsValInt = Integer.parseInt(stepsVal.equals("")?"0":stepsVal);
                                // Only an empty string is mapped to 0. Any other value must be a
                                // plain integer for parseInt; for example, "5000" gives 5000.
                                int stepsTargetValInt = Integer.parseInt(stepsTargetVal.equals("")?"0":stepsTargetVal);
                                // 如果目標為空，則顯示未設定。
                                // 如果目標不为空 且 目標不是0 且 目標不等于已达到，則顯示還未達到
                                // 如果目標不为空 但 目標是0，則顯示未設定。
                                // 如果目標不为空 且 目標不是0 但 目標等于已达到,則顯示已達到
                                if(stepsTargetVal.equals("")){
                                    // An empty target string bypasses the comparisons, and
                                    // progress is set against 0.
                                    stepProgress.setInnerText("今日步數","未設定目標","");
                                    stepProgress.setProgress(stepsValInt,0);
                                }else{
                                    // With steps 3000 and target 5000, the remaining-distance text
                                    // shows; with target 0, the unset text; with steps 6000 and
                                    // target 5000, the reached text. The less-than test comes
                                    // first, so a zero target reaches the second branch for any
                                    // step count of 0 or more.
                                    if(stepsValInt<stepsTargetValInt){
                                        stepProgress.setInnerText("今日步數","距離目標還差","步");
                                    }else if(stepsTargetValInt==0){
                                        stepProgress.setInnerText("今日步數","未設定目標","步");
                                        stepProgress.setProgress(stepsValInt,0);
                                    }else{
                                        stepProgress.setInnerText("今日步數","已達到目標","");
                                    }
                                    // Runs for every non-empty target, so with target 0 the
                                    // progress is set to (steps, 0) a second time.
                                    stepProgress.setProgress(stepsValInt,stepsTargetValInt);
                                }
                                // food, water
                                topFoodSum.setText(foodVal);
                                // The top totals and card lines show the raw sum strings; ml and
                                // kcal are appended only on the cards.
                                topWaterSum.setText(waterVal);
                                waterRecordSum.setText("今日已攝入"+waterVal+"ml");
                                foodRecordSum.setText("今日已攝入"+foodVal+"kcal");
                                // Sleep and sport arrive as "時:分" strings, so "07:30" becomes
                                // "07小時30分".
                                sleepRecordSum.setText("今日已睡眠"+formatTimeToZh(sleepVal));
                                sportRecordSum.setText("今日已運動"+formatTimeToZh(sportVal));
                                // hide if off
                                String foodSwitch = "on";
                                String waterSwitch = "on";
                                String sleepSwitch = "on";
                                String stoolSwitch = "off";
                                String sportSwitch = "on";
                                if(json.has("food")) foodSwitch = json.getJSONObject("food").getString("switch");
                                foodRecord.setVisibility(foodSwitch.equals("on")?View.VISIBLE:View.GONE);
                                if(json.has("water")) waterSwitch = json.getJSONObject("water").getString("switch");
                                waterRecord.setVisibility(waterSwitch.equals("on")?View.VISIBLE:View.GONE);
                                if(json.has("sleep")) sleepSwitch = json.getJSONObject("sleep").getString("switch");
                                sleepRecord.setVisibility(sleepSwitch.equals("on")?View.VISIBLE:View.GONE);
                                if(json.has("stool")) stoolSwitch = json.getJSONObject("stool").getString("switch");
                                stoolRecord.setVisibility(stoolSwitch.equals("on")?View.VISIBLE:View.GONE);
                                if(json.has("sport")) sportSwitch = json.getJSONObject("sport").getString("switch");
                                sportRecord.setVisibility(sportSwitch.equals("on")?View.VISIBLE:View.GONE);
                            }
                        } catch (JSONException e) {
                            // A JSONException stops the remaining assignments. Views set before it
                            // keep their new values, and the rest keep their old ones.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (swipeRefreshLayout != null) {
            // With no logged-in user no request is sent, so a pull's spinner is stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // 將「時:分」格式轉為中文顯示
    private String formatTimeToZh(String time){
        // Needs exactly one colon. "7", an empty string and "1:2:3" all fall back to "0小時00分", and
        // the parts are kept as given, without padding.
        String[] split = time.split(":");
        if(split.length==2){
            return split[0]+"小時"+split[1]+"分";
        }else{
            return "0小時00分";
        }
    }

    /**
     * Public entry for reloading. Unlike initAutoRefresh, it does not check mHandler.
     */
    public void refresh(){
        if(mActivity!=null&&view!=null){
            initData();
        }
    }

    /**
     * Must run before initTopBar and initData, both of which use the fields bound here.
     */
    private void initView(){
        scrollView = view.findViewById(R.id.scrollView);
        stepProgress = view.findViewById(R.id.stepProgress);
        foodRecord = view.findViewById(R.id.item_food_record);
        waterRecord = view.findViewById(R.id.item_water_record);
        sleepRecord = view.findViewById(R.id.item_sleep_record);
        sportRecord = view.findViewById(R.id.item_sport_record);
        stoolRecord = view.findViewById(R.id.item_stool_record);
        foodRecordSum = view.findViewById(R.id.item_food_record_sum);
        waterRecordSum = view.findViewById(R.id.item_water_record_sum);
        sleepRecordSum = view.findViewById(R.id.item_sleep_record_sum);
        sportRecordSum = view.findViewById(R.id.item_sport_record_sum);
        stoolRecordSum = view.findViewById(R.id.item_stool_record_sum);
        topFoodSum = view.findViewById(R.id.top_food_sum);
        topWaterSum = view.findViewById(R.id.top_water_sum);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink); //轉的圈圈的顏色
        // The spinner travels from 46dp plus the status bar height down to 120dp, both converted
        // to pixels.
        swipeRefreshLayout.setProgressViewOffset(false,ConvertUtils.dp2px(46)+BarUtils.getStatusBarHeight(),ConvertUtils.dp2px(120));
    }

    /**
     * The left icon opens the calendar. The right icon opens the steps chart, the same target as
     * tapping the step ring.
     */
    private void initTopBar(){
        simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitleIcon(R.drawable.yp_logo_top);
        simpleTopBar.getLeftIconView().setImageResource(R.drawable.yp_calendar);
        simpleTopBar.getRightIconView().setImageResource(R.drawable.yp_more);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toCalendar();
            }
        });
        simpleTopBar.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav)mActivity;
                if(nav!=null) nav.toStepsRecordChart();
            }
        });
        // 滚动时修改顶部栏颜色
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Past 50 px of vertical scroll the bar takes the drawable background; at 50 or
                // less it is transparent.
                if(DailyHealthFragment.this.mActivity!=null) simpleTopBar.setBackgroundResource(y>50? R.drawable.bg_health_bottom:R.color.transparent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "setUserVisibleHint: "+isVisibleToUser);
        if(isVisibleToUser){
            initAutoRefresh();
        }
    }
}
