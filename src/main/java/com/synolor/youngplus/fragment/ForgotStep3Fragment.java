/*
 * Third step of the password reset: it collects a new password twice and asks the login endpoint
 * to reset it, using the phone and SMS code passed in the arguments. onCreateView finds the views
 * before initData attaches the submit listener. The submit handler checks the length first, then
 * that both entries match. It then shows a blocking dialog, sends the request and turns the
 * returned rc into a message. On success it pops three back stack entries.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotStep3Fragment extends BaseFragment {
    /**
     * Both values go under the keys initData reads; a key that is missing becomes an empty string
     * there.
     */
    public static ForgotStep3Fragment newInstance(String phone, String code){
        ForgotStep3Fragment fragment = new ForgotStep3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View view;

    private EditText forgotPass, forgotPassAgain;
    private Button forgotNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_step3, container, false);

        initView();
        initTopBar();
        initData();

        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            String phone = bundle.getString("phone", "");
            String code = bundle.getString("code", "");

            forgotNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are trimmed, so spaces around a password are dropped and do not
                    // count toward its length.
                    String pass = forgotPass.getText().toString().trim();
                    String passAgain = forgotPassAgain.getText().toString().trim();
                    // The length must be 4 to 20 characters inclusive, and it is checked before
                    // the two entries are compared. For example, "abc" (3 characters) fails with
                    // the length error even if both fields match, while "abcd" goes on to the
                    // comparison.
                    if(pass.length()>=4&&pass.length()<=20){
                        if(pass.equals(passAgain)){
                            ProcessingDialog dialog = new ProcessingDialog(mActivity);
                            dialog.loading("請稍候...");
                            dialog.getLoading().setCancelable(false);
                            dialog.getLoading().setCanceledOnTouchOutside(false);

                            Map<String, String> params = new HashMap<String, String>();
                            // The phone is sent as username and the new password as np, together
                            // with the code validated in step 2 and a fixed ver of 2.
                            params.put("ver", "2");
                            params.put("username", phone);
                            params.put("code", code);
                            params.put("action", "reset_pass");
                            params.put("np", pass);

                            new JSONResponse(mActivity, API.API_LOGIN, params,
                                    new JSONResponse.JSONResponseComplete() {
                                @Override
                                public void onComplete(JSONObject jsonObject, boolean isError) {
                                    // The dialog is hidden before any result is handled, so it
                                    // closes on both network errors and server replies.
                                    dialog.hideLoading();
                                    if(isError){
                                        showNetErr();
                                    }else {
                                        try {
                                            int rc = jsonObject.getInt("rc");
                                            switch (rc){
                                                case 0:
                                                    // On rc 0, three entries are popped from the
                                                    // fragment back stack before the success message is
                                                    // shown; the loop is skipped when getFragmentManager
                                                    // returns null.
                                                    if(getFragmentManager() !=null){
                                                        for (int i=0; i<3; i++) {
                                                            getFragmentManager().popBackStack();
                                                        }
                                                    }
                                                    showMsg("密碼修改成功");
                                                    break;
                                                // These codes differ from the SMS endpoint's: -3 has
                                                // its own meaning here, and only -1 to -3 get
                                                // specific messages.
                                                case -1:
                                                    showErr("缺少參數");
                                                    break;
                                                case -2:
                                                    showErr("驗證碼錯誤");
                                                    break;
                                                case -3:
                                                    showErr("創建用戶失敗");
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
                            showErr("兩次密碼不一致");
                        }
                    }else {
                        showErr("密碼長度不符合");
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
        topBar.setRightText("取消").getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(3);
            }
        });
    }

    private void initView() {
        forgotPass = view.findViewById(R.id.forgot_pass);
        forgotPassAgain = view.findViewById(R.id.forgot_pass_again);
        forgotNext = view.findViewById(R.id.forgot_next);
    }
}
