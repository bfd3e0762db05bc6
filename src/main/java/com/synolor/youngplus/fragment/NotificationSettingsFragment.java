/*
 * Shows five notification switches for the logged-in user, loads their saved on/off states from
 * the settings API and sends each later toggle back to the same API. Views are looked up in
 * onCreateView. onViewCreated sets up the retry layout, shows loading and runs initData 200 ms
 * later through a Handler. initData builds the User, requests the "get" action and attaches a
 * listener to each switch. Each listener passes its key and "on" or "off" to submit, which sends a
 * "set" request. Both requests go to API.API_SETTINGS, and submit reads the user that initData
 * stores, so initData must run before any switch can call it.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CustomSettingStyle5;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends BaseFragment {
    private View view;
    private StateView stateView;
    /**
     * One row per server key: noti0 maps to "noti_0" and so on through noti4 to "noti_4", both
     * when reading the saved state and in submit.
     */
    private CustomSettingStyle5 noti0,noti1,noti2,noti3,noti4;
    /**
     * Set only in initData. submit reads its user id, so this is null until initData has run once.
     */
    private User user;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    private Handler mHandler = new Handler();

    public NotificationSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry layout's button shows loading again and reruns initData, which repeats the
        // request and replaces each switch listener.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View error) {
                error.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        // The first load is posted 200 ms later instead of running here; the loading state set
        // just above covers that gap.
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
        view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        initView();
        initTopBar();
        return view;
    }

    /**
     * Requests run only for a logged-in user. Otherwise no request is sent and stateView keeps the
     * loading state, but the switch listeners are still attached below.
     */
    private void initData() {
        user = new User(mActivity);
        if (user.isUserLoggedIn()) {
            final Map<String, String> param = new HashMap<>();
            param.put("uid", user.getUserId());
            param.put("action", "get");
            JSONResponse.JSONResponseComplete onComplete = new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean isFail) {
                    if (isFail) {
                        stateView.showRetry();
                    } else {
                        // Content is shown before parsing. A non-zero rc, a missing "notification"
                        // object or a JSONException shows the retry instead, so switches the
                        // layout set are never taken for the saved ones.
                        stateView.showContent();
                        JSONObject data;
                        Log.i(TAG, "onComplete: json notifications = " + json);
                        try {
                            // Example: {"rc":0,"notification":{"noti_0":"on","noti_2":"off"}}
                            // checks noti0 only. Missing keys become "" and so unchecked, as does
                            // any value other than exactly "on".
                            if (json.getInt("rc") == 0 && json.has("notification")) {
                                data = json.getJSONObject("notification");
                                String _noti0 = data.has("noti_0") ? data.getString("noti_0") : "";
                                String _noti1 = data.has("noti_1") ? data.getString("noti_1") : "";
                                String _noti2 = data.has("noti_2") ? data.getString("noti_2") : "";
                                String _noti3 = data.has("noti_3") ? data.getString("noti_3") : "";
                                String _noti4 = data.has("noti_4") ? data.getString("noti_4") : "";

                                noti0.setChecked(_noti0.equals("on"));
                                noti1.setChecked(_noti1.equals("on"));
                                noti2.setChecked(_noti2.equals("on"));
                                noti3.setChecked(_noti3.equals("on"));
                                noti4.setChecked(_noti4.equals("on"));
                            } else {
                                stateView.showRetry();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stateView.showRetry();
                        }
                    }
                }
            };

            // The JSONResponse constructor takes the callback above. The switches below are set up
            // without waiting for the reply.
            new JSONResponse(mActivity, API.API_SETTINGS, param, onComplete);
        }

        // Each listener sends one set request per change of its switch, with the key of that row.
        // For example, turning noti2 off sends key "noti_2" and value "off".
        noti0.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit("noti_0", isChecked ? "on" : "off");
            }
        });

        noti1.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit("noti_1", isChecked ? "on" : "off");
            }
        });

        noti2.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit("noti_2", isChecked ? "on" : "off");
            }
        });

        noti3.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit("noti_3", isChecked ? "on" : "off");
            }
        });

        noti4.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                submit("noti_4", isChecked ? "on" : "off");
            }
        });

    }

    /**
     * The top bar's left icon leaves the page through back().
     */
    private void initTopBar() {
        SimpleTopBar topBar = view.findViewById(R.id.simpleTopBar);
        topBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Sends one setting change as uid, action "set", key, value and type "notification", with no
     * retry. A reply whose rc is non-zero, or that has no int rc, shows the failure text.
     */
    private void submit(String key, String value) {
        final Map<String, String> param = new HashMap<>();
        param.put("uid", user.getUserId());
        param.put("action", "set");
        param.put("key", key);
        param.put("value", value);
        param.put("type", "notification");
        JSONResponse.JSONResponseComplete onComplete = new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean isFail) {
                if (isFail) {
                    // A failure is shown, and the switch keeps the position the user gave it.
                    showNetErr();
                } else {
                    try {
                        int rc = json.getInt("rc");
                        if (rc != 0) {
                            showErr("修改失敗");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErr("修改失敗");
                    }
                }
            }
        };

        new JSONResponse(mActivity, API.API_SETTINGS, param, onComplete);
    }

    /**
     * Always returns true, whatever the page state.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Must run before initData, which reads stateView and the five rows found here.
     */
    private void initView() {
        stateView = view.findViewById(R.id.stateView);
        noti0 = view.findViewById(R.id.noti_0);
        noti1 = view.findViewById(R.id.noti_1);
        noti2 = view.findViewById(R.id.noti_2);
        noti3 = view.findViewById(R.id.noti_3);
        noti4 = view.findViewById(R.id.noti_4);
    }
}
