/*
 * Lets the user view and change three daily targets, for steps, calories and water, stored through
 * the settings API. After the view is created a loading state shows, and 200 ms later initData
 * fetches the saved targets. A successful load fills the rows and only then attaches their click
 * handlers. A failed load shows a retry view that reloads. Steps are picked from a wheel of
 * multiples of 100, while calories and water are typed on a popup number pad. Each confirmed
 * change updates the row and the matching value field, then calls submit. A successful save sets
 * isUpdated, so leaving by the top-bar icon or the back key asks the home fragment to refresh.
 * submit relies on the user object that initData creates.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CustomNumberKeyBoard;
import com.synolor.youngplus.custom.CustomSettingStyle3;
import com.synolor.youngplus.custom.CustomSettingStyle4;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetSettingsFragment extends BaseFragment {
    private CustomSettingStyle3 targetSteps;
    private CustomSettingStyle4 targetCalorie;
    private CustomSettingStyle4 targetWater;
    private View view;
    /**
     * Kept in a field because the confirm and cancel buttons in the picker's custom layout must
     * reach the picker after it is built.
     */
    private OptionsPickerView pvCustomOptions;
    private StateView stateView;
    private User user;
    /**
     * Current target values. They are shown before the server answers and replaced by the loaded
     * values, or by values the user confirms.
     */
    private String calorieValue = "0";
    private String waterValue = "0";
    private String stepValue = "3000";
    /**
     * Runs the delayed first load from onViewCreated.
     */
    private Handler mHandler = new Handler();
    /**
     * Set after any save the server accepts and never cleared, so later exits keep triggering the
     * home refresh.
     */
    private boolean isUpdated = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button shows loading again and reruns the whole load.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View retryView) {
                retryView.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        // The first load starts 200 ms after the loading state is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view field must be set before initView and initTopBar, which look their widgets up
        // through it. stateView is therefore ready when onViewCreated runs.
        view = inflater.inflate(R.layout.fragment_target_settings, container, false);
        initView();
        initTopBar();

        return view;
    }

    private void initData() {
        // Rows are first reset to the current fields: the defaults on first load, and the last
        // known values on a retry.
        targetSteps.setTarget(stepValue);
        targetCalorie.setValue(calorieValue);
        targetWater.setValue(waterValue);

        user = new User(mActivity);
        // If no user is logged in, no request is sent, the loading state stays and the rows get no
        // click handlers.
        if (user.isUserLoggedIn()) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", user.getUserId());
            map.put("action", "get");

            new JSONResponse(mActivity, API.API_SETTINGS, map, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean isErr) {
                    // Only a network error leads to the retry view. An rc other than 0, or a
                    // missing "target", shows the content with the old values and no click
                    // handlers.
                    if (isErr) {
                        stateView.showRetry();
                    } else {
                        stateView.showContent();
                        Log.i(TAG, "onComplete: json targets = " + json);
                        try {
                            int rc = json.getInt("rc");
                            if (rc == 0) {
                                if (json.has("target")) {
                                    JSONObject target = json.getJSONObject("target");
                                    String cal = "";
                                    String water = "";
                                    String steps = "";

                                    if (target.has("water")) {
                                        water = target.getString("water");
                                    }

                                    if (target.has("food")) {
                                        cal = target.getString("food");
                                    }

                                    if (target.has("steps")) {
                                        steps = target.getString("steps");
                                    }

                                    // A missing or empty value becomes "0". For example, a target
                                    // of {"steps":"8000"} gives steps "8000" while calories and
                                    // water become "0".
                                    stepValue = steps.equals("") ? "0" : steps;
                                    calorieValue = cal.equals("") ? "0" : cal;
                                    waterValue = water.equals("") ? "0" : water;

                                    targetSteps.setTarget(stepValue);
                                    // Handlers are attached only after a successful load, so
                                    // submit is reached only once user has been set. Each reload
                                    // replaces the earlier handler.
                                    targetSteps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCustomOptionsPicker();
                                        }
                                    });

                                    targetCalorie.setValue(calorieValue);
                                    targetCalorie.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The anonymous class reads calorieValue when the row
                                            // is clicked, so the pad opens with the latest
                                            // confirmed value. Type 1 routes the result to
                                            // calories.
                                            showNumberKeyboard(
                                                    targetCalorie,
                                                    calorieValue,
                                                    "kcal",
                                                    mActivity.getResources().getColor(R.color.yp_pink),
                                                    1
                                            );
                                        }
                                    });


                                    targetWater.setValue(waterValue);
                                    targetWater.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Type 2 routes the confirmed value to waterValue and
                                            // the "water" key.
                                            showNumberKeyboard(
                                                    targetWater,
                                                    waterValue,
                                                    "ml",
                                                    mActivity.getResources().getColor(R.color.yp_water_blue),
                                                    2
                                            );
                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the top-bar icon refreshes the home page the same way the back
                // key does.
                back();
                refreshFrontPage();
            }
        });
    }


    private void showCustomOptionsPicker() {
        //选项选择器
        final ArrayList<String> list = new ArrayList<>();

        // 500 choices, from "100" to "50000" in steps of 100.
        for (int i = 1; i <= 500; i++) {
            list.add(String.valueOf(i * 100));
        }
        // A value off that grid, such as "0" or "3050", gives -1 here.
        int index = list.indexOf(stepValue);

        pvCustomOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the chosen row, so row 79 selects "8000". The row is updated at once
                // and then saved.
                stepValue = list.get(options1);
                targetSteps.setTarget(stepValue);
                submit("steps", stepValue);
            }
        })
                .setLayoutRes(R.layout.picker_step, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_confirm);
                        final TextView tvCancel = v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the wheel's current row to the
                                // OnOptionsSelectListener above. The picker is then closed.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(40)
                .setTextColorCenter(mActivity.getResources().getColor(R.color.yp_pink))
                .setTextColorOut(mActivity.getResources().getColor(R.color.yp_lighter_gray))
                .setDividerColor(mActivity.getResources().getColor(R.color.yp_pink))
                .isCenterLabel(true)
                .setLabels("步", "", "")
                .build();

        // Preselects the current target's row.
        pvCustomOptions.setSelectOptions(index);
        pvCustomOptions.setPicker(list);
        pvCustomOptions.show();
    }

    /**
     * uid comes from the user created in initData. The caller has already updated the row before
     * the server answers, and a failure only shows a message.
     */
    private void submit(String key, String value) {
        // The key is "steps", "food" or "water", and type marks the value as a target setting.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", user.getUserId());
        map.put("action", "set");
        map.put("key", key);
        map.put("value", value);
        map.put("type", "target");
        new JSONResponse(mActivity, API.API_SETTINGS, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean isErr) {
                if (isErr) {
                    showNetErr();
                } else {
                    try {
                        int rc = json.getInt("rc");
                        // Only rc 0 counts as saved. Any other rc, or an unparsable reply, shows
                        // the failure message.
                        if (rc == 0) {
                            isUpdated = true;
                        } else {
                            showErr("修改失敗");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErr("修改失敗");
                    }
                }
            }

        });
    }

    private void showNumberKeyboard(
            final CustomSettingStyle4 customSettingStyle4,
            final String value,
            String unit,
            int color,
            final int type
    ) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_number_keyboard, null, false);
        CustomNumberKeyBoard customNumberKeyBoard = contentView.findViewById(R.id.keyboard);
        customNumberKeyBoard.setValue(value);

        // The popup is full width and focusable, and it slides up from the bottom of the
        // fragment's view.
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setAnimationStyle(R.style.PopupAnimStyle); //设置加载动画
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // The activity window is dimmed while the pad is open. The dismiss listener restores full
        // alpha however the popup closes.
        setWindowAlpha(0.6f);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });


        customNumberKeyBoard.setUnit(unit).
                setStyleColor(color).
                setPositive(new CustomNumberKeyBoard.onConfirm() {
                    @Override
                    public void onConfirm(String value) {
                        // The popup closes and the row shows the new value before the request is
                        // sent. The row keeps that value even if the save fails.
                        window.dismiss();
                        customSettingStyle4.setValue(value);
                        // Type 1 saves calories under the "food" key and type 2 saves water. Any
                        // other type only updates the row.
                        if (type == 1) {
                            calorieValue = value;
                            submit("food", value);
                        } else if (type == 2) {
                            waterValue = value;
                            submit("water", value);
                        }
                    }
                }).setNegative(new CustomNumberKeyBoard.onCancel() {
            @Override
            public void onCancel() {
                window.dismiss();
            }
        });
    }

    /**
     * Does nothing unless a save succeeded. The home fragment is looked up by its class name as
     * tag and refreshed only if found.
     */
    private void refreshFrontPage() {
        if (isUpdated) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                HomeFragment2 home = (HomeFragment2) fragmentManager.findFragmentByTag(HomeFragment2.class.getName());
                if (home != null) {
                    home.refreshPageHome();
                }
            }
        }

    }

    /**
     * stateView is looked up here because onViewCreated uses it as soon as the view exists.
     */
    private void initView() {
        targetSteps = view.findViewById(R.id.target_steps);
        targetCalorie = view.findViewById(R.id.target_calorie);
        targetWater = view.findViewById(R.id.target_water);
        stateView = view.findViewById(R.id.stateView);
    }

    @Override
    public boolean onBackPressed() {
        // The back key also triggers the home refresh when a target was saved.
        refreshFrontPage();

        return true;
    }
}
