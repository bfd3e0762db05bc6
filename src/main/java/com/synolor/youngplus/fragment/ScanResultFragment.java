/*
 * Uploads a meal photo for calorie recognition, lets the user build a list of foods from the
 * recognised groups or from a manual form, and posts that list as one day's food record. The path
 * and date arguments feed initData, which uploads the image. Its response sets flag, isFood,
 * attach_id and the results array, and those choose which popup opens. Both popups add CalorieBean
 * rows through the adapter, and the picker later fills in portions for recognised rows. submit
 * reads the shared calorieBeanList, so nothing can be posted until a non-timeout upload response
 * has created that list.
 */
package com.synolor.youngplus.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.FoodScanResultAdapter;
import com.synolor.youngplus.adapter.FoodSelectTypeAdapter;
import com.synolor.youngplus.bean.CalorieBean;
import com.synolor.youngplus.bean.FoodSizeBean;
import com.synolor.youngplus.custom.MsgDialog;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.LauUtil;
import com.synolor.youngplus.lau.ProcessingDialog;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is filled in two stages: onCreateView binds the views, and the upload callback in
 * initData builds the list, the adapter and the recognition flags that every later click handler
 * reads.
 */
public class ScanResultFragment extends BaseFragment {
    private View view;
    private StateView stateView;
    private RecyclerView recyclerView;
    private FoodScanResultAdapter adapter;
    private ImageView foodAdd;
    /**
     * Used only to delay the first upload by 200 ms after the view is created.
     */
    private Handler mHandler = new Handler();
    private String path;
    private String date;
    /**
     * Holds the server's attach_pid, or 0 when the response omits it. submit sends this same id as
     * the image of every item.
     */
    private int attach_id = 0;
    /**
     * Both flags default to false when the response lacks them, so a missing key is treated like a
     * failed recognition and routes to the manual form.
     */
    private boolean isFood = false;
    private boolean flag = false;
    /**
     * Stays null until an upload response is parsed. submit treats null the same as an empty list,
     * as "no food chosen".
     */
    private ArrayList<CalorieBean> calorieBeanList;

    /**
     * Stores both values in the argument bundle rather than in fields, so initData reads them back
     * from getArguments each time it runs.
     */
    public static ScanResultFragment newInstance(String path, String date) {
        ScanResultFragment fragment = new ScanResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("date", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan_result, container, false);
        initView();
        initTopBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry view calls initData again, so the same image is uploaded again and the list,
        // adapter and listeners are rebuilt from the new response.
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
        // Loading stays visible until the upload callback switches to content or retry.
        stateView.showLoading();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 200);
    }

    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        recyclerView = view.findViewById(R.id.recyclerView);
        foodAdd = view.findViewById(R.id.food_add);
    }

    /**
     * Can run more than once, through the retry button. Each run replaces calorieBeanList and the
     * adapter, so rows added before a retry are dropped.
     */
    private void initData() {
        // The add button stays hidden until a response has built the adapter, because its handlers
        // add rows through that adapter.
        foodAdd.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        Bundle bundle = getArguments();
        if (bundle != null) {
            path = bundle.getString("path", "");
            // The date falls back to today's formatted date only when the argument is absent. It
            // is stored for submit, which sends it unchanged.
            date = bundle.getString("date", formatDate(getTodayDate()));
        } else {
            return;
        }

        // With no bundle or an empty path, no request is made and the loading state is left as it
        // is.
        if (path.equals("")) return;
        // These are multipart form fields sent next to the image file. The fixed "test" value of
        // -1 is sent as it stands.
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload");
        params.put("test", "-1");
        params.put("uid", new User(mActivity).getUserId());

        Map<String, File> files = new HashMap<>();
        // The file is sent under the part name "image". Its existence is not checked here.
        files.put("image", new File(path));

        new JSONResponse(mActivity, API.API_CALORIE, params, files, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean isTimeout) {
                Log.i(TAG, "onComplete: json = " + json);
                // A timeout shows the retry layout, whose button re-enters initData.
                if (isTimeout) {
                    stateView.showRetry();
                    return;
                }

                // Content is shown before parsing, so a JSONException below still leaves the
                // content view with no adapter set.
                stateView.showContent();
                try {
                    flag = json.has("flag") && json.getBoolean("flag");
                    isFood = json.has("is_food") && json.getBoolean("is_food");
                    attach_id = json.has("attach_pid") ? json.getInt("attach_pid") : 0;
                    // "results" is required. If it is missing, the catch below runs before the
                    // list and adapter are created.
                    JSONArray results = json.getJSONArray("results");
                    // A fresh list for each response, handed to the adapter. submit iterates this
                    // field directly, not the adapter.
                    calorieBeanList = new ArrayList<>();
                    adapter = new FoodScanResultAdapter(mActivity, calorieBeanList, R.layout.item_scan_food);
                    recyclerView.setAdapter(adapter);
                    // Deletion is delegated to the adapter's removeOne for that position.
                    adapter.setOnDeleteListener(new FoodScanResultAdapter.onDelete() {
                        @Override
                        public void onDelete(int position) {
                            adapter.removeOne(position);
                        }
                    });
                    adapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Only items built from recognition results carry serving sizes for
                            // the picker. Items from the manual form have none, and only a
                            // response with both flag and is_food adds recognised items.
                            if (flag && isFood) {
                                showPickerView(position, calorieBeanList.get(position));
                            }
                        }
                    });
                    // The add button repeats the same routing as the initial choice below, except
                    // that a failed recognition goes straight to the manual form without the
                    // confirm dialog.
                    foodAdd.setVisibility(View.VISIBLE);
                    foodAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Routing: flag and is_food both true opens the group picker over
                            // results; flag true with is_food false, or flag false, opens the
                            // manual form. results is the array captured from this response.
                            if (flag) {
                                if (isFood) {
                                    showSelectFood(results);
                                } else {
                                    showCustomSelectFood();
                                }
                            } else {
                                showCustomSelectFood();
                            }
                        }
                    });

                    // On first load the same routing runs automatically. Only the case of flag
                    // true with is_food false asks first, offering the manual form or leaving the
                    // screen.
                    if (flag) {
                        if (isFood) {
                            showSelectFood(results);
                        } else {
                            // The dialog is built only while the fragment still has an activity,
                            // because its colours come from the activity's resources.
                            if (mActivity != null) {
                                new MsgDialog(mActivity)
                                        .setTitle("無法識別該食物，是否手動添加？")
                                        .setPositive("確定", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setPositiveButton() {
                                            @Override
                                            public void onClick(AlertDialog alertDialog) {
                                                alertDialog.dismiss();
                                                showCustomSelectFood();
                                            }
                                        })
                                        .setNegative("取消", mActivity.getResources().getColor(R.color.yp_pink), new MsgDialog.setNegativeButton() {
                                            @Override
                                            public void onClick(AlertDialog alertDialog) {
                                                alertDialog.dismiss();
                                                back();
                                            }
                                        })
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            }
                        }
                    } else {
                        showCustomSelectFood();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a two-column bottom popup: the left column lists each result's "group", and the right
     * column lists the "name" of every item in the selected group. Confirm passes both selected
     * indices to addItem, which reads the matching JSON objects again.
     */
    private void showSelectFood(JSONArray results) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_food_select, null, false);
        RecyclerView typeRecyclerView = contentView.findViewById(R.id.type_recyclerView);
        RecyclerView foodRecyclerView = contentView.findViewById(R.id.food_recyclerView);
        TextView foodConfirm = contentView.findViewById(R.id.food_confirm);
        TextView foodCancel = contentView.findViewById(R.id.food_cancel);
        // The final true makes the popup focusable, so it takes touches and key events while it is
        // open.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置动画
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        // 设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The backdrop is dimmed to 0.6 while the popup is open. The dismiss listener restores 1.0
        // on every close path: cancel, confirm or an outside dismiss.
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        // The popup is already showing, so a malformed group or item leaves it open with unbound
        // lists.
        try {
            List<String> firstList = new ArrayList<>();
            List<String> secondItem = new ArrayList<>();
            List<List<String>> secondList = new ArrayList<>();
            // Example: results [{group:A, items:[x,y]}, {group:B, items:[z]}] gives firstList
            // [A,B], secondList [[x,y],[z]] and secondItem [x,y]. The right column therefore
            // starts on the first group, which matches the left selection set to 0 below.
            for (int i = 0; i < results.length(); i++) {
                firstList.add(results.getJSONObject(i).getString("group"));
                List<String> second = new ArrayList<>();
                JSONArray items = results.getJSONObject(i).getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    second.add(items.getJSONObject(j).getString("name"));
                }
                secondList.add(second);
                if (i == 0) {
                    secondItem.addAll(second);
                }
            }

            typeRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
            foodRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

            final FoodSelectTypeAdapter typeAdapter = new FoodSelectTypeAdapter(mActivity, firstList, R.layout.item_select_food);
            typeRecyclerView.setAdapter(typeAdapter);
            final FoodSelectTypeAdapter foodAdapter = new FoodSelectTypeAdapter(mActivity, secondItem, R.layout.item_select_food);
            foodRecyclerView.setAdapter(foodAdapter);

            // Selecting a group swaps the right column to that group's names and clears the food
            // selection to -1, so an index from the previous group can't be confirmed against the
            // new one.
            typeAdapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    typeAdapter.setSelectPosition(position);
                    Log.i(TAG, "onItemClick: right list size = " + secondList.get(position).size());
                    foodAdapter.updateAll(secondList.get(position));

                    foodAdapter.setSelectPosition(-1);
                }
            });
            foodAdapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    foodAdapter.setSelectPosition(position);
                    Log.i(TAG, "onItemClick: positions = " + typeAdapter.getSelectPosition() + " " + foodAdapter.getSelectPosition());
                }
            });
            // Preselects the first group to match the initial right column built from index 0.
            typeAdapter.setSelectPosition(0);
            foodCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            foodConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The indices refer to positions in results and in that group's "items", since
                    // both columns were built in array order.
                    int leftIndex = typeAdapter.getSelectPosition();
                    int rightIndex = foodAdapter.getSelectPosition();
                    // -1 means no selection in that column. The popup stays open until both are
                    // chosen.
                    if (leftIndex == -1 || rightIndex == -1) {
                        showMsg("請選擇食物");
                    } else {
                        popupWindow.dismiss();
                        addItem(results, leftIndex, rightIndex);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom popup form for name, weight and calories, dimmed and restored like the group
     * picker. A valid entry becomes a row with no serving sizes.
     */
    private void showCustomSelectFood() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_food_custom, null, false);
        EditText foodName = contentView.findViewById(R.id.popup_food_name);
        EditText foodWeight = contentView.findViewById(R.id.popup_food_weight);
        EditText foodValue = contentView.findViewById(R.id.popup_food_kcal);
        TextView foodConfirm = contentView.findViewById(R.id.food_confirm);
        TextView foodCancel = contentView.findViewById(R.id.food_cancel);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置动画
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        // 设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        foodCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        foodConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty, and text is trimmed only after this check. The
                // weight must also read as a number; otherwise the form stays open.
                if (TextUtils.isEmpty(foodName.getText()) || TextUtils.isEmpty(foodWeight.getText()) || TextUtils.isEmpty(foodValue.getText())) {
                    showMsg("請不要留空");
                } else {
                    try {
                        Double.parseDouble(foodWeight.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        showMsg("輸入的重量不正確");
                        return;
                    }
                    popupWindow.dismiss();
                    // Only the weight was checked as a number. The calorie text is passed on as
                    // typed, trimmed, and later sent as the item's value.
                    addItemForCustom(foodName.getText().toString().trim(), foodWeight.getText().toString().trim(), foodValue.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Builds one row from the form. The weight was already parsed once in the confirm handler, so
     * parsing it again here can't fail. The null last argument means the row has no serving sizes,
     * and the item click listener guards the picker against such rows.
     */
    private void addItemForCustom(String name, String weight, String value) {
        List<CalorieBean> arrayList = new ArrayList<>();
        arrayList.add(new CalorieBean(
                name
                , ""
                , Double.parseDouble(weight)
                , value
                , path
                , null
        ));
        adapter.addAll(arrayList);
    }

    /**
     * Turns the confirmed group and item indices back into JSON and appends one row whose portion
     * is not yet set. The user then taps the row to choose a serving in showPickerView.
     */
    private void addItem(JSONArray results, int leftIndex, int rightIndex) {
        try {
            JSONObject foodType = results.getJSONObject(leftIndex);
            Log.i(TAG, "onComplete: json foodType = " + foodType.toString());
            JSONObject food = foodType.getJSONArray("items").getJSONObject(rightIndex);
            Log.i(TAG, "onComplete: json food = " + food.toString());
            String title = food.has("name") ? food.getString("name") : "";
            // Without a nutrition object, calories per unit of weight count as 0, so every serving
            // computes to 0.
            JSONObject nutrition = food.has("nutrition") ? food.getJSONObject("nutrition") : null;
            double per = nutrition != null ? nutrition.getDouble("calories") : 0;
            // "servingSizes" is required. Without it the catch runs and no row is added.
            JSONArray servingSizes = food.getJSONArray("servingSizes");
            List<FoodSizeBean> list = new ArrayList<>();
            for (int i = 0; i < servingSizes.length(); i++) {
                JSONObject servingSize = servingSizes.getJSONObject(i);
                String unit = servingSize.has("unit") ? servingSize.getString("unit") : "";
                // A missing servingWeight falls back to 0.1. Each serving's value is calories
                // times weight; for example, calories 2.5 with servingWeight 100 gives 250.
                double servingWeight = servingSize.has("servingWeight") ? servingSize.getDouble("servingWeight") : 0.1;
                double value = per * servingWeight;
                Log.i(TAG, "addItem: unit");
                list.add(new FoodSizeBean(unit, servingWeight, value));
            }

            List<CalorieBean> arrayList = new ArrayList<>();
            // The placeholder text here is the same string submit searches for to block posting
            // until a portion is picked.
            arrayList.add(new CalorieBean(
                    title
                    , ""
                    , 0.0
                    , "未設定份量"
                    , path
                    , list
            ));
            adapter.addAll(arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so the confirm and cancel listeners in the custom layout can reach the
     * picker after build returns.
     */
    private OptionsPickerView pvOptions;

    /**
     * Opens a two-wheel picker of count (1 to 20) and serving size for a recognised row. On
     * confirm it rewrites that row's value, label and weight, then refreshes only that position.
     */
    private void showPickerView(int position, CalorieBean calorieBean) {
        List<String> counts = new ArrayList<>();
        List<String> sizeLabels = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            counts.add("" + i);
        }
        // The second wheel is in the same order as foodSizes, so option2 indexes both sizeLabels
        // and foodSizes.
        final List<FoodSizeBean> foodSizes = calorieBean.getFoodSizes();
        for (int i = 0; i < foodSizes.size(); i++) {
            sizeLabels.add(foodSizes.get(i).getFormatLabel());
        }
        pvOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Worked example: count 3 with a perCalorie of 250 gives 750. That value is passed
                // through LauUtil.formatDouble(value, 2) and stored as the row's value text.
                int count = Integer.parseInt(counts.get(options1));
                double per = foodSizes.get(option2).getPerCalorie();
                double value = count * per;
                Log.i(TAG, "onOptionsSelect: index1=" + options1 + " index2=" + option2);
                Log.i(TAG, "onOptionsSelect: count = " + count);
                Log.i(TAG, "onOptionsSelect: per = " + per);
                Log.i(TAG, "onOptionsSelect: value = " + value);
                Log.i(TAG, "onOptionsSelect: value str = " + LauUtil.formatDouble(value, 2));

                calorieBean.setValue("" + LauUtil.formatDouble(value, 2));
                // The label reads as the serving label followed by two spaces and "x3" for a count
                // of 3. The weight becomes count times that serving's formatted weight, which
                // submit later sends as "count".
                calorieBean.setContent(sizeLabels.get(option2) + "  x" + count);
                calorieBean.setWeight(count * foodSizes.get(option2).getFormatWeight());

                // The bean was changed in place and is also the object in the list, so updateOne
                // only needs to redraw that position.
                adapter.updateOne(position, calorieBean);
            }
        })
                .setLayoutRes(R.layout.picker_food_scan, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_confirm);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires the OnOptionsSelectListener above with the
                                // current wheel positions. Cancel dismisses without calling it, so
                                // the row is left unchanged.
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                        TextView tvCancel = v.findViewById(R.id.tv_cancel);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .setDividerColor(mActivity.getResources().getColor(R.color.yp_pink))
                .setTextColorCenter(mActivity.getResources().getColor(R.color.yp_pink))
                .setLineSpacingMultiplier(2.0f)
                .setDecorView(mActivity.getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
        // The wheels are not linked: every count pairs with every size, and the third column is
        // unused.
        pvOptions.setNPicker(counts, sizeLabels, null);
        pvOptions.show();
    }

    /**
     * Left text leaves the screen without saving. Right text runs submit, the only path that posts
     * the list.
     */
    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        TextView leftText = simpleTopBar.getLeftTextView();
        leftText.setTextSize(18);
        leftText.setTextColor(mActivity.getResources().getColor(R.color.yp_light_black));
        TextView rightText = simpleTopBar.getRightTextView();
        rightText.setTextSize(18);
        rightText.setTextColor(mActivity.getResources().getColor(R.color.yp_pink));

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        simpleTopBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Builds one JSON object per row and posts them only when the list is non-empty and every row
     * has a portion. Any failure shows an error and keeps the screen open.
     */
    private void submit() {
        if (calorieBeanList != null) {
            JSONArray list = new JSONArray();
            // Becomes false if any row still holds the placeholder value. Rows from the manual
            // form carry the typed calories and so always count as set.
            boolean allPortionsSet = true;
            for (int i = 0; i < calorieBeanList.size(); i++) {
                JSONObject object = new JSONObject();
                try {
                    object.put("value", calorieBeanList.get(i).getValue());
                    object.put("unit", "kcal");
                    object.put("title", calorieBeanList.get(i).getTitle());
                    object.put("image", attach_id);
                    // "count" carries the row's weight, not a serving count: the picker's count
                    // times the serving weight, or the typed weight for manual rows.
                    object.put("count", LauUtil.formatDouble(calorieBeanList.get(i).getWeight(), 2));

                    if (calorieBeanList.get(i).getValue().equals("未設定份量")) {
                        allPortionsSet = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.put(object);
            }
            Log.i(TAG, "submit: list = " + list.toString());
            // An empty list shows the same message as a null list, for example after every row was
            // deleted.
            if (list.length() > 0) {
                if (allPortionsSet) {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", new User(mActivity).getUserId());
                    params.put("action", "set");
                    params.put("key", "food");
                    params.put("list", list.toString());
                    params.put("date", date);

                    // The progress dialog can't be cancelled by a back press or an outside tap, so
                    // it closes only when the request completes.
                    final ProcessingDialog dialog = new ProcessingDialog(mActivity);
                    dialog.loading("正在提交...");
                    dialog.getLoading().setCancelable(false);
                    dialog.getLoading().setCanceledOnTouchOutside(false);
                    new JSONResponse(mActivity, API.API_DAILY, params, new JSONResponse.JSONResponseComplete() {
                        @Override
                        public void onComplete(JSONObject json, boolean isTimeout) {
                            // The dialog is hidden before the result is checked, so a timeout
                            // still closes it before the network error appears.
                            dialog.hideLoading();
                            Log.i(TAG, "onComplete: json = " + json);
                            if (isTimeout) {
                                showNetErr();
                            } else {
                                // back() runs before the manager check, so the screen is left even
                                // if no manager is available to refresh the record list.
                                back();
                                if (getFragmentManager() == null) return;
                                // The record screen is found by its class name as the tag. If it
                                // is present, reload lets it show the newly posted foods.
                                FoodRecordFragment foodRecordFragment = (FoodRecordFragment) getFragmentManager().findFragmentByTag(FoodRecordFragment.class.getName());
                                if (foodRecordFragment != null) {
                                    foodRecordFragment.reload();
                                }
                            }
                        }
                    });
                } else {
                    showErr("請檢查是否設定食物份量");
                }
            } else {
                showErr("您沒有選擇任何食物");
            }
        } else {
            showErr("您沒有選擇任何食物");
        }
    }

    /**
     * Returns true in every case, without checking open popups or state.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
