/*
 * Shows a booking form with name, phone, sex and service fields and posts it to the booking API
 * with the action "booking". initView binds the views and must run before initData, which attaches
 * the click listeners to those views. The sex and service rows are filled by two picker dialogs
 * that write the chosen title into the row. On submit, that text is read back from each row's
 * subtitle, and the placeholder "-請選擇-" counts as no choice. The request is sent only when every
 * check passes, and a reply with rc 0 resets all four fields.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.DialogSelectAdapter;
import com.synolor.youngplus.bean.DialogSelectBean;
import com.synolor.youngplus.custom.CustomSettingStyle2;
import com.synolor.youngplus.custom.CustomSettingStyle6;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.LauUtil;
import com.synolor.youngplus.lau.MaxHeightRecyclerView;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingFragment extends BaseFragment {

    /**
     * When true, each submission adds an extra "to" entry to the request map.
     */
    private boolean debug = false;
    private View view;
    private CustomSettingStyle6 yourName;
    private CustomSettingStyle6 yourPhone;
    /**
     * These picker rows hold their current choice as subtitle text, which submit parses back into
     * request values.
     */
    private CustomSettingStyle2 yourSex;
    private CustomSettingStyle2 yourService;
    private Button submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because initView finds every child through it, so
        // it must be assigned before initView runs.
        view = inflater.inflate(R.layout.fragment_booking, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        yourSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        yourService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServicesDialog();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog object is built on each tap, but it is shown only after validation
                // passes and is hidden in the response callback.
                ProcessingDialog dialog = new ProcessingDialog(mActivity);
                // Checks run in order and stop at the first failure, each with its own message:
                // name and phone non-empty, then phone format via LauUtil.isPhone, then a sex
                // chosen. Service is optional.
                if (!LauUtil.isNull(yourName.getInputView()) && !LauUtil.isNull(yourPhone.getInputView())) {
                    if (LauUtil.isPhone(yourPhone.getInputValue())) {
                        String sex = yourSex.getSubTitleView().getText().toString();
                        if (!sex.equals("-請選擇-")) {
                            dialog.loading("正在提交...");
                            dialog.getLoading().setCancelable(false);
                            // Any sex text other than "男" maps to "F". The placeholder was ruled
                            // out above, so picking "女" gives "F".
                            sex = sex.equals("男") ? "M" : "F";
                            // An unselected service is sent as an empty string rather than the
                            // placeholder text.
                            String service = yourService.getSubTitleView().getText().toString().equals("-請選擇-") ? ""
                                    : yourService.getSubTitleView().getText().toString();

                            Map<String, String> map = new HashMap<>();
                            map.put("username", yourName.getInputValue());
                            map.put("phone", yourPhone.getInputValue());
                            map.put("sex", sex);
                            map.put("service", service);
                            map.put("action", "booking");
                            if (debug) {
                                map.put("to", "developer@mailbox.example");
                            }
                            Log.i(TAG, "onClick: url = " + getFullUrl(API.API_BOOKING, map));
                            new JSONResponse(mActivity, API.API_BOOKING, map, new JSONResponse.JSONResponseComplete() {
                                @Override
                                public void onComplete(JSONObject json, boolean error) {
                                    // The loading dialog is hidden before the reply is inspected,
                                    // so it closes on both success and failure.
                                    dialog.hideLoading();
                                    try {
                                        // rc 0 means the booking was accepted. The form is then
                                        // cleared, so a second tap fails the empty-name check
                                        // instead of sending the same booking again.
                                        if (json.getInt("rc") == 0) {
                                            Log.i(TAG, "onComplete: json = " + json);
                                            yourName.getInputView().setText("");
                                            yourPhone.getInputView().setText("");
                                            yourSex.getSubTitleView().setText("-請選擇-");
                                            yourService.getSubTitleView().setText("-請選擇-");
                                            showErr("提交成功");
                                        } else {
                                            showErr("提交失敗，請聯絡Young+客服");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showErr("請檢查網絡連接");
                                    }
                                }
                            });

                        } else {
                            showErr("請選擇您的性別");
                        }
                    } else {
                        showErr("請輸入8~11位電話號碼");
                        // Focus returns to the phone field so the user can correct the number at
                        // once.
                        yourPhone.getInputView().requestFocus();
                    }
                } else {
                    showErr("姓名和電話不能為空");
                }
            }
        });

    }

    /**
     * Binds the form views. It must run after inflation and before initData, which dereferences
     * every field it sets.
     */
    private void initView() {
        yourName = view.findViewById(R.id.your_name);
        yourPhone = view.findViewById(R.id.your_phone);
        yourSex = view.findViewById(R.id.your_sex);
        yourService = view.findViewById(R.id.your_service);
        submit = view.findViewById(R.id.submit);

        yourSex.hideRightIcon();
        yourSex.getSubTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_pink));

        yourService.hideRightIcon();
        yourService.getSubTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
    }

    /**
     * Builds a single-use AlertDialog listing the two sex titles in a vertical RecyclerView.
     * Tapping a title dismisses the dialog and writes that title into yourSex through setContent.
     * Tapping outside closes the dialog and leaves the previous choice.
     */
    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialog = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
        MaxHeightRecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        List<DialogSelectBean> beanList = new ArrayList<>();
        beanList.add(new DialogSelectBean(R.color.yp_pink, "男"));
        beanList.add(new DialogSelectBean(R.color.yp_pink, "女"));

        DialogSelectAdapter adapter = new DialogSelectAdapter(mActivity, beanList, R.layout.item_dialog_select);
        recyclerView.setAdapter(adapter);
        builder.setView(dialog);

        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        // The listener is attached after show() and captures both ad and beanList, so the tapped
        // position indexes the same list the adapter renders.
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ad.dismiss();
                yourSex.setContent(beanList.get(position).getTitle());
            }
        });

    }

    /**
     * Works like showSexDialog but offers six service titles, and the chosen title is written into
     * yourService.
     */
    private void showServicesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialog = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
        MaxHeightRecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        List<DialogSelectBean> beanList = new ArrayList<>();
        // These titles are sent verbatim as the service parameter, so editing one changes the
        // value the server receives.
        String[] title = {"抗衰老療程", "營養管理計劃", "DNA檢測", "醫療檢測", "進階性美容療程", "度身訂造修身 / 體重管理"};
        for (String s : title) {
            beanList.add(new DialogSelectBean(R.color.yp_pink, s));
        }

        DialogSelectAdapter adapter = new DialogSelectAdapter(mActivity, beanList, R.layout.item_dialog_select);
        recyclerView.setAdapter(adapter);
        builder.setView(dialog);

        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ad.dismiss();
                yourService.setContent(beanList.get(position).getTitle());
            }
        });

    }
}
