/*
 * Shows one notification and lets the user set its response status. After the view is created, a
 * state view shows loading and, after a 200 ms delay, a get_log request fetches the notification
 * by id. The first result fills the title, content, time and label, and turns the comma-separated
 * response and label lists in "extra" into options. The submit button opens a dialog listing those
 * options with index-based colors. Choosing one updates the screen at once and sends an update
 * request. A successful update sets isUpdated, which makes leaving the screen through the top bar
 * or back press refresh the item in NotificationFragment.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.DialogSelectAdapter;
import com.synolor.youngplus.bean.DialogSelectBean;
import com.synolor.youngplus.bean.NotificationBean;
import com.synolor.youngplus.bean.NotificationOptionBean;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.MaxHeightRecyclerView;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailFragment extends BaseFragment {
  private View view;
  private Button submitBtn;
  private TextView notiTitle, notiStatus, notiContent, notiTime;
  private StateView stateView;
  /**
   * Color resource ids indexed by option position modulo the array length, so positions past the
   * end reuse colors from the start.
   */
  private int[] STATUS_COLORS = API.STATUS_COLORS;
  private Handler mHandler = new Handler();
  /**
   * Set only after an update request returns without a network error. It gates refreshFrontPage.
   */
  private boolean isUpdated = false;

  public NotificationDetailFragment() {
  }

  public static NotificationDetailFragment newInstance(String id) {
    NotificationDetailFragment fragment = new NotificationDetailFragment();
    Bundle args = new Bundle();
    args.putString("id", id);
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // onViewCreated runs after onCreateView, so stateView is already assigned here. The retry
    // button shows loading again and repeats initData.
    stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
      @Override
      public void onRetry(View onRetryView) {
        onRetryView.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            stateView.showLoading();
            initData();
          }
        });
      }
    });

    stateView.showLoading();

    // The first load starts 200 ms after the loading state is shown.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        initData();
      }
    }, 200);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_notification_detail, container, false);


    initView();
    initTopBar();

    return view;
  }

  private void initData() {
    Bundle bundle = getArguments();

    // With no arguments no request is made, and the state view stays on loading.
    if (bundle != null) {
      String notificationId = bundle.getString("id", "");
      Map<String, String> param = new HashMap<>();
      param.put("action", "get_log");
      param.put("id", notificationId);

      new JSONResponse(mActivity, API.API_NOTIFICATION, param, new JSONResponse.JSONResponseComplete() {
        @Override
        public void onComplete(JSONObject result, boolean isNetError) {
          if (isNetError) {
            stateView.showRetry();
          } else {
            // Any response that is not a network error reveals the button and content, even if
            // error is nonzero or the result array is empty. In those cases the button keeps no
            // listener.
            submitBtn.setVisibility(View.VISIBLE);
            stateView.showContent();

            try {
              int error = result.getInt("error");

              if (error == 0) {
                JSONArray notificationArray = result.getJSONArray("result");

                if (notificationArray.length() > 0) {
                  JSONObject notification = notificationArray.getJSONObject(0);

                  // get().toString() accepts the id whether the server sends it as a number or a
                  // string.
                  String notiId = (notification.has("id")) ? notification.get("id").toString() : "";
                  String title = (notification.has("title")) ? notification.getString("title") : "";
                  String content = (notification.has("content")) ? notification.getString("content") : "";
                  // A missing, "null" (what getString returns for a JSON null) or empty response
                  // is normalised to "0" before parsing. For example, null gives 0 and "2" gives
                  // 2.
                  String responseString =  (notification.has("response")) ? notification.getString("response") : "0";
                  if(responseString.equals("null") || responseString.equals("") ){
                    responseString = "0";
                  }
                  int response = (notification.has("response")) ? Integer.parseInt(responseString) : 0;
                  String status = (notification.has("label")) ? notification.getString("label") : "";
                  String timeText = (notification.has("time")) ? notification.getString("time") : "";
                  List<NotificationOptionBean> notificationOptionBeans = new ArrayList<>();

                  if (notification.has("extra")) {

                    if (mActivity != null) {
                      // extra must contain both response and label. A missing key throws, and the
                      // catch below then skips setting the texts and the button listener.
                      JSONObject extra = notification.getJSONObject("extra");
                      String responseStrings = extra.getString("response");
                      String labelString = extra.getString("label");

                      //split下彩色處理
                      String[] responses = responseStrings.split(",");
                      String[] labels = labelString.split(",");

                      //設置顏色
                      for (int i = 0; i < responses.length; i++) {
                        if (responses[i].equals(response + "")) {
                          notiStatus.setTextColor(mActivity.getResources().getColor(STATUS_COLORS[i % STATUS_COLORS.length]));
                        }
                      }

                      // Labels and responses are paired by position, so labels needs at least as
                      // many entries as responses.
                      for (int i = 0; i < responses.length; i++) {  //server回應對應的數值
                        notificationOptionBeans.add(new NotificationOptionBean(labels[i], responses[i]));
                      }
                    }
                  }


                  notiTitle.setText(title);
                  notiContent.setText(content);
                  notiTime.setText(timeText);
                  notiStatus.setText(status);

                  final NotificationBean notificationBean =
                      new NotificationBean(notiId, title, content, response, timeText, notificationOptionBeans);

                  // 選擇通知狀態
                  submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      showStatusDialog(notificationBean);
                    }
                  });
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      });
    }
  }

  private void initTopBar() {
    SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);

    topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // refreshFrontPage only acts when an update has succeeded.
        back();
        refreshFrontPage();
      }
    });
  }

  /**
   * Calls refreshItem on the NotificationFragment found by its class-name tag, if a manager and
   * that fragment exist.
   */
  private void refreshFrontPage() {
    if(isUpdated){
      FragmentManager fragmentManager = getFragmentManager();
      if (fragmentManager != null) {
        NotificationFragment notificationFragment = (NotificationFragment) fragmentManager.findFragmentByTag(NotificationFragment.class.getName());
        if (notificationFragment != null) {
          notificationFragment.refreshItem();
        }
      }
    }
  }

  private void showStatusDialog(NotificationBean bean) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    View statusPopup = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
    //查看详情 状态recyclerView数据添加
    MaxHeightRecyclerView recyclerView = statusPopup.findViewById(R.id.recyclerView);
    recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
    recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    final List<DialogSelectBean> beanList = new ArrayList<>();

    // Uses the same position-modulo color mapping as initData, so an option has the same color in
    // the dialog and in the status text.
    for (int i = 0; i < bean.getOptionBeanList().size(); i++) {
      Log.i(TAG, "showStatusDialog: color = " + i % STATUS_COLORS.length);
      beanList.add(new DialogSelectBean(STATUS_COLORS[i % STATUS_COLORS.length], bean.getOptionBeanList().get(i)));
    }

    DialogSelectAdapter popupAdapter = new DialogSelectAdapter(mActivity, beanList, R.layout.item_dialog_select);
    recyclerView.setAdapter(popupAdapter);

    builder.setView(statusPopup);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();

    //查看详情 状态响应各项item点击监听
    popupAdapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // The status, text and color change locally before the server answers. The option value
        // must be an integer string for parseInt.
        dialog.dismiss();


        bean.setStatus(Integer.parseInt(beanList.get(position).getOptionBean().getValue()));
        notiStatus.setText(beanList.get(position).getOptionBean().getText());
        notiStatus.setTextColor(mActivity.getResources().getColor(beanList.get(position).getColor()));
        updateStatus(bean.getId(), beanList.get(position).getOptionBean().getValue());
      }
    });
  }

  private void updateStatus(String id, String status) {
    Map<String, String> param = new HashMap<>();
    param.put("action", "update");
    param.put("id", id);
    param.put("response", status);

    new JSONResponse(mActivity, API.API_NOTIFICATION, param, new JSONResponse.JSONResponseComplete() {
      @Override
      public void onComplete(JSONObject result, boolean isNetError) {
        if (isNetError) {
          showNetErr();
        } else {
          // Only the network-error flag is checked; the response body is not inspected before the
          // list refresh is allowed.
          isUpdated = true;
        }
      }
    });
  }

  private void initView() {
    stateView = view.findViewById(R.id.stateView);
    submitBtn = view.findViewById(R.id.submit);
    notiTitle = view.findViewById(R.id.notification_title);
    notiStatus = view.findViewById(R.id.notification_status);
    notiContent = view.findViewById(R.id.notification_content);
    notiTime = view.findViewById(R.id.notification_time);
    // Hidden until a load finishes without a network error.
    submitBtn.setVisibility(View.GONE);
  }

  @Override
  public boolean onBackPressed() {
    refreshFrontPage();
    return true;
  }
}
