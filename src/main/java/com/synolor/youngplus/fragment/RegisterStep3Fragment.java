/*
 * Collects name, email and password for the last registration step and sends them to the register
 * API, along with the phone, area code and verification code given to newInstance. newInstance
 * stores those three values as fragment arguments. onCreateView binds the views and wires the top
 * bar, then initData reads the arguments back and attaches the submit handler. A tap checks the
 * input locally, shows a blocking dialog and sends the request. The reply's rc code then maps to
 * an error message or, on success, to storing the user and going home.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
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
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep3Fragment extends BaseFragment {
    private View view;

    private EditText registerName;
    private EditText registerEmail;
    private EditText registerPass;
    private EditText registerPassAgain;
    private Button registerNext;

    /**
     * The keys "phone", "areaCode" and "code" must match the ones initData reads; a mismatch would
     * silently give empty strings there.
     */
    public static RegisterStep3Fragment newInstance(String phone, String area_code, String code){
        RegisterStep3Fragment registerStep3Fragment = new RegisterStep3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("areaCode", area_code);
        bundle.putString("code", code);
        registerStep3Fragment.setArguments(bundle);
        return registerStep3Fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_step3, container, false);
        // initView has to run before initData, because the click handler is attached to
        // registerNext, which initView looks up.
        initView();
        initTopBar();
        initData();
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments no listener is attached, so the next button does nothing when tapped.
        if (bundle != null){
            String phone = bundle.getString("phone", "");
            String areaCode = bundle.getString("areaCode", "");
            String code = bundle.getString("code", "");
            registerNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All four inputs are trimmed, so surrounding spaces neither count toward the
                    // password length nor reach the server.
                    String email = registerEmail.getText().toString().trim();
                    String name = registerName.getText().toString().trim();
                    String pass = registerPass.getText().toString().trim();
                    String passAgain = registerPassAgain.getText().toString().trim();
                    // Checks run in a fixed order and stop at the first failure: empty name, then
                    // password length, then mismatch. The email field is not checked and is sent
                    // even when empty.
                    if (!name.equals("")){
                        // Length is inclusive at both ends, so "abc" (3) is rejected while "abcd"
                        // (4) and a 20-character password pass.
                        if (pass.length() >= 4 && pass.length() <= 20){
                            if (pass.equals(passAgain)){
                                ProcessingDialog processingDialog = new ProcessingDialog(mActivity);
                                processingDialog.loading("註冊中...");
                                // The dialog cannot be dismissed by back or an outside tap, so it
                                // stays up until hideLoading in the callback closes it.
                                processingDialog.getLoading().setCancelable(false);
                                processingDialog.getLoading().setCanceledOnTouchOutside(false);
                                Map<String, String> params = new HashMap<>();
                                params.put("ver", "2");
                                params.put("userphone", phone);
                                params.put("userpass", pass);
                                params.put("code", code);
                                params.put("area_code", areaCode);
                                params.put("useremail", email);
                                params.put("username", name);

                                // The token of the currently stored user is sent along with the
                                // form fields.
                                User user = new User(mActivity);
                                params.put("token", user.getToken());

                                new JSONResponse(mActivity, API.API_REGISTER, params, new JSONResponse.JSONResponseComplete() {
                                    @Override
                                    public void onComplete(JSONObject json, boolean error) {
                                        processingDialog.hideLoading();
                                        // When error is set, only the connection error is
                                        // shown and json is not read.
                                        if (error) {
                                            showNetErr();
                                        } else {
                                            try {
                                                // rc selects the outcome: 0 is success, while -1,
                                                // -2, -3 and any other value each show their own
                                                // error text.
                                                switch (json.getInt("rc")) {
                                                    case -3:
                                                        showErr("創建用戶失敗");
                                                        break;
                                                    case -2:
                                                        showErr("驗證碼錯誤");
                                                        break;
                                                    case -1:
                                                        showErr("缺少參數");
                                                        break;
                                                    case 0:
                                                        // Both fields come from the nested data object. If
                                                        // either is missing, the JSONException is caught
                                                        // below and no user data is written, because
                                                        // setUserId runs only after both reads.
                                                        String user_id = json.getJSONObject("data").getString("ID");
                                                        String user_name = json.getJSONObject("data").getString("display_name");
                                                        // The id and display name are written through a
                                                        // fresh User before navigating home.
                                                        new User(mActivity).setUserId(user_id).setUserName(user_name);
                                                        Nav nav = (Nav) mActivity;
                                                        if (nav != null) {
                                                            nav.toHome();
                                                        }
                                                        showMsg("註冊並登入成功");
                                                        break;
                                                    default:
                                                        showErr("未知錯誤");
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                // A malformed reply is only logged. The dialog is
                                                // already hidden, so the user sees no message.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                            } else {
                                showErr("兩次密碼不一致");
                            }
                        } else {
                            showErr("密碼長度不符合");
                        }
                    } else {
                        showErr("姓名不能為空");
                    }
                }
            });
        }
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // The right-side text acts as cancel and calls back(3), while the left icon calls back()
        // with no argument.
        simpleTopBar.setRightText("取消");
        simpleTopBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back(3);
            }
        });

    }

    private void initView() {
        registerName = view.findViewById(R.id.register_name);
        registerEmail = view.findViewById(R.id.register_email);
        registerPass = view.findViewById(R.id.register_pass);
        registerPassAgain = view.findViewById(R.id.register_pass_again);
        registerNext = view.findViewById(R.id.register_next);
    }
}
