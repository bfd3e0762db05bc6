/*
 * Collects a phone number, checks only its trimmed length, and hands it to the host's
 * toForgotStep2 navigation; the top bar's back icon leaves the screen.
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
import com.synolor.youngplus.lau.Nav;

public class ForgotStep1Fragment extends BaseFragment {

  private View view;
  private EditText forgotPhone;
  private Button forgotNext;

  public ForgotStep1Fragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fragment_forgot_step1, container, false);
    // initView must run before initData, which attaches its listener to the button that initView
    // looks up.
    initView();
    initTopBar();
    initData();
    return view;
  }

  private void initData() {
    forgotNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String phone = forgotPhone.getText().toString().trim();
        // Only length is checked: " 123456 " trims to 6 characters and is rejected, while any 7
        // characters pass, digits or not.
        if (phone.length() < 7) {
          showErr("手機號碼不正確");
        } else {
          // The host activity must implement Nav for this cast to succeed.
          Nav nav = (Nav) mActivity;
          if (nav != null) {
            nav.toForgotStep2(phone);
          }
        }
      }
    });
  }

  private void initTopBar() {
    SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
    simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        back();
      }
    });
  }

  private void initView() {
    forgotPhone = view.findViewById(R.id.forgot_phone);
    forgotNext = view.findViewById(R.id.forgot_next);
  }
}
