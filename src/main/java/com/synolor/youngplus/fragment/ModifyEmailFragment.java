/*
 * Lets the user edit their email address: the current value arrives through the fragment
 * arguments, is shown in the shared modify layout, and the trimmed input is sent as an
 * update_email request for the stored user id. On success the fragment goes back and asks the
 * UserEditFragment registered under its class-name tag to refresh. initView must run before
 * initTopBar and initData, because both use the view fields it fills.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyEmailFragment extends BaseFragment {
  private View view;
  private EditText editText;
  private Button submitBtn;

  public ModifyEmailFragment() {
  }

  /**
   * The value is stored under "email", the key initData reads. A null email is read back there as
   * "", since Bundle.getString returns the default for a null mapping.
   */
  public static ModifyEmailFragment newInstance(String email) {
    ModifyEmailFragment fragment = new ModifyEmailFragment();
    Bundle args = new Bundle();
    args.putString("email", email);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_modify, container, false);

    // The order matters: initView assigns editText and submitBtn, and initData dereferences them
    // right away.
    initView();
    initTopBar();
    initData();

    return view;
  }

  private void initData() {
    Bundle bundle = getArguments();
    // Without arguments no click listener is attached, so the submit button does nothing.
    if (bundle != null) {
      String email = bundle.getString("email", "");

      editText.setText(email);

      submitBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only surrounding whitespace is removed. The format is not checked here; the server's
          // rc decides whether the address is accepted.
          String inputEmail = editText.getText().toString().trim();

          submit(inputEmail);
        }
      });
    }
  }

  private void submit(String email){
    // The dialog cannot be dismissed by touch or back while the request runs. The callback hides
    // it on every outcome.
    ProcessingDialog dialog = new ProcessingDialog(mActivity);
    dialog.loading("正在提交...");
    dialog.getLoading().setCanceledOnTouchOutside(false);
    dialog.getLoading().setCancelable(false);

    Map<String, String> params = new HashMap<>();
    params.put("uid", new User(mActivity).getUserId());
    params.put("action", "update_email");
    params.put("email", email);
    new JSONResponse(mActivity, API.API_USER, params, new JSONResponse.JSONResponseComplete() {
      @Override
      public void onComplete(JSONObject response, boolean isNetError) {
        dialog.hideLoading();
        if (isNetError) {
          showNetErr();
        }else{
          try {
            // rc 0 means success. Any other rc shows the format-related error. A response without
            // rc throws and is only logged, so the user sees no message.
            int rc = response.getInt("rc");
            if(rc ==0){
              showMsg("修改成功");
              // back runs before the refresh. The lookup needs UserEditFragment to have been added
              // with its class name as tag.
              back();
              refreshFrontPage();
            }else{
              showErr("修改失敗，請確認電郵格式是否正確");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

      }
    });
  }

  /**
   * Does nothing when there is no fragment manager or no tagged UserEditFragment.
   */
  private void refreshFrontPage() {
    FragmentManager fragmentManager = getFragmentManager();
    if(fragmentManager != null){
      UserEditFragment userEditFragment = (UserEditFragment) fragmentManager.findFragmentByTag(UserEditFragment.class.getName());
      if(userEditFragment != null){
        userEditFragment.refresh();
      }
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
    topBar.setTitle("更改電子郵箱");
  }

  private void initView() {
    editText = view.findViewById(R.id.editText);
    submitBtn = view.findViewById(R.id.submit);
  }
}
