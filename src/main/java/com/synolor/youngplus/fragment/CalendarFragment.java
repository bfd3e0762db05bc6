/*
 * Shows one day's health records (steps, food, water, sleep and sport) fetched from the daily
 * endpoint, with the day chosen from the top bar. onCreateView finds the views, sets the shown day
 * to today and wires the date controls. onViewCreated then starts the first load after a short
 * delay. Every path that changes the day (picker, arrows, pull-to-refresh, retry button) ends in
 * loadData with the shared selectDate. loadData switches between the empty placeholder and the
 * content, then hands each JSON section to its own loader, which builds a list adapter with a
 * header row.
 */
package com.synolor.youngplus.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.CSportRecordAdapter;
import com.synolor.youngplus.adapter.SleepRecordAdapter;
import com.synolor.youngplus.adapter.WaterRecordAdapter;
import com.synolor.youngplus.bean.CSportBean;
import com.synolor.youngplus.bean.CalorieBean;
import com.synolor.youngplus.bean.SleepBean;
import com.synolor.youngplus.bean.WaterBean;
import com.synolor.youngplus.custom.CircleStepProgressBar;
import com.synolor.youngplus.custom.CustomTopBarDatePicker;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.custom.NoScrollRecyclerView;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
import com.synolor.youngplus.lau.LauUtil;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends BaseFragment {

    /**
     * Switches the page between its loading, retry and content states; loadData and the retry
     * button drive it.
     */
    private StateView stateView;
    /**
     * Used only to delay the first load after the view is created.
     */
    private Handler mHandler = new Handler();
    private View view;
    /**
     * The day on screen. initTopBar sets it to today, and the picker and arrows replace it;
     * refresh and retry reload whatever it holds.
     */
    private Date selectDate;
    private SwipeRefreshLayout swipeRefreshLayout;

    // init view =============================================================
    private LinearLayout ifNull;
    private LinearLayout calendarContent;
    /**
     * The four lists get layout managers that refuse vertical scrolling in initView, so the page
     * scrolls as a whole.
     */
    private NoScrollRecyclerView foodRecyclerView;
    private NoScrollRecyclerView waterRecyclerView;
    private NoScrollRecyclerView sleepRecyclerView;
    private NoScrollRecyclerView sportRecyclerView;
    private CircleStepProgressBar stepProgress;
    private TextView stepSum;
    private TextView stepLast;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button reloads the same selectDate and shows the spinner state first, so a
        // second tap during loading is not blocked by anything here.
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
        stateView.showLoading();
        // By the time this runs, selectDate has been set to today in initTopBar during
        // onCreateView, so the first request always has a date.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView fills the fields that initTopBar, initSwipe and every loader
        // use, and initTopBar must set selectDate before the delayed first load reads it.
        view = inflater.inflate(R.layout.fragment_calendar, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    private void initSwipe() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads the currently selected day, not today.
                    loadData(selectDate);
                }
            });
        }
    }

    private void initData() {
        loadData(selectDate);
    }

    /**
     * Wires the back icon, the picker dialog and the two arrow icons. Each date path updates
     * selectDate, the title text and then loads, in that order.
     */
    private void initTopBar() {

        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        selectDate = getTodayDate();
        simpleTopBar.setTitleDatePickerText(formatDate(selectDate));

        final CustomTopBarDatePicker titleDatePicker = simpleTopBar.getTitleDatePicker();

        // The picker's six type flags turn on only the year, month and day wheels. A confirmed
        // pick replaces selectDate and reloads.
        TimePickerView pvTime = new TimePickerBuilder(mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectDate = date;
                titleDatePicker.setTitle(formatDate(date));
                loadData(selectDate);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setSubmitText("確定")
                .setCancelText("取消")
                .setSubmitColor(mActivity.getResources().getColor(R.color.yp_pink))//確定按鈕文字顏色
                .setCancelColor(mActivity.getResources().getColor(R.color.yp_pink))
                .setLineSpacingMultiplier(2.0f)
                .isDialog(true)//是否顯示為對話框样式
                .build();

        // When the picker runs as a dialog, its content is stretched to full width with no side
        // margins and pinned to the bottom. The dialog window itself is centred and uses the slide
        // animation style.
        Dialog dialog = pvTime.getDialog();

        if (dialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.CENTER);
            }
        }

        titleDatePicker.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvTime.show();
            }
        });

        // Steps back one day via getPreDate. pvTime.setDate keeps the picker on the same day, so
        // opening it afterwards starts from the shown date.
        titleDatePicker.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar pre = getPreDate(selectDate);
                pvTime.setDate(pre);
                selectDate = pre.getTime();
                titleDatePicker.setTitle(formatDate(selectDate));
                loadData(selectDate);
            }
        });

        // Same as the left arrow but one day forward via getNextDate; no upper limit is checked
        // here, so future days can be requested.
        titleDatePicker.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar next = getNextDate(selectDate);
                pvTime.setDate(next);
                selectDate = next.getTime();
                titleDatePicker.setTitle(formatDate(selectDate));
                loadData(selectDate);
            }
        });



    }

    /**
     * Sends uid, action "get" and the date formatted with "-" separators to the daily endpoint.
     * The refresh spinner is turned on before the request and off in the callback.
     */
    private void loadData(Date date) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", new User(mActivity).getUserId());
        params.put("action", "get");
        params.put("date", formatDate(date,"-"));
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean netError) {
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                // A network failure shows the retry layout and the shared error notice, leaving
                // earlier list contents in place behind it.
                if (netError) {
                    stateView.showRetry();
                    showNetErr();
                } else {
                    stateView.showContent();
                    Log.i(TAG, "onComplete: json = " + json);
                    try {
                        // A missing "rc" keeps -99, so only an explicit rc of 0 updates the lists;
                        // any other value changes nothing but the state view.
                        int result = -99;
                        if (json.has("rc")) {
                            result = json.getInt("rc");
                        }
                        if (result == 0) {
                            if (json.has("flag") && json.getBoolean("flag")) {
                                Log.i(TAG, "onComplete: ");
                                // Flag true shows the content. Each section key missing from the
                                // response is skipped, so that section keeps whatever an earlier
                                // day filled in.
                                ifNull.setVisibility(View.GONE);
                                calendarContent.setVisibility(View.VISIBLE);
                                // 取資料
                                JSONObject stepJson = json.has("steps") ? json.getJSONObject("steps") : null;
                                JSONObject foodJson = json.has("food") ? json.getJSONObject("food") : null;
                                JSONObject waterJson = json.has("water") ? json.getJSONObject("water") : null;
                                JSONObject sleepJson = json.has("sleep") ? json.getJSONObject("sleep") : null;
                                JSONObject sportJson = json.has("sport") ? json.getJSONObject("sport") : null;
                                // 放資料
                                if (stepJson != null) loadSteps(stepJson);
                                if (foodJson != null) loadFood(foodJson);
                                if (waterJson != null) loadWater(waterJson);
                                if (sleepJson != null) loadSleep(sleepJson);
                                if (sportJson != null) loadSport(sportJson);

                            } else {
                                ifNull.setVisibility(View.VISIBLE);
                                calendarContent.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed top-level response is only logged; views already changed
                        // above stay changed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Values arrive as strings; an absent "sum" or "target" is treated as 0 for the progress bar.
     */
    private void loadSteps(JSONObject json) {
        try {
            String sum = json.has("sum") ? json.getString("sum") : "";
            String target = json.has("target") ? json.getString("target") : "";
            stepSum.setText(sum);
            int sumInt = sum.equals("") ? 0 : Integer.parseInt(sum);
            int targetInt = target.equals("") ? 0 : Integer.parseInt(target);
            // With no target the text says none is set, and the bar receives a target of 0.
            if (target.equals("")){
                stepLast.setText("未設定步數");
                stepProgress.setProgress(sumInt, targetInt);
            } else {
                // Sum equal to target counts as reached, as on the dashboard. Example: sum 3000,
                // target 8000 gives 5000 steps left.
                if (sumInt >= targetInt) {
                    stepLast.setText("已達到目標");
                } else {
                    stepLast.setText("距離目標還差" + (targetInt - sumInt) + "步");
                }
                stepProgress.setProgress(sumInt, targetInt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three rows (low, medium and high intensity), always in that order. Each row has a
     * fixed colour, an "H小時M分鐘" label and its share of the total time. If "extra" lacks any of the
     * three keys, getString throws and the whole sport section is left as before.
     */
    private void loadSport(JSONObject json) {
        try {
            String sum = json.has("sum") ? json.getString("sum") : "";
            JSONObject extra = json.has("extra") ? json.getJSONObject("extra") : null;

            // Without "extra" nothing in the sport list or header is updated.
            if (extra != null) {

                String l = extra.getString("low");
                String m = extra.getString("medium");
                String h = extra.getString("high");

                List<CSportBean> beans = new ArrayList<>();

                int lowColor = Color.parseColor("#BBE34C");
                int mediumColor = Color.parseColor("#61B3FF");
                int highColor = Color.parseColor("#FFAF64");

                String low = "低強度運動";
                String medium = "中強度運動";
                String high = "高強度運動";

                beans.add(new CSportBean(low, lowColor, formatTimeString(l), calculateSportPercent(sum, l)));
                beans.add(new CSportBean(medium, mediumColor, formatTimeString(m), calculateSportPercent(sum, m)));
                beans.add(new CSportBean(high, highColor, formatTimeString(h), calculateSportPercent(sum, h)));

                CSportRecordAdapter adapter = new CSportRecordAdapter(mActivity, beans, R.layout.item_calendar_sport);
                sportRecyclerView.setAdapter(adapter);

                // The header shows the total's hours and minutes in separate fields; a total not
                // in "H:MM" form leaves them at their layout defaults.
                if (mActivity != null) {
                    View header = LayoutInflater.from(mActivity).inflate(R.layout.header_calendar_sport, sportRecyclerView, false);
                    TextView headerTitle = header.findViewById(R.id.header_title);
                    TextView headerValue = header.findViewById(R.id.header_value);
                    TextView headerValue1 = header.findViewById(R.id.header_value1);
                    headerTitle.setText("運動記錄");
                    String[] timeArr = sum.split(":");
                    if (timeArr.length == 2) {
                        String hour = timeArr[0];
                        String minute = timeArr[1];
                        headerValue.setText(hour);
                        headerValue1.setText(minute);
                    }
                    adapter.setHeaderView(header);
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the part's share of the total, e.g. part "1:30" of sum "3:00" gives 1.5 / 3.0 = 0.5.
     * A zero or unreadable total returns 0 rather than dividing by zero.
     */
    private float calculateSportPercent(String sum, String part) {
        float sumHours = formatTimeToFloat(sum);
        float partHours = formatTimeToFloat(part);
        return sumHours != 0 ? partHours / sumHours : 0;
    }

    /**
     * Expects "H:MM" with both parts integers. Example: "2:15" is 2 + 15/60 = 2.25. Anything that
     * is not exactly two colon-separated parts, such as an empty sum, counts as 0.
     */
    private float formatTimeToFloat(String t) {
        String[] arr = t.split(":");
        if (arr.length != 2) return 0;
        float minute = Integer.parseInt(arr[1]) / 60.0f;
        return Integer.parseInt(arr[0]) + minute;
    }


    /**
     * Turns "1:05" into "1小時05分鐘", keeping both parts exactly as given. Any other shape, including
     * an empty string, gives "".
     */
    private String formatTimeString(String t) {
        String[] arr = t.split(":");
        if (arr.length == 2){
            return arr[0] + "小時" + arr[1] + "分鐘";
        }
        return "";
    }

    /**
     * "data" is required: without it getJSONArray throws and the sleep section is not updated.
     * Entries keep server order, with "created" cut to HH:mm by reFormatTime.
     */
    private void loadSleep(JSONObject json) {
        try {
            String sum = json.has("sum") ? json.getString("sum") : "";
            JSONArray dataJsonArray = json.getJSONArray("data");
            List<SleepBean> beans = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject item = dataJsonArray.getJSONObject(i);
                String id = item.has("id") ? item.getString("id") : "";
                String value = item.has("value") ? item.getString("value") : "";
                String created = item.has("created") ? reFormatTime(item.getString("created")) : "";
                beans.add(new SleepBean(id, created, value));
            }

            SleepRecordAdapter adapter = new SleepRecordAdapter(mActivity, beans, R.layout.item_calendar_sleep, false);
            sleepRecyclerView.setAdapter(adapter);

            if (mActivity != null) {
                View header = LayoutInflater.from(mActivity).inflate(R.layout.header_calendar_sleep, sleepRecyclerView, false);
                TextView headerTitle = header.findViewById(R.id.header_title);
                TextView headerValue = header.findViewById(R.id.header_value);
                TextView headerValue1 = header.findViewById(R.id.header_value1);
                headerTitle.setText("睡眠記錄");
                // The total is split the same way as the sport header; only an exact "H:MM" value
                // fills the two header fields.
                String[] split = sum.split(":");
                if (split.length == 2){
                    String hour = split[0];
                    String minute = split[1];
                    headerValue.setText(hour);
                    headerValue1.setText(minute);
                }
                adapter.setHeaderView(header);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same shape as loadSleep: "data" is required, and each entry becomes a bean with its time cut
     * to HH:mm.
     */
    private void loadWater(JSONObject json) {
        try {
            String sum = json.has("sum") ? json.getString("sum") : "";
            JSONArray dataJsonArray = json.getJSONArray("data");
            List<WaterBean> beans = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject item = dataJsonArray.getJSONObject(i);
                String id = item.has("id") ? item.getString("id") : "";
                String value = item.has("value") ? item.getString("value") : "";
                String created = item.has("created") ? reFormatTime(item.getString("created")) : "";
                beans.add(new WaterBean(id, created, value));
            }

            WaterRecordAdapter adapter = new WaterRecordAdapter(mActivity, beans, R.layout.item_calendar_water);
            waterRecyclerView.setAdapter(adapter);

            if (mActivity != null) {
                // Reuses the food header layout, recoloured water blue, with "ml" as the unit
                // after the total.
                View header = LayoutInflater.from(mActivity).inflate(R.layout.header_calendar_food, waterRecyclerView, false);
                TextView headerTitle = header.findViewById(R.id.header_title);
                TextView headerSuf = header.findViewById(R.id.header_suf);
                TextView headerValue = header.findViewById(R.id.header_value);
                headerValue.setTextColor(mActivity.getResources().getColor(R.color.yp_water_blue));
                headerTitle.setText("喝水記錄");
                headerTitle.setTextColor(mActivity.getResources().getColor(R.color.yp_water_blue));
                headerSuf.setText("ml");
                headerValue.setText(sum);
                adapter.setHeaderView(header);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and keeps only the clock time, so "1900-01-01 08:00:00" becomes
     * "08:00". Anything that fails to parse yields "".
     */
    public String reFormatTime(String t) {
        String value = "";
        // t = 1900-01-01 08:00:00
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date d = null;
        try {
            d = simpleDateFormat.parse(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d == null)
            return value;
        else {
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
            value = time.format(d);
        }
        return value;
    }

    /**
     * Each entry's id defaults to "0" and other fields default to "". "data" is required here as
     * well, so its absence leaves the food section untouched.
     */
    private void loadFood(JSONObject json) {
        try {
            String sum = json.has("sum") ? json.getString("sum") : "";
            JSONArray dataJsonArray = json.getJSONArray("data");
            List<CalorieBean> beans = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject item = dataJsonArray.getJSONObject(i);
                String id = item.has("id") ? item.getString("id") : "0";
                String title = item.has("title") ? item.getString("title") : "";
                String value = item.has("value") ? item.getString("value") : "";
                String content = item.has("count") ? item.get("count").toString() : "";
                // Adds a gram unit when none is present, e.g. a count of 150 becomes "150g"; an
                // empty count stays empty.
                if (!content.contains("g") && !content.equals(""))
                    content += "g";
                // Uses only the first image of the array. An empty "image" array makes
                // getString(0) throw, which skips the rest of the food section.
                String imagePath = item.has("image") ? item.getJSONArray("image").getString(0) : "";
                // A non-empty "value" is parsed as a double and passed to LauUtil.formatDouble with
                // 2; an empty one stays empty.
                beans.add(new CalorieBean(id, title, content, value.equals("") ? "" : LauUtil.formatDouble(Double.parseDouble(value), 2), imagePath));
            }
            // Binds title, weight and calorie text per row; Picasso loads the photo only when a
            // path is present.
            CommonAdapter<CalorieBean> adapter = new CommonAdapter<CalorieBean>(mActivity, beans, R.layout.item_calendar_food) {
                @Override
                protected void convert(Context context, CommonHolder holder, CalorieBean item, int position) {
                    holder.setText(R.id.food_title, item.getTitle())
                            .setText(R.id.food_weight, item.getContent())
                            .setText(R.id.food_calorie, item.getValue() + "");
                    if (!item.getImagePath().equals(""))
                        Picasso.get().load(item.getImagePath()).into((ImageView) holder.getView(R.id.food_image));
                }
            };
            foodRecyclerView.setAdapter(adapter);

            if (mActivity != null) {
                View header = LayoutInflater.from(mActivity).inflate(R.layout.header_calendar_food, waterRecyclerView, false);
                TextView headerTitle = header.findViewById(R.id.header_title);
                TextView headerSuf = header.findViewById(R.id.header_suf);
                TextView headerValue = header.findViewById(R.id.header_value);
                // The same header layout as water, coloured pink, with "kcal" after the total.
                headerValue.setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
                headerTitle.setText("進食記錄");
                headerTitle.setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
                headerSuf.setText("kcal");
                headerValue.setText(sum);
                adapter.setHeaderView(header);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds every view used later and must run before any loader. Each list's layout manager
     * overrides canScrollVertically to return false. Water and sleep rows also get
     * MyItemDecoration.
     */
    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner uses the app's pink colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        ifNull = view.findViewById(R.id.if_null);
        calendarContent = view.findViewById(R.id.calendar_content);
        foodRecyclerView = view.findViewById(R.id.food_recyclerView);

        foodRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        waterRecyclerView = view.findViewById(R.id.water_recyclerView);
        waterRecyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        waterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        sleepRecyclerView = view.findViewById(R.id.sleep_recyclerView);
        sleepRecyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        sleepRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        sportRecyclerView = view.findViewById(R.id.sport_recyclerView);
        sportRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // The progress ring and the two step texts are filled only by loadSteps.
        stepProgress = view.findViewById(R.id.stepProgress);

        stepSum = view.findViewById(R.id.step_sum);
        stepLast = view.findViewById(R.id.step_last);

    }
}
