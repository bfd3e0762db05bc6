/*
 * Collects a phone number with a chosen area code and an SMS code, checks the code with the
 * server, and on success asks the host activity to open the test report for the prefixed phone.
 * initData turns a string-array resource into area-code entries and selects the first one. A tap
 * on the area-code field opens a bottom popup list, and picking an item updates selectIndex
 * through setSelect. The next button runs the local checks before validate sends the request.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.RegexUtils;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.RegisterSingleSelectAdapter;
import com.synolor.youngplus.bean.SingleSelectBean;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.MaxHeightRecyclerView;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportStep1Fragment extends BaseFragment {
    private View view;
    private EditText registerPhone, registerCode;
    private Button registerNext;
    /**
     * Index into list of the chosen area code, kept in step with the displayed label by setSelect.
     */
    private int selectIndex = 0;
    private TextView registerAreaCode;
    private ArrayList<SingleSelectBean> list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_step1, container, false);
        initView();
        initTopBar();
        initData();
        return view;
    }


    private void initData() {
        String[] info = getResources().getStringArray(R.array.country_code);
        list = new ArrayList<>();
        for (String text : info) {
            // Takes the first run of digits in each entry as its code, so every entry must contain
            // a digit or get(0) throws.
            List<String> listMatch = RegexUtils.getMatches("[0-9]+", text);
            String group = listMatch.get(0);
            Log.i(TAG, "initData: text = " + text + "  code = " + group);
            list.add(new SingleSelectBean(text, group));
        }
        // The array needs at least one entry.
        setSelect(0);
        registerAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap, the first included, opens the picker.
                chooseAreaCode(list);

            }
        });


        // The checks run in a fixed order: an empty phone is reported first, then an empty code,
        // then a phone shorter than 7 characters.
        registerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = registerPhone.getText().toString().trim();
                String code = registerCode.getText().toString().trim();
                String title = list.get(selectIndex).getContent();

                if (!phone.equals("")) {
                    if (!code.equals("")) {
                        // For example, "123456" has 6 characters and is rejected, while "1234567"
                        // passes.
                        if (phone.length() < 7) {
                            showErr("手機號碼不正確");
                        } else {
                            // The selected entry's content is put in front of the phone, and that
                            // combined string is both sent and later passed to the next screen.
                            validate(title + phone, code);
                        }
                    } else {
                        showErr("短訊驗證碼不能為空");
                    }
                } else {
                    showErr("手機號碼不能為空");
                }

            }
        });
    }

    /**
     * Posts the phone and code to the SMS endpoint with action "validate" and type "test_report",
     * and shows a blocking dialog until the reply comes back.
     */
    private void validate(String phone, String code) {
        ProcessingDialog dialog = new ProcessingDialog(mActivity);
        dialog.loading("驗證中...");
        // The dialog cannot be cancelled by back or an outside touch, so it closes only when the
        // reply arrives.
        dialog.getLoading().setCancelable(false);
        dialog.getLoading().setCanceledOnTouchOutside(false);
        Map<String, String> params = new HashMap<>();
        params.put("action", "validate");
        params.put("type", "test_report");
        params.put("phone", phone);
        params.put("code", code);
        new JSONResponse(mActivity, API.API_SMS, params, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject object, boolean err) {
                dialog.hideLoading();
                if (err) {
                    showNetErr();
                } else {
                    try {
                        // Only rc 0 counts as a match; any other rc is shown as a wrong SMS code,
                        // and an unreadable reply is shown as a network error.
                        if (object.getInt("rc") == 0) {
                            showMsg("驗證成功");
                            Nav nav = (Nav) mActivity;
                            if (nav != null) {
                                nav.toTestReport(phone);
                            }
                        } else {
                            showErr("短訊驗證碼錯誤");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNetErr();
                    }
                }
            }
        });
    }

    /**
     * Updates the label and the stored index together, so the next button always uses the entry
     * shown.
     */
    private void setSelect(int pos) {
        registerAreaCode.setText("區號：" + list.get(pos).getTitle());
        selectIndex = pos;
    }

    private void initView() {
        registerPhone = view.findViewById(R.id.register_phone);
        registerCode = view.findViewById(R.id.register_code);
        registerNext = view.findViewById(R.id.register_next);
        registerAreaCode = view.findViewById(R.id.register_area_code);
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

    /**
     * Builds a fresh popup list on each call with the current entry marked, dims the window while
     * it is open, and closes it after an item is picked.
     */
    private void chooseAreaCode(List<SingleSelectBean> list) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_recyclerview, null, false);
        MaxHeightRecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        RegisterSingleSelectAdapter adapter = new RegisterSingleSelectAdapter(mActivity, list, R.layout.item_single_select);
        recyclerView.setAdapter(adapter);
        // Scrolls only past the first entry. The setSelectPosition call after showAtLocation marks
        // the current entry even at index 0.
        if (selectIndex > 0) {
            adapter.setSelectPosition(selectIndex);
            recyclerView.scrollToPosition(selectIndex);
        }
        // Full width and wrap-content height, shown at the bottom of the fragment's root view; the
        // true argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The dim is undone only by the dismiss listener, whether the popup closes through a pick
        // or otherwise.
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        adapter.setSelectPosition(selectIndex);
        // A pick marks the row, stores it through setSelect, and closes the popup, which also
        // restores the window alpha.
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelectPosition(position);

                setSelect(position);
                popupWindow.dismiss();
            }
        });
    }


}
