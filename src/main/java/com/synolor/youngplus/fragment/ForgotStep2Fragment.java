/*
 * Second step of a password reset. It takes the phone number from the arguments and lets the user
 * request an SMS code for it. It then checks the code the user types and hands the phone and code
 * to the next step through the hosting activity's Nav interface. onCreateView must run initView
 * before initData, because the listeners added in initData use the views found there. The send
 * button, one 60-second CountDownTimer and the isGetting flag share state: the flag locks sending
 * while a request or its countdown is active, and each failure path cancels the timer and clears
 * the flag so the user can try again.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotStep2Fragment extends BaseFragment {
    /**
     * Stores the phone under the key "phone", which is the key initData reads; if the fragment has
     * no arguments, initData attaches no click handlers at all.
     */
    public static ForgotStep2Fragment newInstance(String phone){
        ForgotStep2Fragment fragment = new ForgotStep2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View view;

    private EditText forgotCode;
    private Button forgotSend, forgotNext;

    /**
     * Set to true on a send click and cleared when the countdown ends or the request fails; while
     * it is true, further send clicks do nothing.
     */
    private boolean isGetting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_step2, container, false);

        // The views must be looked up before initData runs, because initData attaches listeners to
        // these fields.
        initView();
        initTopBar();
        initData();

        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            // A missing phone falls back to an empty string, which the send click rejects with an
            // error instead of sending a request.
            String phone = bundle.getString("phone", "");

            // There is one timer per view creation, counting down 60 s and ticking each second;
            // isGetting keeps start from being called again while it runs, so only one countdown
            // is active at a time.
            CountDownTimer timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Restyling needs the activity's resources, so it is skipped when mActivity is
                    // null.
                    if(mActivity!=null){
                        forgotSend.setTextColor(mActivity.getResources().getColor(R.color.yp_gray));
                        forgotSend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_btn_radius_gray));
                        // Example: 59400 ms left gives 59400/1000 = 59 and 59 % 60 = 59, shown as
                        // "59s".
                        forgotSend.setText(millisUntilFinished/1000%60+"s");
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the flag here enables sending again; failure paths also call this
                    // method directly, because cancel() alone does not run it.
                    isGetting = false;
                    if(mActivity!=null){
                        forgotSend.setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
                        forgotSend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_btn_radius));
                        forgotSend.setText("重新獲取");
                    }
                }
            };

            forgotSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isGetting){
                        // An empty phone shows an error and leaves isGetting false, so the user
                        // can tap again.
                        if(!phone.equals("")){
                            // The flag is set and the countdown is started before the request goes
                            // out, so the button locks at once instead of after the server
                            // answers.
                            isGetting = true;
                            timer.start();

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("action", "send_sms");
                            params.put("type", "reset_pass");
                            params.put("phone", phone);

                            // Sends action send_sms with type reset_pass to the SMS endpoint; the
                            // callback reports a network failure through isError, or else passes
                            // the server's JSON with an rc code.
                            new JSONResponse(mActivity, API.API_SMS, params, new JSONResponse.JSONResponseComplete() {
                                @Override
                                public void onComplete(JSONObject jsonObject, boolean isError) {
                                    Log.i(TAG, "onComplete: register sms json = "+jsonObject);
                                    if(isError){
                                        showNetErr();

                                        // cancel() stops the ticks without calling onFinish, so
                                        // onFinish is called by hand to restore the pink button
                                        // and its retry text.
                                        timer.cancel();
                                        timer.onFinish();
                                        isGetting = false;
                                    }else {
                                        try {
                                            // rc 0 means the code was sent; each negative value
                                            // from -1 to -6 maps to its own error message, and any
                                            // other value maps to a generic one.
                                            int rc = jsonObject.getInt("rc");
                                            switch (rc){
                                                case 0:
                                                    showMsg("驗證碼發送成功");
                                                    break;
                                                case -1:
                                                    showErr("缺少參數");
                                                    break;
                                                case -2:
                                                    showErr("驗證碼錯誤");
                                                    break;
                                                case -3:
                                                    showErr("用戶不存在");
                                                    break;
                                                case -4:
                                                    showErr("用戶已存在");
                                                    break;
                                                case -5:
                                                    showErr("驗證碼發送失敗");
                                                    break;
                                                case -6:
                                                    showErr("數據保存失敗");
                                                    break;
                                                default:
                                                    showErr("未知錯誤");
                                            }
                                            // Any negative rc unlocks the button at once, as a
                                            // network error does; rc 0 or an unknown positive
                                            // value keeps the countdown running. For example, rc
                                            // -5 shows the send-failure message and resets the
                                            // button, while rc 3 shows the generic error but the
                                            // button stays locked until the countdown ends.
                                            if(rc<0){
                                                timer.cancel();
                                                timer.onFinish();
                                                isGetting = false;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }else {
                            showErr("手機號碼或區號不能為空");
                        }
                    }
                }
            });

            forgotNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input is trimmed, so a code made only of spaces counts as empty and
                    // shows the empty-code error.
                    String code = forgotCode.getText().toString().trim();
                    if(!code.equals("")){
                        // A dialog that cannot be cancelled blocks further input until the
                        // validate response arrives and hideLoading runs.
                        ProcessingDialog dialog = new ProcessingDialog(mActivity);
                        dialog.loading("驗證中...");
                        dialog.getLoading().setCancelable(false);
                        dialog.getLoading().setCanceledOnTouchOutside(false);

                        // Uses the same SMS endpoint as sending, but with action validate and the
                        // typed code; the phone comes from the arguments, not from an input field.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "validate");
                        params.put("type", "reset_pass");
                        params.put("phone", phone);
                        params.put("code", code);

                        new JSONResponse(mActivity, API.API_SMS, params, new JSONResponse.JSONResponseComplete() {
                            @Override
                            public void onComplete(JSONObject jsonObject, boolean isError) {
                                // The dialog is hidden first, so it closes on both network errors
                                // and server replies.
                                dialog.hideLoading();
                                if(isError){
                                    showNetErr();
                                }else {
                                    try {
                                        switch (jsonObject.getInt("rc")){
                                            case 0:
                                                showMsg("驗證成功");

                                                // Only rc 0 moves on, passing the phone and the
                                                // validated code to step 3; a null mActivity casts
                                                // to null, and then navigation is skipped.
                                                Nav nav = (Nav)mActivity;
                                                if(nav!=null){
                                                    nav.toForgotStep3(phone, code);
                                                }
                                                break;
                                            case -1:
                                                showErr("缺少參數");
                                                break;
                                            case -2:
                                                showErr("驗證碼錯誤");
                                                break;
                                            case -3:
                                                showErr("用戶不存在");
                                                break;
                                            case -4:
                                                showErr("用戶已存在");
                                                break;
                                            case -5:
                                                showErr("驗證碼發送失敗");
                                                break;
                                            case -6:
                                                showErr("數據保存失敗");
                                                break;
                                            default:
                                                showErr("未知錯誤");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }else {
                        showErr("驗證碼不能為空");
                    }
                }
            });
        }
    }

    /**
     * The left icon calls back() with no count, while the Cancel text on the right calls back(2).
     */
    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);
        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               back();
            }
        });
        topBar.setRightText("取消").getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(2);
            }
        });
    }

    private void initView() {
        forgotCode = view.findViewById(R.id.forgot_code);
        forgotSend = view.findViewById(R.id.forgot_send);
        forgotNext = view.findViewById(R.id.forgot_next);
    }
}
