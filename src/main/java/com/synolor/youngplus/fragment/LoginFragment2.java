/*
 * Drives a login screen with two panels, one for email and password and one for phone and SMS
 * code, and only one of them is shown at a time. onCreateView inflates the layout, then initView
 * binds the widgets, initTopBar wires the back and register actions, and initData shows the email
 * panel and attaches every click handler. Both login paths post to the same login endpoint with
 * the stored token. On rc 0 they save the returned ID and display name through User and ask the
 * host activity, cast to Nav, to go home. The SMS send button uses a 60-second CountDownTimer and
 * the isGetting flag to limit how often codes can be requested.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment2 extends BaseFragment {
    /**
     * Root of the inflated layout, set in onCreateView; initView and initTopBar look up their
     * widgets through it.
     */
    private View view;

    private LinearLayout emailPart, smsPart;
    private EditText emailEmail, emailPass, smsPhone, smsCode;
    private Button emailLog, smsLog, smsSend;
    private TextView emailToSms, emailToLost, smsToEmail;

    /**
     * True from the moment an SMS request starts until the countdown finishes or the request
     * fails; only the send button's handler reads it.
     */
    private boolean isGetting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login2, container, false);

        // Order matters: initTopBar and initData use fields that initView fills, so calling them
        // first would reach null widgets.
        initView();
        initTopBar();
        initData();
        return view;
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {back();}
        });
        simpleTopBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the host activity does not implement Nav;
                // the null check only covers mActivity being null.
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toRegister();
                }
            }
        });
    }

    private void initData() {

        // The email panel is the default each time the handlers are set up.
        showEmailPart();

        emailToSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmsPart();
            }
        });

        smsToEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailPart();
            }
        });

        // One timer object serves both the send button and its reply callback, so cancelling it in
        // the callback stops the same countdown the click started; it runs 60000 ms with a tick
        // every 1000 ms.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks keep arriving on the timer's own schedule whether or not the fragment
                // still has an activity, so mActivity is checked before resources are read.
                if (mActivity!=null) {
                    smsSend.setTextColor(mActivity.getResources().getColor(R.color.yp_gray));
                    smsSend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_btn_radius_gray));
                    // Whole seconds left: 42300 ms gives 42300 / 1000 = 42, then 42 % 60 = 42,
                    // shown as "42s" on the greyed button.
                    smsSend.setText(millisUntilFinished/1000%60 + "s");
                }
            }
            @Override
            public void onFinish() {
                // The flag is cleared outside the mActivity check, so it is reset even when the
                // button's look cannot be restored.
                isGetting = false;
                if (mActivity!=null) {
                    smsSend.setTextColor(mActivity.getResources().getColor(R.color.yp_pink));
                    smsSend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_btn_radius));
                    smsSend.setText("重新獲取");
                }
            }
        };

        smsSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGetting blocks a second SMS request while the 60-second countdown runs. It is
                // cleared by onFinish, on a connection error, on any negative rc and on a
                // malformed reply.
                if (!isGetting) {
                    final String phone = smsPhone.getText().toString().trim();

                    // An empty number is refused with a message, and neither the flag nor the
                    // timer is touched.
                    if (!phone.equals("")) {
                        isGetting = true;
                        // The countdown starts before any reply arrives, so the button is locked
                        // at once and stays locked while the server is slow.
                        timer.start();

                        Map<String, String> params = new HashMap<>();
                        params.put("action", "send_sms");
                        params.put("type", "login");
                        params.put("phone", phone);

                        new JSONResponse(mActivity, API.API_SMS, params, new JSONResponse.JSONResponseComplete() {
                            @Override
                            public void onComplete(JSONObject json, boolean error) {
                                Log.i(TAG, "onComplete: login sms json = " + json);
                                if (error) {
                                    showNetErr();
                                    timer.cancel();
                                    // cancel alone stops the ticks without calling onFinish, so
                                    // onFinish is called directly to restore the pink button and
                                    // its retry label.
                                    timer.onFinish();
                                    isGetting = false;
                                } else {
                                    try {
                                        int rc = json.getInt("rc");
                                        // Each rc maps to one message; 0 is the only success, and
                                        // it leaves the countdown running so the user must wait
                                        // before asking again.
                                        switch (rc) {
                                            case 0: showMsg("驗證碼發送成功"); break;
                                            case -1: showErr("缺少參數"); break;
                                            case -2: showErr("驗證碼錯誤"); break;
                                            case -3: showErr("用戶不存在"); break;
                                            case -4: showErr("用戶已存在"); break;
                                            case -5: showErr("驗證碼發送失敗"); break;
                                            case -6: showErr("數據保存失敗"); break;
                                            default: showErr("未知錯誤");
                                        }
                                        // Any negative rc, including ones the switch reports as
                                        // unknown, unlocks the button at once; an unknown positive
                                        // rc shows the error but keeps the countdown going.
                                        if (rc<0) {
                                            timer.cancel();
                                            timer.onFinish();
                                            isGetting = false;
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is told and frees the button, as a
                                        // negative rc does.
                                        e.printStackTrace();
                                        showErr("未知錯誤");
                                        timer.cancel();
                                        timer.onFinish();
                                        isGetting = false;
                                    }
                                }
                            }
                        });
                    } else {
                        showErr("手機號碼不能為空");
                    }
                }
            }
        });

        emailLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailEmail.getText().toString().trim();
                final String pw = emailPass.getText().toString().trim();

                // Both fields were trimmed, so input made only of spaces counts as empty.
                if (!email.isEmpty() && !pw.isEmpty()) {
                    // The length check uses the trimmed password: "abc" (3 characters) and any
                    // password over 20 characters are refused, while "abcd" (4) passes.
                    if (pw.length()>=4 && pw.length()<=20) {
                        // The dialog cannot be dismissed by the back key or an outside touch, so
                        // the user waits until the callback hides it.
                        final ProcessingDialog processingDialog = new ProcessingDialog(mActivity);
                        processingDialog.loading("登入中...");
                        processingDialog.getLoading().setCancelable(false);
                        processingDialog.getLoading().setCanceledOnTouchOutside(false);

                        Map<String ,String> params = new HashMap<>();
                        // The email path sends the password as userpass; the SMS path sends the
                        // same ver and token with code in its place.
                        params.put("ver", "2");
                        params.put("username", email);
                        params.put("userpass", pw);
                        params.put("token", new User(mActivity).getToken());

                        new JSONResponse(mActivity, API.API_LOGIN, params, new JSONResponse.JSONResponseComplete() {
                            @Override
                            public void onComplete(JSONObject json, boolean error) {
                                // Hidden before any branch, so every outcome, a network error
                                // included, dismisses the dialog.
                                processingDialog.hideLoading();
                                if (error) {
                                    showNetErr();
                                } else {
                                    try {
                                        int rc = json.getInt("rc");
                                        if (rc==0) {
                                            // On success, data must hold ID and display_name. A
                                            // missing key throws JSONException, and the user is
                                            // then neither stored nor sent home, but told.
                                            String uid = json.getJSONObject("data").getString("ID");
                                            String display_name = json.getJSONObject("data").getString("display_name");
                                            //保存用戶資料
                                            new User(mActivity).setUserId(uid).setUserName(display_name);
                                            //跳轉新界面
                                            Nav nav = (Nav) mActivity;
                                            if (nav!=null) {
                                                nav.toHome();
                                            }
                                            showMsg("登入成功");
                                        } else if (rc==-3){
                                            showErr("用戶不存在");
                                        } else {
                                            showErr("登入失敗，電郵或密碼錯誤");
                                        }
                                    } catch (JSONException e) {
                                        // The dialog is already hidden, so a malformed reply ends
                                        // the attempt with this message.
                                        e.printStackTrace();
                                        showErr("未知錯誤");
                                    }
                                }
                            }
                        });
                    } else {
                        showErr("密碼長度不正確");
                    }
                } else {
                    showErr("電郵和密碼不能為空");
                }
            }
        });

        smsLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = smsPhone.getText().toString().trim();
                final String code = smsCode.getText().toString().trim();

                if (!phone.equals("")) {
                    // A phone number shorter than 7 characters after trimming is refused before
                    // the code is checked: "12345" fails, while "1234567" passes.
                    if (phone.length()>=7) {
                        if (!code.equals("")) {
                            // Same non-cancellable dialog as the email path; the callback below
                            // hides it.
                            final ProcessingDialog processingDialog = new ProcessingDialog(mActivity);
                            processingDialog.loading("登入中...");
                            processingDialog.getLoading().setCancelable(false);
                            processingDialog.getLoading().setCanceledOnTouchOutside(false);

                            Map<String, String> params = new HashMap<>();
                            params.put("ver", "2");
                            // The phone number goes in username, the same key the email path uses
                            // for the address.
                            params.put("username", phone);
                            params.put("code", code);
                            params.put("token", new User(mActivity).getToken());

                            new JSONResponse(mActivity, API.API_LOGIN, params, new JSONResponse.JSONResponseComplete() {
                                @Override
                                public void onComplete(JSONObject json, boolean error) {
                                    // Hidden first so that a network error, a bad rc or a
                                    // malformed reply all dismiss the dialog.
                                    processingDialog.hideLoading();
                                    if (error) {
                                        showNetErr();
                                    } else {
                                        try {
                                            int rc = json.getInt("rc");
                                            // Success handling matches the email path: a missing
                                            // ID or display_name throws into the catch, so nothing
                                            // is saved and the user stays on this screen.
                                            if (rc == 0) {
                                                String uid = json.getJSONObject("data").getString("ID");
                                                String display_name = json.getJSONObject("data").getString("display_name");
                                                //保存用戶資料
                                                new User(mActivity).setUserId(uid).setUserName(display_name);
                                                //跳轉新界面
                                                Nav nav = (Nav) mActivity;
                                                if (nav != null) {
                                                    nav.toHome();
                                                }
                                                showMsg("登入成功");
                                            } else if (rc == -3) {
                                                showErr("用戶不存在");
                                            } else {
                                                // Any other non-zero rc is reported as a wrong
                                                // verification code.
                                                showErr("登入失敗，驗證碼錯誤");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showErr("未知錯誤");
                                        }
                                    }
                                }
                            });
                        } else {
                            showErr("驗證碼不能為空");
                        }
                    } else {
                        showErr("手機號碼不正確");
                    }
                } else {
                    showErr("手機號碼不能為空");
                }
            }
        });

        emailToLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgotten-password screen through the host's Nav, with the same cast
                // rule as the other navigation handlers.
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toForgot();
                }
            }
        });

    }

    /**
     * Widgets of both panels are bound up front, so the handlers on either panel work whichever
     * panel is showing.
     */
    private void initView() {
        emailPart = view.findViewById(R.id.login_part_email);
        emailEmail = view.findViewById(R.id.login_email);
        emailPass = view.findViewById(R.id.login_pass);
        emailLog = view.findViewById(R.id.login_by_email);
        emailToSms = view.findViewById(R.id.to_sms);
        emailToLost = view.findViewById(R.id.to_lost);

        smsPart = view.findViewById(R.id.login_part_sms);
        smsPhone = view.findViewById(R.id.login_phone);
        smsCode = view.findViewById(R.id.login_code);
        smsSend = view.findViewById(R.id.login_send);
        smsLog = view.findViewById(R.id.login_by_sms);
        smsToEmail = view.findViewById(R.id.to_email);
    }

    /**
     * The two panels are switched together, so exactly one is shown; GONE also removes the hidden
     * panel from the layout.
     */
    private void showEmailPart() {
        emailPart.setVisibility(View.VISIBLE);
        smsPart.setVisibility(View.GONE);
    }

    private void showSmsPart() {
        emailPart.setVisibility(View.GONE);
        smsPart.setVisibility(View.VISIBLE);
    }
}
