/*
 * Shows one day's exercise records for the signed-in user, with a header ring chart that splits
 * the day's total into low, medium and high intensity, and lets the user add and delete entries.
 * onCreateView binds the views and works out today's and yesterday's date strings, and
 * onViewCreated shows a loading state and then calls initData after 200 ms. initData posts a "get"
 * request to the daily API for the date picked by isToday, then rebuilds the adapter, header and
 * footer from the reply. submit and delete post "set" and "delete" requests, reload through
 * initData and set isUpdated, which makes leaving the screen ask the home fragment to refresh. The
 * header's toggle flips isToday and reloads.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.lau.StateView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.SportRecordAdapter;
import com.synolor.youngplus.bean.CircleProgressBean;
import com.synolor.youngplus.bean.SportBean;
import com.synolor.youngplus.custom.CircleSportProgressBar;
import com.synolor.youngplus.custom.CustomNumberKeyBoard2;
import com.synolor.youngplus.custom.MsgDialog;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportRecordFragment extends BaseFragment {
    private View view;
    /**
     * Created anew on every initData call; submit and delete read it, and they can only be reached
     * from listeners that initData attaches, so it is set by then.
     */
    private User user;
    private LinearLayout ifNull;
    private ImageView sportAdd;
    private FloatingActionButton actionButton;
    private FloatingActionMenu actionMenu;
    private StateView stateView;
    /**
     * Used only to delay the first load after the view is created.
     */
    private Handler mHandler = new Handler();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView ifNullContent;
    /**
     * Both date strings are computed once in onCreateView, not per request; isToday picks which
     * one the get and set requests send.
     */
    private String dateYesterday;
    private String dateToday;
    private boolean isToday;
    /**
     * Set after a successful add or delete; refreshFrontPage skips the home refresh while it is
     * false.
     */
    private boolean isUpdated = false;
    /**
     * Colours for the low, medium and high ring slices, in the order the slices are added in
     * initData.
     */
    private int axisColor = Color.parseColor("#BBE34C");
    private int axisColor1 = Color.parseColor("#61B3FF");
    private int axisColor2 = Color.parseColor("#FFAF64");

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button shows the loading state again and repeats the same request for the
        // current day.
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
        // The first load runs 200 ms after the view exists; initData relies on views bound in
        // onCreateView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sport_record, container, false);
        // initView must run first, because initSwipe, initDate's callers and initData all use the
        // fields it binds.
        initView();
        initTopBar();
        initSwipe();
        initDate();
        return view;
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

    private void initDate() {
        // Yesterday is derived from today through getPreDate, so the two strings always use the
        // same "-" separator.
        this.dateToday = formatDate(getTodayDate(), "-");
        this.dateYesterday = formatDate(getPreDate(getTodayDate()).getTime(), "-");
        this.isToday = true;
    }

    /**
     * value is an "h:mm" duration built by the keyboard and unit is the intensity key ("low",
     * "medium", "high" or empty); the date is chosen from isToday at send time. On success the
     * list reloads and isUpdated is set, but on error only the network message is shown and
     * isUpdated stays as it was.
     */
    private void submit(String value, String unit) {
        String date = this.isToday ? this.dateToday : this.dateYesterday;

        Map<String, String> map = new HashMap<>();
        map.put("uid", user.getUserId());
        map.put("action", "set");
        map.put("key", "sport");
        map.put("date", date);
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        // A failed put is logged, and the object is still added to the array.
        try {
            object.put("value", value);
            object.put("unit", unit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(object);
        // The server gets the record list as a JSON array with one object, encoded as a string
        // parameter.
        map.put("list", array.toString());
        new JSONResponse(mActivity, API.API_DAILY, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean err) {
                if (err) {
                    showNetErr();
                    return;
                }
                initData();
                isUpdated = true;
                Log.i(TAG, "onComplete: json sport = " + json);

            }
        });


    }

    /**
     * Called with the id of the long-pressed record; a successful delete reloads the current day
     * and marks the page as updated for the home screen.
     */
    public void delete(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", user.getUserId());
        map.put("action", "delete");
        map.put("id", id);
        new JSONResponse(mActivity, API.API_DAILY, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean err) {
                if (err) {
                    showNetErr();
                    return;
                }
                initData();
                isUpdated = true;
                showMsg("已刪除一項");
                Log.i(TAG, "onComplete: json water = " + json);

            }
        });


    }


    private void initData() {
        // The empty-state view is hidden before the request and is shown again only if the reply
        // has no records.
        ifNull.setVisibility(View.GONE);
        String date;
        if (isToday) {
            date = this.dateToday;
            ifNullContent.setText("今日還沒有任何運動記錄\n建議每天都堅持鍛煉哦");
        } else {
            date = this.dateYesterday;
            ifNullContent.setText("昨日沒有任何運動記錄\n建議每天都堅持鍛煉哦");
        }
        // The add listener is attached here, so the add button does nothing before the first load.
        sportAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNumberKeyboard("小時", "分鐘", mActivity.getResources().getColor(R.color.yp_health_green));

            }
        });
        user = new User(mActivity);
        Map<String, String> map = new HashMap<>();
        map.put("uid", user.getUserId());
        map.put("action", "get");
        map.put("key", "sport");
        map.put("date", date);
        new JSONResponse(mActivity, API.API_DAILY, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean err) {
                Log.i(TAG, "onComplete: sport record json " + json);
                // The refresh spinner is stopped for both error and success replies.
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                // On error the add button keeps its state, so on a first failed load it stays
                // hidden.
                if (err) {
                    stateView.showRetry();
                    return;
                }
                stateView.showContent();
                // The add button is shown only after a successful reply; initView hides it at
                // start.
                sportAdd.setVisibility(View.VISIBLE);
                JSONArray array;
                JSONObject objectExtra;
                try {
                    // Any rc other than 0 leaves the list and header as they were, even though the
                    // content state is shown.
                    if (json.getInt("rc") == 0) {
                        String total = "";
                        // With no sum, total stays "" and timeToFloat turns it into 0.
                        if (json.has("sum")) {
                            total = json.getString("sum");
                        }
                        if (json.has("target")) {
                            json.getString("target");
                        }


                        // data and extra are required; if either is missing, the JSONException is
                        // caught below and no new adapter is set.
                        array = json.getJSONArray("data");
                        objectExtra = json.getJSONObject("extra");

                        // Each intensity total is an "h:mm" string, the form that timeToFloat and
                        // fillTimeInHeaderView both split at the colon.
                        String low = objectExtra.getString("low");
                        String medium = objectExtra.getString("medium");
                        String high = objectExtra.getString("high");

                        JSONObject object;
                        List<SportBean> sportBeans = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);

                            String id = "";
                            if (object.has("id")) {
                                id = object.getString("id");
                            }

                            String number = "";
                            if (object.has("value")) {
                                number = object.getString("value");
                            }


                            String time = "";

                            if (object.has("created")) {
                                // The created timestamp is reduced to its time of day; a value
                                // that does not parse becomes "".
                                time = reFormatTime(object.getString("created"));
                            }

                            String unit = "";
                            if (object.has("unit")) {
                                unit = object.getString("unit");
                            }

                            sportBeans.add(new SportBean(id, time, number, unit));
                        }
                        List<CircleProgressBean> circleProgressBeans = new ArrayList<>();

                        // Each slice is its share of the total, e.g. total "1:30" is 1.5 h and low
                        // "0:45" is 0.75 h, giving 0.5. A total of 0 makes the float division give
                        // NaN or Infinity, and that value is passed on unchanged.
                        float totalTime = timeToFloat(total);

                        circleProgressBeans.add(new CircleProgressBean(timeToFloat(low) / totalTime, axisColor));
                        circleProgressBeans.add(new CircleProgressBean(timeToFloat(medium) / totalTime, axisColor1));
                        circleProgressBeans.add(new CircleProgressBean(timeToFloat(high) / totalTime, axisColor2));

                        ifNull.setVisibility(sportBeans.size() == 0 ? View.VISIBLE : View.GONE);

                        // A new adapter is built on every load and replaces the previous one,
                        // together with its header and footer.
                        final SportRecordAdapter sportRecordAdapter = new SportRecordAdapter(mActivity, sportBeans, R.layout.item_sport_record);

                        recyclerView.setAdapter(sportRecordAdapter);

                        // The position is used directly as an index into sportBeans for the record
                        // id sent to delete.
                        sportRecordAdapter.setOnItemLongClickListener(new CommonAdapter.setOnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(final int position) {
                                new MsgDialog(mActivity)
                                        .setTitle("確定要刪除這項運動記錄嗎？")
                                        .setPositive("刪除", mActivity.getResources().getColor(R.color.yp_health_green),
                                                new MsgDialog.setPositiveButton() {
                                                    @Override
                                                    public void onClick(AlertDialog dialog) {
                                                        dialog.dismiss();
                                                        delete(sportBeans.get(position).getId());
                                                    }
                                                })
                                        .setNegative("取消", mActivity.getResources().getColor(R.color.yp_health_green),
                                                new MsgDialog.setNegativeButton() {
                                                    @Override
                                                    public void onClick(AlertDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                            }
                        });
                        // The header and footer are built only while the fragment has a host
                        // activity; otherwise the list shows rows alone.
                        if (mActivity != null) {
                            View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_sport_record, recyclerView, false);

                            CircleSportProgressBar bar = headerView.findViewById(R.id.sportProgress);

                            TextView lowH = headerView.findViewById(R.id.low_h);
                            TextView lowM = headerView.findViewById(R.id.low_m);
                            TextView mediumH = headerView.findViewById(R.id.medium_h);
                            TextView mediumM = headerView.findViewById(R.id.medium_m);
                            TextView highH = headerView.findViewById(R.id.high_h);
                            TextView highM = headerView.findViewById(R.id.high_m);
                            TextView toggleBut = headerView.findViewById(R.id.toggle_record);
                            // The toggle is labelled with the other day, the one it switches to.
                            toggleBut.setText(isToday ? "查看昨日記錄" : "查看今日記錄");
                            toggleBut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Flipping isToday changes both the date sent and the texts,
                                    // then the whole screen is reloaded.
                                    isToday = !isToday;
                                    initData();
                                }
                            });


                            // Each of low, medium and high must contain a colon; without one,
                            // split[1] throws ArrayIndexOutOfBoundsException, which the
                            // JSONException catch does not handle.
                            fillTimeInHeaderView(low, lowH, lowM);
                            fillTimeInHeaderView(medium, mediumH, mediumM);
                            fillTimeInHeaderView(high, highH, highM);

                            sportRecordAdapter.setHeaderView(headerView);

                            bar.setProgresses(circleProgressBeans);
                            bar.setInnerText(isToday ? "今日已運動" : "昨日已運動", "", "");
                            // The ring receives the raw total string, while the slices receive
                            // fractions.
                            bar.setProgress(total);
                            sportRecordAdapter.setHeaderView(headerView);

                            View footerView = new View(mActivity);
                            // Adds 80 dp of empty space after the last row.
                            footerView.setMinimumHeight(ConvertUtils.dp2px(80));
                            sportRecordAdapter.setFooterView(footerView);
                        }


                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    // Converts "h:mm" into hours as a float; anything not in two parts, such as a missing sum, is 0
    private float timeToFloat(String s) {
        String[] split = s.split(":");
        if (split.length != 2) return 0;
        // For example "1:30" gives 1 + 30/60 = 1.5; a part that is not a number throws
        // NumberFormatException.
        return Float.parseFloat(split[0]) + (Float.parseFloat(split[1]) / 60);
    }

    /**
     * Shows the hours and minutes of an "h:mm" string in two fields; the input must contain a
     * colon.
     */
    private void fillTimeInHeaderView(String s, TextView hour, TextView minute) {
        String[] split = s.split(":");
        hour.setText(split[0]);
        minute.setText(split[1]);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and returns only "HH:mm", so a time part of
     * 08:05:30 shows as 08:05; text that does not parse gives "".
     */
    public String reFormatTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            SimpleDateFormat newF = new SimpleDateFormat("HH:mm", Locale.CHINA);
            return newF.format(date);
        }
        return "";
    }

    /**
     * Opens a bottom popup with a two-field keyboard for hours and minutes and a header of
     * intensity radio buttons, with low checked in advance.
     */
    private void showNumberKeyboard(String unit, String unit1, int colorStyle) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_number_keyboard2, null, false);

        CustomNumberKeyBoard2 keyBoard = contentView.findViewById(R.id.keyboard);

        View header = LayoutInflater.from(mActivity).inflate(R.layout.header_popup_sport, keyBoard, false);
        RadioGroup radioGroup = header.findViewById(R.id.radioGroup);
        RadioButton rb_low = header.findViewById(R.id.rb_low);
        rb_low.setChecked(true);

        keyBoard.setHeader(header);

        // Both fields start empty on every opening, so no earlier entry carries over.
        keyBoard.setValue("");
        keyBoard.setValue1("");

        // The focusable flag lets the popup take input focus while it is open.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The window is dimmed while the popup is open; the dismiss listener puts the alpha back
        // to 1 however the popup closes.
        setWindowAlpha(0.6f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        keyBoard.setUnit(unit).setUnit1(unit1)
                .setStyleColor(colorStyle)
                .setPositive(new CustomNumberKeyBoard2.onConfirm() {
                    @Override
                    public void onConfirm(String hours, String minutes) {
                        // Both fields are required; if either is empty a message is shown and the
                        // popup stays open.
                        if (!hours.equals("") && !minutes.equals("")) {
                            popupWindow.dismiss();
                            String intensity;
                            // Maps the checked button to the intensity key sent as unit; because
                            // low starts checked, the empty default is reached only if no button
                            // is checked.
                            switch (radioGroup.getCheckedRadioButtonId()) {
                                case R.id.rb_low:
                                    intensity = "low";
                                    break;
                                case R.id.rb_medium:
                                    intensity = "medium";
                                    break;
                                case R.id.rb_high:
                                    intensity = "high";
                                    break;
                                default:
                                    intensity = "";
                            }
                            // Normalises the entry: hours "02" becomes "2" and minutes "5" becomes
                            // "05", so the value sent is "2:05"; text that is not digits makes
                            // parseInt throw.
                            String hourText = String.format(Locale.CHINA, "%d", Integer.parseInt(hours));
                            String minuteText = String.format(Locale.CHINA, "%02d", Integer.parseInt(minutes));
                            submit(hourText + ":" + minuteText, intensity);

                        } else {
                            showMsg("時間不能為空");
                        }
                    }
                })
                .setNegative(new CustomNumberKeyBoard2.onCancel() {
                    @Override
                    public void onCancel() {
                        popupWindow.dismiss();
                    }
                });


    }


    /**
     * Binds the layout's views once per created view; the add button starts hidden until a load
     * succeeds.
     */
    private void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
        ifNullContent = view.findViewById(R.id.if_null_content);
        stateView = view.findViewById(R.id.stateView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_health_green);
        sportAdd = view.findViewById(R.id.sport_add);
        sportAdd.setVisibility(View.GONE);
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.setTitle("運動記錄");
        simpleTopBar.getTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_light_black));
        // The back icon closes the screen, restores the system bar theme set to false below, and
        // refreshes the home page if records changed.
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                setSystemBarTheme(mActivity, true);
                refreshFrontPage();

            }
        });
        simpleTopBar.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast to Nav for the chart screen.
                Nav nav = (Nav) mActivity;
                // The cast needs a host that implements Nav, or it throws ClassCastException; the
                // null check only covers a missing host.
                if (nav != null) {
                    nav.toSportRecordChart();
                }
            }
        });
        // This screen uses the false bar theme while open; each way out sets it back to true.
        setSystemBarTheme(mActivity, false);
    }

    /**
     * Refreshes the home fragment, looked up by its class name as tag, only when a record was
     * added or deleted on this screen.
     */
    private void refreshFrontPage() {
        if (this.isUpdated) {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                HomeFragment2 fragment = (HomeFragment2) manager.findFragmentByTag(HomeFragment2.class.getName());
                if (fragment != null) {
                    fragment.refreshPageHome();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        setSystemBarTheme(mActivity, true);
        refreshFrontPage();
        return true;
    }
}
