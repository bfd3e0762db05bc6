/*
 * Runs the second registration step: it requests an SMS code for the phone and area code passed
 * from the first step, then checks the code the user types. newInstance stores both values as
 * arguments, and initData reads them back so that every listener captures them. The send button
 * starts a 60-second CountDownTimer and posts a send_sms request, and the isGetting flag blocks
 * repeat sends until the timer finishes or the request fails. The next button posts a validate
 * request behind a blocking dialog and, on success, passes phone, area code and code to the Nav
 * activity's toRegisterStep3.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class RegisterStep2Fragment extends BaseFragment {
    private Button registerSend;
    private EditText registerCode;
    private Button registerNext;
    private View view;

    /**
     * True from the moment a send starts until the countdown ends or the request reports a
     * failure; while it is set, taps on the send button do nothing.
     */
    private boolean isGetting = false;

    /**
     * The keys written here are the ones initData reads; changing only one side makes both values
     * fall back to empty strings.
     */
    public static RegisterStep2Fragment newInstance(String phone, String areaCode) {

        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("areaCode", areaCode);
        RegisterStep2Fragment fragment = new RegisterStep2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_step2, container, false);


        // Fields are bound before initTopBar and initData use them.
        initView();
        initTopBar();
        initData();

        return view;
    }

    private void initData() {
        Bundle arguments = getArguments();
        // Every listener is attached inside this block, so without arguments the send and next
        // buttons get no handlers.
        if (arguments != null) {
            String phone = arguments.getString("phone", "");
            String areaCode = arguments.getString("areaCode", "");

            // 60000 ms in total with a tick every 1000 ms. This single timer object serves every
            // send; start is reached only after it has finished or been cancelled.
            CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mActivity != null) {
                        registerSend.setTextColor(mActivity.getResources().getColor(R.color.yp_gray));
                        registerSend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_btn_radius_gray));
                        // Shows whole seconds left: at 45300 ms, 45300 / 1000 = 45 and 45 % 60 =
                        // 45, so the label reads 45s.
                        registerSend.setText((millisUntilFinished / 1000 % 60) + "s");
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared here so the button works again once the countdown ends; the failure
                    // paths also call onFinish by hand, which gives the same reset and pink
                    // restyle.
                    isGetting = false;
                    if (mActivity != null) {
                        registerSend.setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
                        registerSend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_btn_radius));
                        registerSend.setText("重新獲取");
                    }
                }
            };
            registerSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isGetting) {
                        // Empty strings come from the argument defaults when a key was absent or
                        // null.
                        if (phone.equals("") || areaCode.equals("")) {
                            showErr("手機號碼或區號不能為空");
                        } else {
                            // The flag and countdown are set before the request goes out, so a
                            // second tap during the network call is already blocked.
                            isGetting = true;
                            countDownTimer.start();

                            Map<String, String> map = new HashMap<>();
                            map.put("action", "send_sms");
                            map.put("type", "register");
                            map.put("phone", phone);
                            map.put("area_code", areaCode);

                            // Sends action send_sms, type register, phone and area_code to the SMS
                            // endpoint; the callback's error flag separates network failures from
                            // server replies.
                            new JSONResponse(mActivity, API.API_SMS, map, new JSONResponse.JSONResponseComplete() {
                                @Override
                                public void onComplete(JSONObject json, boolean error) {
                                    Log.i(TAG, "onComplete: register sms json = " + json);

                                    if (error) {
                                        showNetErr();
                                        // cancel stops the ticks, and calling onFinish directly
                                        // restores the send button at once instead of waiting out
                                        // the 60 seconds.
                                        countDownTimer.cancel();
                                        countDownTimer.onFinish();
                                        isGetting = false;
                                    } else {
                                        try {
                                            // Server result code: 0 is success and each negative
                                            // value from -1 to -6 maps to its own message; any
                                            // other value shows the generic error.
                                            int rc = json.getInt("rc");
                                            switch (rc) {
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
                                                    break;
                                            }
                                            // Only negative codes release the button early. A
                                            // positive unknown code shows the generic error but
                                            // leaves the countdown running, and so does a reply
                                            // without rc, which lands in the catch below.
                                            if(rc < 0){
                                                countDownTimer.cancel();
                                                countDownTimer.onFinish();
                                                isGetting = false;
                                            }
                                        } catch (JSONException e) {
                                            // A missing or non-integer rc ends here with no
                                            // message to the user.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                    }
                }
            });

            registerNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = registerCode.getText().toString().trim();
                    // Only emptiness is checked locally; whether the code is correct is decided by
                    // the server.
                    if (code.equals("")) {
                        showErr("驗證碼不能為空");
                    } else {
                        // The dialog can't be cancelled by the back key or an outside touch, so
                        // the user waits for the reply.
                        final ProcessingDialog processingDialog = new ProcessingDialog(mActivity);
                        processingDialog.loading("驗證中...");
                        processingDialog.getLoading().setCancelable(false);
                        processingDialog.getLoading().setCanceledOnTouchOutside(false);

                        // The validate request carries phone and code but not the area code, which
                        // is still passed on to the next step on success.
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "validate");
                        params.put("type", "register");
                        params.put("phone", phone);
                        params.put("code", code);

                        new JSONResponse(mActivity, API.API_SMS, params, new JSONResponse.JSONResponseComplete() {
                            @Override
                            public void onComplete(JSONObject json, boolean error) {
                                // Hidden before any branching, so network errors, error codes and
                                // parse failures all close the dialog.
                                processingDialog.hideLoading();
                                if (error) {
                                    showNetErr();
                                } else {
                                    try {
                                        int rc = json.getInt("rc");
                                        switch (rc) {
                                            case 0:
                                                showMsg("驗證成功");
                                                // A null mActivity casts to null, so navigation is
                                                // skipped instead of throwing.
                                                Nav activity = (Nav) mActivity;
                                                if (activity != null) {
                                                    activity.toRegisterStep3(phone,areaCode,code);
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
                                                break;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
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
                back();
            }
        });

        // The right label gets its own handler, which calls back(2), separate from the left icon's
        // back().
        topBar.setRightText("取消").getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(2);
            }
        });
    }

    private void initView() {
        registerCode = view.findViewById(R.id.register_code);
        registerSend = view.findViewById(R.id.register_send);
        registerNext = view.findViewById(R.id.register_next);
    }
}
