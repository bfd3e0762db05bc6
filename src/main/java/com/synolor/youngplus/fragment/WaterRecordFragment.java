/*
 * Shows one day's water-intake records, today or yesterday, fetched from the daily API, and lets
 * the user add or delete entries. onCreateView builds the views and dates. onViewCreated shows a
 * loading state, then 200 ms later builds the circular floating menu and runs the first initData
 * load. The menu's preset buttons or the custom keyboard call submit, and a long press on a row
 * calls delete; a success in either reloads through initData and sets isUpdated. The shared
 * isToday flag chooses the date for both the query and submit, and leaving the page detaches the
 * floating button and refreshes the home fragment if anything changed.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.lau.StateView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.WaterRecordAdapter;
import com.synolor.youngplus.bean.WaterBean;
import com.synolor.youngplus.custom.CustomNumberKeyBoard;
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

/**
 * The fields below are shared by the load, submit and delete callbacks. All of them are set from
 * the view setup or from initData rather than in the constructor.
 */
public class WaterRecordFragment extends BaseFragment {
    private View view;
    private RecyclerView recyclerView;
    private LinearLayout ifNull;
    private TextView ifNullContent;
    /**
     * Selects which date both initData queries and submit writes to. It starts true in initDate
     * and is flipped only by the header's toggle button.
     */
    private boolean isToday;
    /**
     * These are computed once per view creation in initDate, so a page left open across midnight
     * keeps its original dates until the view is recreated.
     */
    private String dateToday, dateYesterday;
    /**
     * Used only to delay the first menu build and data load in onViewCreated.
     */
    private Handler mHandler = new Handler();
    private FloatingActionButton actionButton;
    private FloatingActionMenu actionMenu;
    /**
     * Replaced on every initData call. submit and delete read it for the uid, so they rely on
     * initData having run at least once.
     */
    private User user;
    private StateView stateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true after any successful add or delete. refreshFrontPage reads it so the home
     * fragment reloads only when this page changed data.
     */
    private boolean isUpdated;


    public WaterRecordFragment() {
        isUpdated = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry layout's button switches back to the loading state and repeats the same query
        // for the current isToday date.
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

        // initFloatingMenu runs before initData inside the same Runnable, so the user field is set
        // before any sub-button click can reach submit.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFloatingMenu();
                initData();
            }
        }, 200);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come first, because initSwipe and the later initData both use the views it
        // looks up.
        view = inflater.inflate(R.layout.fragment_water_record, container, false);
        initView();
        initTopBar();
        initSwipe();
        initDate();
        return view;
    }

    /**
     * Pulling down reloads the same day. The spinner is turned off inside initData's response
     * callback, on both error and success.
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

    //初始化日期
    private void initDate() {
        // Yesterday is derived from today's date through getPreDate. Each new view resets the page
        // to today.
        dateToday = formatDate(getTodayDate(), "-");
        dateYesterday = formatDate(getPreDate(getTodayDate()).getTime(), "-");
        isToday = true;
    }

    //初始化懸浮按鈕
    private void initFloatingMenu() {
        // This 80 dp size is shared by the main button, each sub-button, and the list footer's
        // height.
        int size = ConvertUtils.dp2px(80);
        ImageView itemIcon = new ImageView(mActivity);
        itemIcon.setImageResource(R.drawable.yp_water_add);
        itemIcon.setPadding(10, 10, 10, 10);
        actionButton = new FloatingActionButton.Builder(mActivity)
                .setContentView(itemIcon)
                .build();
        actionButton.setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER, new FrameLayout.LayoutParams(size, size));
        actionButton.setBackgroundResource(R.drawable.bg_floating_button);

        SubActionButton.Builder subBuilder = new SubActionButton.Builder(mActivity);

        // Each preset closes the menu with animation and then submits its amount in ml as a
        // string, for the day currently shown.
        SubActionButton subButton1 = getSubActionButton(subBuilder, "100ml", size);
        subButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                submit("100");
            }
        });

        SubActionButton subButton2 = getSubActionButton(subBuilder, "200ml", size);
        subButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                submit("200");
            }
        });

        SubActionButton subButton3 = getSubActionButton(subBuilder, "300ml", size);
        subButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                submit("300");
            }
        });

        // The custom entry does not submit directly. It opens the number keyboard, whose confirm
        // callback calls submit with the typed value.
        SubActionButton subButton4 = getSubActionButton(subBuilder, "自定義", size);
        subButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                showNumberKeyboard("ml", mActivity.getResources().getColor(R.color.yp_water_blue));
            }
        });

        // The four sub-buttons fan out over a 140-degree arc, from 200 to 340 degrees, at a radius
        // of 120 dp around the main button.
        actionMenu = new FloatingActionMenu.Builder(mActivity)
                .addSubActionView(subButton1)
                .addSubActionView(subButton2)
                .addSubActionView(subButton3)
                .addSubActionView(subButton4)
                .attachTo(actionButton)
                .setStartAngle(200)
                .setEndAngle(340)
                .setRadius(ConvertUtils.dp2px(120))
                .build();

        // While the menu is open, the main button turns gray and its plus icon rotates 45 degrees.
        // Closing the menu restores both.
        actionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                actionButton.setBackgroundResource(R.drawable.bg_floating_button_gray);
                itemIcon.setRotation(45);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                actionButton.setBackgroundResource(R.drawable.bg_floating_button);
                itemIcon.setRotation(0);
            }
        });

    }

    //送出資料至API
    private void submit(String value) {
        // The entry goes to whichever day is on screen, so adding while viewing yesterday records
        // it under yesterday.
        String submitDate = isToday ? dateToday : dateYesterday;
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "set");
        params.put("key", "water");
        params.put("date", submitDate);
        // The API expects a JSON array serialized into a string parameter. For example,
        // submit("200") sends [{"value":"200","unit":"ml"}].
        JSONArray list = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("value", value);
            object.put("unit", "ml");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.put(object);
        params.put("list", list.toString());
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                // On failure only an error message appears and the list is left as is. On success
                // the list reloads and isUpdated marks the home page for refresh.
                if (error) {
                    //若沒有網路則顯示錯誤訊息
                    showNetErr();
                } else {
                    initData();
                    isUpdated = true;
                    Log.i(TAG, "onComplete: json water = " + json);
                }
            }
        });
    }

    //送出刪除
    public void delete(String deleteId) {
        // Deletion needs only the record id and uid. The date is not sent because the id
        // identifies the entry.
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "delete");
        params.put("id", deleteId);
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                if (error) {
                    showNetErr();
                } else {
                    //刪除後重新初始化資料
                    initData();
                    isUpdated = true;
                    showMsg("已刪除一項");
                    Log.i(TAG, "onComplete: json water = " + json);
                }
            }
        });
    }

    //設定懸浮按鈕
    private SubActionButton getSubActionButton(SubActionButton.Builder subBuilder, String itemName, int size) {
        // Sub-buttons display a text label instead of an icon. The shared builder receives a new
        // content view for each call.
        TextView itemIcon = new TextView(mActivity);
        itemIcon.setText(itemName);
        itemIcon.setTextColor(Color.WHITE);
        SubActionButton button = subBuilder.setContentView(itemIcon).build();
        button.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        button.setBackgroundResource(R.drawable.bg_floating_button);
        return button;
    }

    //初始化資料
    private void initData() {
        //重置空白提示狀態
        ifNull.setVisibility(View.GONE);

        //若目前狀態為true 則顯示今日資料 否則顯示昨日資料
        final String queryDate = isToday ? dateToday : dateYesterday;

        //設定空字串畫面
        ifNullContent.setText(isToday ? "今日還沒有任何喝水記錄\n建議及時補充水份哦" : "昨日沒有任何喝水記錄\n建議及時補充水份哦");


        // This assignment is the one submit and delete depend on for the uid.
        user = new User(mActivity);

        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "get");
        params.put("key", "water");
        params.put("date", queryDate);
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                // The refresh spinner stops before the error check, so it never stays spinning
                // after a failed load.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Connection errors swap the whole page for the retry layout. Any response that
                // arrives shows content.
                if (error) {
                    //連線過程有錯誤顯示重試訊息
                    stateView.showRetry();
                } else {
                    //正常顯示畫面
                    stateView.showContent();
                    try {
                        // Only rc 0 is handled. For any other code the content view shows with the
                        // previous list and with the empty hint left hidden.
                        int rc = json.getInt("rc");
                        if (rc == 0) {
                            // A missing sum or target becomes an empty string. The header treats
                            // an empty target as unset and an empty sum as 0.
                            String sum = json.has("sum") ? json.getString("sum") : "";
                            String target = json.has("target") ? json.getString("target") : "";
                            JSONArray list = json.getJSONArray("data");
                            final List<WaterBean> recordList = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                // Missing fields become empty strings. For example, a created
                                // value with time 08:05:30 is shown as "08:05", and an unparseable
                                // one as "".
                                String record_id = object.has("id") ? object.getString("id") : "";
                                String record_num = object.has("value") ? object.getString("value") : "";
                                String record_time = object.has("created") ? reFormatTime(object.getString("created")) : "";
                                recordList.add(new WaterBean(record_id, record_time, record_num));
                            }
                            //若清單為空 顯示提示語
                            ifNull.setVisibility(recordList.size() == 0 ? View.VISIBLE : View.GONE);

                            //設定列表
                            WaterRecordAdapter adapter = new WaterRecordAdapter(mActivity, recordList, R.layout.item_water_record);
                            // Every load builds a new adapter, which replaces the previous one
                            // together with its header, footer and long-press listener.
                            recyclerView.setAdapter(adapter);

                            // The dialog's delete uses the recordList captured from this load, so
                            // it sends the id of the row at that position in this response.
                            adapter.setOnItemLongClickListener(new CommonAdapter.setOnItemLongClickListener() {
                                @Override
                                public void onItemLongClick(final int position) {
                                    new MsgDialog(mActivity).setTitle("確定要刪除這項喝水記錄嗎？")
                                            .setPositive("刪除", mActivity.getResources().getColor(R.color.yp_water_blue), new MsgDialog.setPositiveButton() {
                                                @Override
                                                public void onClick(AlertDialog dialog) {
                                                    dialog.dismiss();
                                                    delete(recordList.get(position).getId());
                                                }
                                            })
                                            .setNegative("取消", mActivity.getResources().getColor(R.color.yp_water_blue), new MsgDialog.setNegativeButton() {
                                                @Override
                                                public void onClick(AlertDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            });
                            // The header and footer are added only while the fragment still has
                            // its activity, because the response may arrive after it has detached.
                            if (mActivity != null) {
                                View header = LayoutInflater.from(mActivity).inflate(R.layout.header_water_record, recyclerView, false);
                                final TextView used = header.findViewById(R.id.used);
                                final TextView last = header.findViewById(R.id.last);
                                final TextView last_label = header.findViewById(R.id.last_label);
                                final TextView top_text = header.findViewById(R.id.top_text);
                                final TextView toggle_record = header.findViewById(R.id.toggle_record);

                                // The toggle label always names the other day. From today it reads
                                // "view yesterday", and from yesterday it reads "view today".
                                toggle_record.setText(isToday ? "查看昨日記錄" : "查看今日記錄");
                                top_text.setText(isToday ? "今日已攝入 (ml)" : "昨日已攝入 (ml)");
                                used.setText(sum);

                                // An empty target means the response had no target. Otherwise the
                                // remainder is computed as a float, so a sum of 1200 and a target
                                // of 2000 shows "800.0ml"; an empty sum counts as 0.
                                if (target.equals("")) {
                                    last.setText("");
                                    last_label.setText("未設定目標");
                                } else {
                                    Float fUsed = sum.equals("") ? 0f : Float.parseFloat(sum);
                                    Float fTarget = Float.parseFloat(target);

                                    // A zero target falls to the unset branch whenever the sum is
                                    // not negative. For example, a sum of 0 with a target of 0
                                    // shows the unset label, and 2000 against 2000 shows the
                                    // target as reached.
                                    if (fUsed < fTarget) {
                                        last.setText((fTarget - fUsed) + "ml");
                                        last_label.setText("距離目標還差");
                                    } else if (fTarget == 0) {
                                        last.setText("");
                                        last_label.setText("未設定目標");
                                    } else {
                                        last.setText("");
                                        last_label.setText("已達到目標");
                                    }
                                }

                                // Flipping isToday and reloading rebuilds the header, so both
                                // labels and the empty-list hint follow the new day.
                                toggle_record.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isToday = !isToday;
                                        initData();
                                    }
                                });

                                // The footer adds 80 dp of blank space at the end of the list, the
                                // same height as the floating button at the bottom center.
                                adapter.setHeaderView(header);
                                View footerView = new View(mActivity);
                                footerView.setMinimumHeight(ConvertUtils.dp2px(80));
                                adapter.setFooterView(footerView);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Converts a server timestamp to hour and minute. Input that does not match "yyyy-MM-dd
     * HH:mm:ss" returns an empty string instead of throwing.
     */
    public String reFormatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null)
            return "";
        SimpleDateFormat sd = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sd.format(date);
    }

    //外掛鍵盤
    private void showNumberKeyboard(String unit, int color) {

        final View keyboardView = LayoutInflater.from(mActivity).inflate(R.layout.popup_number_keyboard, null, false);
        CustomNumberKeyBoard keyboard = keyboardView.findViewById(R.id.keyboard);
        keyboard.setValue("0");
        // The final true makes the popup focusable, so it takes key input and a touch outside
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        // The keyboard opens at the bottom of the fragment's root view while the window dims to
        // 0.6 alpha. The dismiss listener restores full alpha whatever closes the popup.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // The keyboard starts at "0", and on confirm its string value is passed to submit
        // unchanged, with ml as the unit.
        keyboard.setUnit(unit).setStyleColor(color)
                .setPositive(new CustomNumberKeyBoard.onConfirm() {
                    @Override
                    public void onConfirm(String value) {
                        popupWindow.dismiss();
                        submit(value);
                    }
                }).setNegative(new CustomNumberKeyBoard.onCancel() {
            @Override
            public void onCancel() {
                popupWindow.dismiss();
            }
        });

    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
        ifNullContent = view.findViewById(R.id.if_null_content);
        stateView = view.findViewById(R.id.stateView);

        // The list is vertical and not reversed, so rows appear in the order the API returns them.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_water_blue);
    }

    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);
        topBar.setTitle("喝水記錄");
        // The back icon leaves the page, removes the floating button, and refreshes the home page
        // only if isUpdated is set.
        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                detachFloatingButton();
                refreshFrontPage();
            }
        });
        topBar.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button is detached before opening the chart because it sits outside
                // this fragment's layout. attachFloatingButton rebuilds it when needed.
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    detachFloatingButton();
                    nav.toWaterRecordChart();
                }
            }
        });
    }

    private void detachFloatingButton() {
        // The check makes repeated calls harmless. The menu closes without animation so it does
        // not stay open after the button goes away.
        if (actionButton != null && actionButton.isAttachedToWindow()) {
            actionButton.detach();
            actionMenu.close(false);
        }
    }

    /**
     * Builds a new button and menu through initFloatingMenu instead of re-attaching the detached
     * ones.
     */
    public void attachFloatingButton() {
        initFloatingMenu();
    }

    private void refreshFrontPage() {
        if (isUpdated) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                // The home fragment is looked up by its class name used as the tag. If it is
                // absent, nothing is refreshed.
                HomeFragment2 homeFragment2 = (HomeFragment2) fm.findFragmentByTag(HomeFragment2.class.getName());
                if (homeFragment2 != null) {
                    homeFragment2.refreshPageHome();
                }
            }
        }
    }

    /**
     * Unlike the top-bar back icon, this does not call back() itself. It only detaches the button,
     * refreshes the home page if needed, and returns true.
     */
    @Override
    public boolean onBackPressed() {
        detachFloatingButton();
        refreshFrontPage();
        return true;
    }
}
