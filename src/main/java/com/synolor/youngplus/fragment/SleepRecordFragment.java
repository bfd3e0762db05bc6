/*
 * Shows the user's sleep records for today or yesterday, loaded from the daily API with key
 * "sleep", in a list with a progress-arc header and a blank footer. A floating button fans out
 * preset durations (1, 2, 3 hours) and a custom entry that opens a number keyboard; each choice
 * posts a "set" request and reloads the list. Long-pressing a row asks for confirmation and posts
 * a "delete" request. isToday picks which date every request uses, and isUpdated records whether
 * anything changed so the home fragment is refreshed when leaving.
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
import com.synolor.youngplus.adapter.SleepRecordAdapter;
import com.synolor.youngplus.bean.SleepBean;
import com.synolor.youngplus.custom.ArcSleepProgressBar;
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

public class SleepRecordFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private User user;
    private View view;
    private FloatingActionButton actionButton;
    private FloatingActionMenu actionMenu;
    private LinearLayout ifNull;
    private TextView ifNullContent;
    /**
     * Chooses between dateToday and dateYesterday for initData and submit; the header toggle flips
     * it and initDate resets it to true whenever a new view is created.
     */
    private boolean isToday;
    /**
     * Both date strings are computed once in initDate when the view is created, not on each
     * request.
     */
    private String dateToday;
    private String dateYesterday;
    private Handler mHandler = new Handler();
    private StateView stateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true after any successful add or delete; refreshFrontPage only asks the home
     * fragment to reload when it is set.
     */
    private boolean isUpdated = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading and retry layouts must be registered before showLoading, or the state view has
        // nothing to show.
        stateView.setLoadingLayout(R.layout.base_loading_purple);
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View viewRetry) {
                // The click handler is attached to the retry layout's inner button; retrying shows
                // the loading layout again and re-runs the whole request.
                viewRetry.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        // The floating menu and the first load start 200 ms after view creation, while the loading
        // layout is already showing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFloatingMenu();
                initData();
            }
        }, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sleep_record, container, false);

        // initView must run first: it assigns the view fields that initTopBar and initSwipe read.
        initView();
        initTopBar();
        initSwipe();
        initDate();

        return view;

    }

    private void initDate() {
        // Both dates go through the base-class date helpers with "-" as the separator, so today
        // and the day before use the same format.
        dateToday = formatDate(getTodayDate(), "-");
        dateYesterday = formatDate(getPreDate(this.getTodayDate()).getTime(), "-");
        isToday = true;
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

    private void initFloatingMenu() {
        // One size in pixels, taken from 80dp, is shared by the main button and all four
        // sub-buttons.
        int buttonSize = ConvertUtils.dp2px(80);
        ImageView actionImage = new ImageView(mActivity);
        actionImage.setImageResource(R.drawable.yp_water_add);
        actionImage.setPadding(10, 10, 10, 10);
        actionButton = new FloatingActionButton.Builder(mActivity)
                .setContentView(actionImage)
                .build();
        actionButton.setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER, new FrameLayout.LayoutParams(buttonSize, buttonSize));
        actionButton.setBackgroundResource(R.drawable.bg_floating_button_purple);

        SubActionButton.Builder subBuilder = new SubActionButton.Builder(mActivity);
        // Each preset label maps to an "H:MM" string for submit, for example "2小時" sends "2:00";
        // toggle(true) first closes the open menu with animation.
        SubActionButton sub1 = getSubActionButton(subBuilder, "1小時", buttonSize);
        sub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                submit("1:00");
            }
        });
        SubActionButton sub2 = getSubActionButton(subBuilder, "2小時", buttonSize);
        sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                submit("2:00");
            }
        });
        SubActionButton sub3 = getSubActionButton(subBuilder, "3小時", buttonSize);
        sub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                submit("3:00");
            }
        });
        SubActionButton sub4 = getSubActionButton(subBuilder, "自定義", buttonSize);
        sub4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
                // The custom entry closes the menu and opens a two-field keyboard whose units are
                // hours and minutes, in the purple theme colour.
                showNumberKeyboard(
                        "小時",
                        "分鐘",
                        mActivity.getResources().getColor(R.color.yp_health_purple)
                );
            }
        });

        // The four sub-buttons are spread over the 140-degree arc from 200 to 340 degrees at a
        // 120dp radius around the main button.
        actionMenu = new FloatingActionMenu.Builder(mActivity)
                .addSubActionView(sub1)
                .addSubActionView(sub2)
                .addSubActionView(sub3)
                .addSubActionView(sub4)
                .attachTo(actionButton)
                .setStartAngle(200)
                .setEndAngle(340)
                .setRadius(ConvertUtils.dp2px(120))
                .build();

        // The open state gets a grey background and a plus icon turned 45 degrees; closing
        // restores the purple background and zero rotation.
        actionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
                actionButton.setBackgroundResource(R.drawable.bg_floating_button_gray);
                actionImage.setRotation(45);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
                actionButton.setBackgroundResource(R.drawable.bg_floating_button_purple);
                actionImage.setRotation(0);
            }
        });
    }

    /**
     * Posts a "set" request for the day currently shown. The list parameter is JSON array text
     * with one object, e.g. [{"value":"1:00","unit":""}]. user must already have been assigned by
     * initData. Whenever there is no network error the list is reloaded and isUpdated is set. On a
     * network error only showNetErr runs and the list stays as it was.
     */
    private void submit(String time) {
        String date = isToday ? dateToday : dateYesterday;
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "set");
        params.put("key", "sleep");
        params.put("date", date);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", time);
            jsonObject.put("unit", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        params.put("list", jsonArray.toString());
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean neterror) {
                if (neterror) {
                    showNetErr();
                } else {
                    initData();
                    isUpdated = true;
                    Log.i(TAG, "onComplete: json sleep = " + json);
                }
            }
        });
    }

    /**
     * Removes the record with this server id. On success it reloads the current day, sets
     * isUpdated and shows a toast; on a network error nothing is reloaded. It relies on user
     * having been set by initData.
     */
    public void delete(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "delete");
        params.put("id", id);
        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean neterror) {
                if (neterror) {
                    showNetErr();
                } else {
                    initData();
                    isUpdated = true;
                    showMsg("已刪除一項");
                    Log.i(TAG, "onComplete: json water = " + json);
                }
            }
        });
    }

    /**
     * The same builder is reused for every sub-button. Each call replaces its content view before
     * build, so each button gets its own label while sharing size and background.
     */
    private SubActionButton getSubActionButton(SubActionButton.Builder builder, String text, int buttonSize) {
        TextView textView = new TextView(mActivity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);

        SubActionButton button = builder.setContentView(textView).build();
        button.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        button.setBackgroundResource(R.drawable.bg_floating_button_purple);
        return button;
    }

    /**
     * Loads the shown day's records and rebuilds the whole list. A new adapter, header and footer
     * are created on every successful response, so the toggle, add and delete actions all refresh
     * simply by calling this again. user is rebuilt here on each call, which is what submit and
     * delete later read.
     */
    private void initData() {
        // The empty-state layout is hidden while the request runs and is shown again only if the
        // response has no records.
        ifNull.setVisibility(View.GONE);
        String date = isToday ? dateToday : dateYesterday;
        // The empty-state message is chosen before the request so it matches the day being loaded.
        ifNullContent.setText(isToday ? "今日還沒有任何睡眠記錄\n建議明天保持充足的睡眠哦" : "昨日沒有任何睡眠記錄\n建議保持充足的睡眠哦");


        user = new User(mActivity);

        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", "get");
        params.put("key", "sleep");
        params.put("date", date);

        new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean neterror) {
                Log.i(TAG, "onComplete: sleep record json " + json);

                // The pull-to-refresh spinner is stopped for both successful and failed responses.
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                // A network error switches to the retry layout, whose button calls initData again.
                if (neterror) {
                    stateView.showRetry();
                } else {
                    stateView.showContent();
                    try {
                        int rc = json.getInt("rc");
                        // Only rc 0 is parsed. Any other code shows the content layout but leaves
                        // the old adapter and header in place.
                        if (rc == 0) {
                            // Missing "sum" or "target" become empty strings and are passed to the
                            // progress bar as they are.
                            String sum = json.has("sum") ? json.getString("sum") : "";
                            String target = json.has("target") ? json.getString("target") : "";

                            // A missing "data" array throws JSONException, which is caught below
                            // and leaves the list unchanged.
                            JSONArray jsonArray = json.getJSONArray("data");
                            final List<SleepBean> sleepBeanList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.has("id") ? jsonObject.getString("id") : "";
                                String value = jsonObject.has("value") ? jsonObject.getString("value") : "";
                                // "created" is reduced to hours and minutes. A timestamp whose
                                // time part is 23:05:09 shows as "23:05", and an unparseable one
                                // shows as an empty string.
                                String created = jsonObject.has("created") ? reFormatTime(jsonObject.getString("created")) : "";
                                sleepBeanList.add(new SleepBean(id, created, value));
                            }

                            ifNull.setVisibility(sleepBeanList.size() == 0 ? View.VISIBLE : View.GONE);

                            final SleepRecordAdapter adapter =
                                    new SleepRecordAdapter(mActivity, sleepBeanList, R.layout.item_sleep_record);
                            recyclerView.setAdapter(adapter);
                            // A long press opens a confirmation dialog. Confirming reads the id
                            // from sleepBeanList at the given position and passes it to delete,
                            // which reloads the list when it succeeds.
                            adapter.setOnItemLongClickListener(new CommonAdapter.setOnItemLongClickListener() {
                                @Override
                                public void onItemLongClick(final int position) {
                                    new MsgDialog(mActivity)
                                            .setTitle("確定要刪除這項睡眠記錄嗎？")
                                            .setPositive("刪除", mActivity.getResources().getColor(R.color.yp_health_purple), new MsgDialog.setPositiveButton() {
                                                @Override
                                                public void onClick(AlertDialog dialog) {
                                                    dialog.dismiss();
                                                    delete(sleepBeanList.get(position).getId());
                                                }
                                            })
                                            .setNegative("取消", mActivity.getResources().getColor(R.color.yp_health_purple), new MsgDialog.setNegativeButton() {
                                                @Override
                                                public void onClick(AlertDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            });

                            // Header and footer are only added while the fragment still has an
                            // activity, since both are inflated or built from it.
                            if (mActivity != null) {
                                View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_sleep_record, recyclerView, false);

                                ArcSleepProgressBar arcSleepProgressBar = headerView.findViewById(R.id.arcSleepProgressBar);
                                arcSleepProgressBar.setValue(target, sum);
                                TextView toggleRecord = headerView.findViewById(R.id.toggle_record);
                                // The toggle text names the other day, so on today's view it
                                // offers yesterday and the other way round.
                                toggleRecord.setText(isToday ? "查看昨日記錄" : "查看今日記錄");

                                arcSleepProgressBar.setTopText(isToday ? "今日睡眠總時長" : "昨日睡眠總時長");
                                toggleRecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Flipping isToday and reloading also changes the date for
                                        // later submits, so presets added while viewing yesterday
                                        // are stored under yesterday's date.
                                        isToday = !isToday;
                                        initData();
                                    }
                                });
                                adapter.setHeaderView(headerView);

                                // An empty footer 80dp high, the same height as the floating
                                // button, is appended after the last record.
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
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "HH:mm". A parse failure is only logged, leaving
     * date null, so the method returns "" instead of throwing.
     */
    public String reFormatTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String ret;
        if (date == null) {
            ret = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
            ret = sdf.format(date);
        }

        return ret;
    }

    /**
     * Shows a full-width keyboard popup at the bottom of the fragment and dims the window to 0.6
     * alpha; the dismiss listener restores full alpha whether the popup closes by confirm, cancel
     * or touching outside. Both fields start empty.
     */
    private void showNumberKeyboard(String unit, String unit1, final int color) {
        View numberkeyboard = LayoutInflater.from(mActivity).inflate(R.layout.popup_number_keyboard2, null, false);
        CustomNumberKeyBoard2 viewKeyboard = numberkeyboard.findViewById(R.id.keyboard);
        viewKeyboard.setValue("");
        viewKeyboard.setValue1("");

        final PopupWindow popupWindow = new PopupWindow(numberkeyboard,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        // view is the fragment root inflated in onCreateView; it serves only as the anchor window
        // for the popup.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        viewKeyboard.setUnit(unit).setUnit1(unit1).setStyleColor(color).setPositive(new CustomNumberKeyBoard2.onConfirm() {
            @Override
            public void onConfirm(String value, String value1) {

                // If either field is empty, a toast is shown and the popup stays open so the user
                // can finish the entry.
                if (value.equals("") || value1.equals("")) {
                    showMsg("時間不能為空");
                } else {
                    popupWindow.dismiss();
                    // Hours are written without padding and minutes with two digits, so inputs "7"
                    // and "5" submit "7:05".
                    String hour = String.format(Locale.CHINA, "%d", Integer.parseInt(value));
                    String min = String.format(Locale.CHINA, "%02d", Integer.parseInt(value1));
                    submit(hour + ":" + min);
                }
            }

        }).setNegative(new CustomNumberKeyBoard2.onCancel() {
            @Override
            public void onCancel() {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Looks up the views and gives the list a vertical linear layout; it must run before any
     * method that touches these fields.
     */
    private void initView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
        ifNullContent = view.findViewById(R.id.if_null_content);
        stateView = view.findViewById(R.id.stateView);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The refresh spinner uses the same purple as the rest of the screen.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_health_purple);
    }

    /**
     * The left icon leaves the screen; the right icon opens the sleep chart through the hosting
     * activity's Nav methods.
     */
    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);
        topBar.setTitle("睡眠記錄");
        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button is added separately from the fragment's layout, so it is
                // detached by hand when leaving, and the home page is refreshed if data changed.
                back();
                detachFloatingButton();
                refreshFrontPage();
            }
        });

        topBar.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav) mActivity;
                if (nav != null) {
                    // The floating button is detached before opening the chart screen;
                    // attachFloatingButton builds it again.
                    detachFloatingButton();
                    nav.toSleepRecordChart();
                }
            }
        });
    }

    /**
     * Only an attached button is detached. The menu is closed without animation at the same
     * moment, so it is not left open when the button comes back.
     */
    private void detachFloatingButton() {
        if (actionButton != null) {
            if (actionButton.isAttachedToWindow()) {
                actionButton.detach();
                actionMenu.close(false);
            }
        }
    }

    /**
     * Builds a new button and menu through initFloatingMenu instead of re-attaching the old
     * instances.
     */
    public void attachFloatingButton() {
        initFloatingMenu();
    }

    /**
     * Finds the home fragment by its class-name tag and asks it to reload, only when an add or
     * delete succeeded during this visit.
     */
    private void refreshFrontPage() {
        if (isUpdated) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                HomeFragment2 homePageFragment =
                        (HomeFragment2) fragmentManager.findFragmentByTag(HomeFragment2.class.getName());
                if (homePageFragment != null) {
                    homePageFragment.refreshPageHome();
                }
            }
        }
    }

    /**
     * Does the same cleanup as the top-bar back icon but does not call back() itself; the true
     * result goes to whatever code handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        detachFloatingButton();
        refreshFrontPage();
        return true;
    }
}
