/*
 * Shows one day's notifications in a swipe-refreshable list and lets the user change the day and
 * each notification's response. The day starts from getTodayDate in initTopBar, and it changes
 * through the picker or the previous and next arrows; every change stores selectDate and calls
 * loadData. loadData posts the user id and formatted date, parses each result entry through
 * parseItem and rebuilds the adapter and its click listeners. A row click records its position so
 * that refreshItem can later reload that one entry by id. A status click opens a dialog that
 * updates the row locally and then posts the chosen value through updateStatus.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.DialogSelectAdapter;
import com.synolor.youngplus.adapter.NotificationAdapter;
import com.synolor.youngplus.bean.DialogSelectBean;
import com.synolor.youngplus.bean.NotificationBean;
import com.synolor.youngplus.bean.NotificationOptionBean;
import com.synolor.youngplus.custom.CustomTopBarDatePicker;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.MaxHeightRecyclerView;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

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

/**
 * Fields are filled by initView during onCreateView, so every method that touches the views
 * assumes that onCreateView has already run.
 */
public class NotificationFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View view;
    private NotificationAdapter adapter;
    private List<NotificationBean> beanList;
    /**
     * Holds the day on screen, which every loadData call sends. It is null until initTopBar sets
     * it, and each arrow press, picker choice and refresh reuses it.
     */
    private Date selectDate;
    private LinearLayout ifNull;
    private User user;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StateView stateView;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private int[] STATUS_COLORS = API.STATUS_COLORS;
    /**
     * Holds the list position of the row last opened for detail, or -1 when there is none. It is
     * reset to -1 only after refreshItem gets a reply with error 0.
     */
    private int itemMayBeChanged = -1;

    /**
     * Runs after onCreateView, so stateView and selectDate are already set when the first load is
     * posted.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button re-enters the same path as the first load: it shows the loading state,
        // then reloads selectDate.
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
        // The first request runs 200 ms later on mHandler while the loading state is visible, and
        // stateView switches to content only in loadData's reply.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView binds the views that initTopBar and initSwipe use, and
        // initTopBar sets selectDate before any load can read it.
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        initView();
        initTopBar();
        initSwipe();
        return view;
    }

    /**
     * A pull-to-refresh reloads whatever day is currently selected, not necessarily today.
     */
    private void initSwipe() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(selectDate);
                }
            });
        }
    }

    private void initData() {
        loadData(selectDate);
    }


    /**
     * Wires the back icon, the date title and its two arrows. It also builds one picker that is
     * shared by the title tap and the arrows.
     */
    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        selectDate = getTodayDate();
        simpleTopBar.setTitleDatePickerText(formatDate(selectDate));

        final CustomTopBarDatePicker titleDatePicker = simpleTopBar.getTitleDatePicker();

        // The boolean array asks the picker for year, month and day only, so selected dates carry
        // no chosen time of day.
        TimePickerView pvTime = new TimePickerBuilder(mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectDate = date;
                titleDatePicker.setTitle(formatDate(date));
                loadData(selectDate);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setSubmitText("確定")
                .setCancelText("取消")
                .setSubmitColor(mActivity.getResources().getColor(R.color.yp_pink))
                .setCancelColor(mActivity.getResources().getColor(R.color.yp_pink))
                .setLineSpacingMultiplier(2.0f)
                .isDialog(true)
                .build();
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // In dialog mode, the picker's content is stretched to full width with no side margins
            // and anchored to the bottom of its container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.CENTER);//修改位置
            }
        }
        titleDatePicker.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });

        titleDatePicker.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows pass the calendar from getPreDate or getNextDate to pvTime.setDate,
                // so the next time the picker opens it starts on the day now shown rather than on
                // its last choice.
                Calendar calendar = getPreDate(selectDate);
                pvTime.setDate(calendar);
                selectDate = calendar.getTime();
                titleDatePicker.setTitle(formatDate(selectDate));
                loadData(selectDate);
            }
        });

        titleDatePicker.getRightIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = getNextDate(selectDate);
                pvTime.setDate(calendar);
                selectDate = calendar.getTime();
                titleDatePicker.setTitle(formatDate(selectDate));
                loadData(selectDate);
            }
        });
    }

    /**
     * Does nothing when no user is logged in. In that case no request is sent and the refresh
     * indicator is not started.
     */
    private void loadData(Date date) {
        user = new User(mActivity);
        if (user.isUserLoggedIn()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // The layout manager is replaced on every load, before the adapter is swapped in the
            // reply.
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

            // The request names the user, the get_log action and the day formatted with a dash
            // separator.
            Map<String, String> param = new HashMap<>();
            param.put("uid", user.getUserId());
            param.put("action", "get_log");
            param.put("date", formatDate(date, "-"));

            new JSONResponse(mActivity, API.API_NOTIFICATION, param, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean isNetworkError) {
                    Log.i(TAG, "onComplete: json = " + json);
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    // The content state is shown for every reply, including a network error, so
                    // the loading view never stays after an answer.
                    stateView.showContent();
                    if (isNetworkError) {
                        showNetErr();
                    } else {
                        try {
                            // An error value of 0 means success. Any other value shows the empty
                            // placeholder with an empty adapter, but beanList keeps the entries
                            // from the previous successful load.
                            if (json.getInt("error") == 0) {
                                JSONArray jsonArray = json.getJSONArray("result");
                                beanList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    beanList.add(parseItem(jsonArray, i));
                                }
                                // The placeholder is shown exactly when the day has zero entries.
                                // For example, an empty result array makes it visible over an
                                // empty list.
                                ifNull.setVisibility(beanList.size() > 0 ? View.GONE : View.VISIBLE);
                                adapter = new NotificationAdapter(mActivity, beanList, R.layout.item_notification);
                                recyclerView.setAdapter(adapter);
                                // Both listeners read the beanList field when a click happens, so
                                // they always index the list built by the latest successful load.
                                adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Nav nav = (Nav) mActivity;
                                        if (nav != null) {
                                            nav.toNotificationDetail(beanList.get(position).getId());
                                        }
                                        // The position is recorded so that refreshItem can reload
                                        // this one row after the detail screen, where its content
                                        // may change.
                                        itemMayBeChanged = position;
                                    }
                                });

                                adapter.setOnItemStatusClickListener(new NotificationAdapter.setOnItemStatusClickListener() {
                                    @Override
                                    public void onStatusClick(int position) {
                                        showStatusDialog(beanList.get(position), position);
                                    }
                                });
                            } else {
                                List<NotificationBean> list = new ArrayList<>();
                                ifNull.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                                adapter = new NotificationAdapter(mActivity, list, R.layout.item_notification);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply or entry empties the day, as a nonzero error code
                            // does, so neither the previous day's rows nor a half-parsed list stay.
                            beanList = new ArrayList<>();
                            ifNull.setVisibility(View.VISIBLE);
                            adapter = new NotificationAdapter(mActivity, beanList, R.layout.item_notification);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            });
        }
    }


    /**
     * Sends only the action and the stored row's id, with no uid or date. On success it swaps just
     * that row through updateOne instead of reloading the whole day.
     */
    public void refreshItem() {
        if (mActivity != null && itemMayBeChanged >= 0) {
            Map<String, String> param = new HashMap<>();
            param.put("action", "get_log");
            param.put("id", beanList.get(itemMayBeChanged).getId());
            Log.i(TAG, "onComplete: id = " + beanList.get(itemMayBeChanged).getId());
            new JSONResponse(mActivity, API.API_NOTIFICATION, param, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean isNetworkError) {
                    Log.i(TAG, "onComplete: json = " + json);
                    if (isNetworkError) {
                        showNetErr();
                    } else {
                        try {
                            if (json.getInt("error") == 0) {
                                JSONArray jsonArray = json.getJSONArray("result");
                                // Only the first result is used, because the request names one id.
                                // An empty or unreadable result throws and leaves the row as it is.
                                NotificationBean notificationBean = parseItem(jsonArray, 0);
                                adapter.updateOne(itemMayBeChanged, notificationBean);
                                itemMayBeChanged = -1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * Parses the entry at index into a bean; extra and its response and label may be missing. It
     * throws if there is no such entry or it cannot be read.
     */
    private NotificationBean parseItem(JSONArray jsonArray, int index) throws JSONException {
        JSONObject jsonObject = jsonArray.getJSONObject(index);
        // The id is read with get().toString(), so a numeric id and a string id both become text.
        // For example, 42 becomes "42".
        String id = jsonObject.has("id") ? jsonObject.get("id").toString() : "";
        String title = jsonObject.has("title") ? jsonObject.getString("title") : "";
        String content = jsonObject.has("content") ? jsonObject.getString("content") : "";
        // org.json returns the text "null" for a JSON null, which is why that text and an empty
        // string both fall back to "0". For example, a response of null gives status 0, and a
        // response of "2" gives status 2.
        String status_name = jsonObject.has("response") ? jsonObject.getString("response") : "0";
        if (status_name.equals("null") || status_name.equals("")) {
            status_name = "0";
        }
        int status = jsonObject.has("response") ? Integer.parseInt(status_name) : 0;
        String time = jsonObject.has("time") ? reFormatTime(jsonObject.getString("time")) : "";

        // The options stay empty when there is no extra object. Otherwise the comma-separated
        // values and labels are paired by index.
        List<NotificationOptionBean> list = new ArrayList<>();
        if (jsonObject.has("extra")) {
            JSONObject extraObject = jsonObject.getJSONObject("extra");
            String optionStr = extraObject.has("response") ? extraObject.getString("response") : "";
            String labelStr = extraObject.has("label") ? extraObject.getString("label") : "";
            // For example, a response of "1,2" with a label of "Yes,No" gives two options, (Yes,
            // 1) and (No, 2). The number of values decides how many options are built.
            String[] valueArr = optionStr.split(",");
            String[] labelArr = labelStr.split(",");
            for (int j = 0; j < valueArr.length; j++) {
                NotificationOptionBean optionBean = new NotificationOptionBean(labelArr[j], valueArr[j]);
                list.add(optionBean);
            }
        }
        return new NotificationBean(id, title, content, status, time, list);
    }

    /**
     * Keeps only the hour and minute of a server timestamp. For example, a timestamp ending in
     * 14:30:05 gives "14:30", and text that does not parse gives an empty string.
     */
    public String reFormatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date d = null;
        try {
            d = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
    }


    /**
     * The local recyclerView and adapter here hide the fields of the same names. That is why the
     * click handler reaches the list adapter through NotificationFragment.this.
     */
    private void showStatusDialog(NotificationBean notificationBean, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View dialog_layout = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
        MaxHeightRecyclerView recyclerView = dialog_layout.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        // The colors cycle by index. With three colors, for example, the option at index 3 takes
        // the first color again.
        List<DialogSelectBean> options = new ArrayList<>();
        for (int i = 0; i < notificationBean.getOptionBeanList().size(); i++) {
            Log.i(TAG, "showStatusDialog: color = " + (i % STATUS_COLORS.length));
            options.add(new DialogSelectBean(STATUS_COLORS[i % STATUS_COLORS.length], notificationBean.getOptionBeanList().get(i)));
        }

        DialogSelectAdapter adapter = new DialogSelectAdapter(mActivity, options, R.layout.item_dialog_select);
        recyclerView.setAdapter(adapter);
        builder.setView(dialog_layout);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);//點擊dialog以外的地方，關閉dialog
        dialog.show();

        // The row is updated locally before the server answers. A later network error only shows a
        // message and does not revert the status shown.
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                dialog.dismiss();
                // The option's value text becomes the new integer status, and the same text is
                // sent unchanged as the response in updateStatus.
                notificationBean.setStatus(Integer.parseInt(options.get(index).getOptionBean().getValue()));
                NotificationFragment.this.adapter.updateOne(position, notificationBean);
                updateStatus(notificationBean.getId(), options.get(index).getOptionBean().getValue());
            }
        });
    }

    /**
     * Posts the update action with the notification id and the chosen value. Only a network error
     * is acted on, and the reply body is just logged.
     */
    private void updateStatus(String id, String response) {
        Map<String, String> param = new HashMap<>();
        param.put("action", "update");
        param.put("id", id);
        param.put("response", response);
        Log.i(TAG, "onComplete: id = " + id);
        new JSONResponse(mActivity, API.API_NOTIFICATION, param, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean isNetworkError) {
                Log.i(TAG, "onComplete: json = " + json);
                if (isNetworkError) {
                    showNetErr();
                }
            }
        });
    }


    /**
     * Binds every view the fragment uses and sets the refresh spinner's color. It must run before
     * initTopBar, initSwipe or any load.
     */
    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        recyclerView = view.findViewById(R.id.recyclerView);
        ifNull = view.findViewById(R.id.if_null);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
    }
}
