/*
 * Collects a contact request (name, phone, sex, optional service and message) and posts it to
 * API.API_BOOKING. onCreateView inflates the layout, initView binds the fields and initData wires
 * the click handlers. initView must run first because the handlers use those fields. Sex and
 * service are picked from list dialogs, and the submit handler reads their subtitle text back,
 * treating "-請選擇-" as nothing selected. Submitting validates in a fixed order, shows a
 * non-cancelable progress dialog, sends the map, and resets the form when the reply's rc is 0.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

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

public class ContactSubFragment extends BaseFragment{

    private View view;
    /**
     * These fields are bound in initView from the inflated layout and stay null until onCreateView
     * runs.
     */
    private CustomSettingStyle6 yourName,yourPhone,yourMsg;
    private CustomSettingStyle2 yourSex,yourService;
    private Button submit;
    /**
     * When true, submit adds an extra "to" entry to the request map; when false the map is sent
     * without it.
     */
    private boolean debug = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_sub,container,false);
        initView();
        initData();
        return view;
    }

    private void initData(){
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
                // A new dialog is created on every tap but shown only once all checks pass, so a
                // failed validation never displays it.
                final ProcessingDialog dialog = new ProcessingDialog(mActivity);
                // validate data
                if(LauUtil.isNull(yourName.getInputView()) || LauUtil.isNull(yourPhone.getInputView())){
                    showErr("姓名和電話不能為空");
                }else{
                    // The phone format is checked only after name and phone both pass
                    // LauUtil.isNull. A failure shows the message and moves focus to the phone
                    // input.
                    if(LauUtil.isPhone(yourPhone.getInputValue())){
                        String sexText = yourSex.getSubTitleView().getText().toString();
                        // This is an exact match against the placeholder text. The sex choice is
                        // required here, while the service stays optional.
                        if(sexText.equals("-請選擇-")){
                            showErr("請選擇您的性別");
                        }else{
                            dialog.loading("正在提交...");
                            // Made non-cancelable so it stays up until onComplete hides it.
                            dialog.getLoading().setCancelable(false);
                            // Only "男" maps to "M". Any other text maps to "F", and from the
                            // picker that can only be "女".
                            String sex = sexText.equals("男")?"M":"F";
                            // An untouched service picker is sent as an empty string, not as the
                            // placeholder.
                            String serviceStr = yourService.getSubTitleView().getText().toString().equals("-請選擇-")?"":yourService.getSubTitleView().getText().toString();
                            // build data
                            Map<String,String> data = new HashMap<>();
                            data.put("username",yourName.getInputValue());
                            data.put("phone",yourPhone.getInputValue());
                            data.put("sex",sex);
                            data.put("service",serviceStr);
                            // The message is sent as typed and may be empty; it is not part of
                            // validation.
                            data.put("msg",yourMsg.getInputValue());
                            data.put("action","contact");
                            if(debug){data.put("to","tester@contact.example");}
                            // Logs the URL that getFullUrl builds from API.API_BOOKING and this
                            // same map, so every submitted field appears in it.
                            Log.i(TAG, "onClick: url = "+getFullUrl(API.API_BOOKING,data));
                            // 记得要配合上面的debug
                            new JSONResponse(mActivity, API.API_BOOKING, data, new JSONResponse.JSONResponseComplete() {
                                @Override
                                public void onComplete(JSONObject json, boolean isError) {
                                    // Hidden first so the loading dialog closes on every outcome,
                                    // including the JSONException path.
                                    dialog.hideLoading();
                                    try {
                                        // isError is not consulted; the rc field alone decides the
                                        // result. A reply without rc ends in the JSONException
                                        // branch with the connection message.
                                        if(json.getInt("rc")==0) {
                                            Log.i(TAG, "onComplete: json = " + json);
                                            yourName.getInputView().setText("");
                                            yourPhone.getInputView().setText("");
                                            // Sex and service go back to the exact placeholder
                                            // text that validation compares against, so the next
                                            // submit needs a fresh sex choice.
                                            yourSex.getSubTitleView().setText("-請選擇-");
                                            yourService.getSubTitleView().setText("-請選擇-");
                                            showErr("提交成功");
                                        }else{
                                            showErr("提交失敗，請聯絡Young+客服");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showErr("請檢查網絡連接");
                                    }
                                }
                            });
                        }
                    }else{
                        showErr("請輸入8~11位電話號碼");
                        yourPhone.getInputView().requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Binds the form views and styles both pickers. It must run before initData, which attaches
     * listeners to these fields.
     */
    private void initView(){
        yourName = view.findViewById(R.id.your_name);
        yourPhone = view.findViewById(R.id.your_phone);
        yourSex = view.findViewById(R.id.your_sex);
        yourService = view.findViewById(R.id.your_service);
        yourMsg = view.findViewById(R.id.your_msg);
        submit = view.findViewById(R.id.submit);
        yourSex.hideRightIcon();
        yourSex.getSubTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
        yourService.hideRightIcon();
        yourService.getSubTitleView().setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
    }

    /**
     * Builds a two-item picker and attaches the listener after show(). A tap dismisses the dialog
     * and passes the tapped title to yourSex.setContent. Touching outside dismisses it without
     * changing the selection.
     */
    private void showSexDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
        final MaxHeightRecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        final List<DialogSelectBean> beanList = new ArrayList<>();
        beanList.add(new DialogSelectBean(R.color.yp_pink,"男"));
        beanList.add(new DialogSelectBean(R.color.yp_pink,"女"));
        final DialogSelectAdapter adapter = new DialogSelectAdapter(mActivity, beanList, R.layout.item_dialog_select);
        recyclerView.setAdapter(adapter);
        builder.setView(convertView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // position indexes the same final list given to the adapter, so 0 gives "男" and 1
                // gives "女".
                yourSex.setContent(beanList.get(position).getTitle());
            }
        });
    }

    /**
     * Same picker pattern as showSexDialog, with six fixed service titles. The chosen title is
     * later sent verbatim as the service value.
     */
    private void showServicesDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.popup_select_recyclerview, null);
        final MaxHeightRecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        final List<DialogSelectBean> beanList = new ArrayList<>();
        String[] services = {
                "抗衰老療程",
                "營養管理計劃",
                "DNA檢測",
                "醫療檢測",
                "進階性美容療程",
                "度身訂造修身 / 體重管理"
        };
        // Every entry uses the same color resource. Array order is both the display order and the
        // index that onItemClick receives.
        for(String service:services){
            beanList.add(new DialogSelectBean(R.color.yp_pink,service));
        }
        final DialogSelectAdapter adapter = new DialogSelectAdapter(mActivity, beanList, R.layout.item_dialog_select);
        recyclerView.setAdapter(adapter);
        builder.setView(convertView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                yourService.setContent(beanList.get(position).getTitle());
            }
        });
    }
}
