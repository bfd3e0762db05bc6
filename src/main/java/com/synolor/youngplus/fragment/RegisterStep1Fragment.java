/*
 * Shows the first registration screen, where the user picks a dialing area code from a bottom
 * popup list and enters a phone number. initData builds the list of title and code pairs from the
 * country_code string array and wires the buttons. setSelect keeps the label and selectIndex in
 * step, and chooseAreaCode uses that index to preselect a row in the popup. When the number passes
 * the checks, the phone and the selected code go to the hosting Nav activity's toRegisterStep2.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.RegexUtils;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.RegisterSingleSelectAdapter;
import com.synolor.youngplus.bean.SingleSelectBean;
import com.synolor.youngplus.custom.MyItemDecoration;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.MaxHeightRecyclerView;
import com.synolor.youngplus.lau.Nav;

import java.util.ArrayList;
import java.util.List;

public class RegisterStep1Fragment extends BaseFragment {
    private EditText registerPhone;
    private Button registerNext;
    private TextView registerAreaCode;
    private View view;

    /**
     * Options parsed in initData; selectIndex indexes into it, so it must be filled before
     * setSelect or any click handler runs.
     */
    private ArrayList<SingleSelectBean> list;
    /**
     * Position of the chosen area code in list; it starts at the first entry and changes only
     * through setSelect.
     */
    private int selectIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_step1, container, false);

        // Views are bound first because initTopBar and initData dereference these fields.
        initView();
        initTopBar();
        initData();


        return view;
    }

    private void initData() {
        String[] areaCodes = getResources().getStringArray(R.array.country_code);

        list = new ArrayList<>();
        for (String areaCode : areaCodes) {
            // The first run of digits becomes the code sent onward, while the whole entry stays as
            // the shown title; e.g. an entry "Name (+852)" gives "852". An entry with no digits
            // leaves an empty match list, and get(0) would throw.
            String content = RegexUtils.getMatches("[0-9]+", areaCode).get(0);
            Log.i(TAG, "initData: text = " + areaCode + "  code = " + content);
            list.add(new SingleSelectBean(areaCode, content));
        }
        // Shows the first entry so the label is never blank and selectIndex matches what is
        // displayed.
        setSelect(0);
        registerAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAreaCode(list);
            }
        });

        registerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = registerPhone.getText().toString().trim();

                // Only length is checked: an empty trimmed string gets one message, fewer than 7
                // characters another, and anything else moves on.
                if (!phone.equals("")) {
                    if (phone.length() < 7) {
                        showErr("手機號碼不正確");
                    } else {
                        // A null mActivity casts to null, so the check skips navigation instead of
                        // throwing.
                        Nav activity = (Nav) mActivity;
                        if (activity != null) {
                            activity.toRegisterStep2(phone, list.get(selectIndex).getContent());
                        }
                    }
                } else {
                    showErr("手機號碼不能為空");
                }
            }
        });
    }

    private void setSelect(int position) {
        registerAreaCode.setText("區號：" + list.get(position).getTitle());
        selectIndex = position;
    }

    private void initView() {
        registerPhone = view.findViewById(R.id.register_phone);
        registerNext = view.findViewById(R.id.register_next);
        registerAreaCode = view.findViewById(R.id.register_area_code);
    }

    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);

        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

    }

    private void chooseAreaCode(List<SingleSelectBean> list) {
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_recyclerview, null, false);
        MaxHeightRecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MyItemDecoration(mActivity));
        RegisterSingleSelectAdapter adapter = new RegisterSingleSelectAdapter(mActivity, list, R.layout.item_single_select);
        recyclerView.setAdapter(adapter);

        // Index 0 is already at the top, so only a later choice needs the scroll to bring its row
        // into view.
        if (selectIndex > 0) {
            adapter.setSelectPosition(selectIndex);
            recyclerView.scrollToPosition(selectIndex);
        }
        // Full width, content height, and the final true makes the window focusable.
        PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The background is dimmed while the popup is open, and the dismiss listener restores full
        // opacity, so closing it by any route undoes the dimming.
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        adapter.setSelectPosition(selectIndex);
        adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Marks the row, updates the label and selectIndex through setSelect, then closes
                // the popup, which triggers the opacity restore.
                adapter.setSelectPosition(position);
                setSelect(position);
                popupWindow.dismiss();
            }
        });

    }
}
