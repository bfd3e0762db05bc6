/*
 * Shows the signed-in user's profile page: name, avatar, an optional recommendation entry and the
 * paid or trial end date, along with links to other screens. onCreateView inflates the layout,
 * binds the widgets in initView (which also sets up pull-to-refresh), hides the top bar's back
 * icon and then runs initData. initData fetches the profile only when User reports a login, fills
 * the views from the reply and reattaches the click handlers, each new handler replacing the one
 * set before. initData runs again on pull-to-refresh and, through refresh, each time the fragment
 * becomes visible to the user.
 */
package com.synolor.youngplus.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.CustomSettingStyle1;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    private View view;

    private SwipeRefreshLayout swipeRefreshLayout;

    private CircleImageView mineAvatar;
    private TextView userName, userDue;
    private CustomSettingStyle1 targetSettings, userInfo, notiSettings, recommendation, settings;
    private LinearLayout service1, service2;

    /**
     * Created again in each initData call; the reply callback uses it to store the display name.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);

        // initView must run first, because initTopBar and initData use the view fields it sets.
        initView();
        initTopBar();
        initData();

        return view;
    }

    private void initData() {

        user = new User(mActivity);
        if (user.isUserLoggedIn()) {
            Map<String, String> params = new HashMap<>();
            // uid comes from the login User has stored, and debug is always sent as 1.
            params.put("uid", user.getUserId());
            params.put("debug", "1");

            // Only logs the request URL built from the same params; nothing is sent by this line.
            Log.i(TAG, "initData: url = " + getFullUrl(API.API_USER, params));

            new JSONResponse(mActivity, API.API_USER, params, new JSONResponse.JSONResponseComplete() {
                @Override
                public void onComplete(JSONObject json, boolean error) {
                    Log.i(TAG, "onComplete: json = " + json);
                    // The spinner is stopped before any other step, so a pull-to-refresh ends even
                    // on a network error or a bad rc.
                    if (swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (error) {
                        showNetErr();
                    } else {
                        try {
                            int rc = json.getInt("rc");
                            // Views are filled only on rc 0 with the activity attached; any other
                            // rc leaves the page as it was and shows no message.
                            if (rc==0 && mActivity!=null) {
                                JSONObject data = json.getJSONObject("data");

                                // Each field falls back to an empty string or false when absent,
                                // so a partial data object still fills the page; only a value of
                                // the wrong type throws.
                                String display_name = "";
                                String thumbnail = "";
                                boolean has_rcdt=false, has_paid=false;
                                boolean has_try=false, has_fee=false;
                                String try_due="", fee_due="";

                                if (data.has("display_name")) display_name = data.getString("display_name");
                                if (data.has("user_icon")) thumbnail = data.getString("user_icon");
                                if (data.has("user_has_rcdt")) has_rcdt = data.getBoolean("user_has_rcdt");
                                if (data.has("user_has_paid")) has_paid = data.getBoolean("user_has_paid");
                                if (data.has("user_expire_try")) has_try = data.getBoolean("user_expire_try");
                                if (data.has("user_expire_fee")) has_fee = data.getBoolean("user_expire_fee");
                                if (data.has("user_due_try")) try_due = data.getString("user_due_try");
                                if (data.has("user_due_fee")) fee_due = data.getString("user_due_fee");

                                // The name is saved through User and then read back from a fresh
                                // User, so the label shows what was stored.
                                user.setUserName(display_name);
                                userName.setText(new User(mActivity).getUserName());
                                recommendation.setVisibility(has_rcdt?View.VISIBLE:View.GONE);
                                // The avatar is left unchanged when user_icon is absent or empty;
                                // otherwise Picasso loads it asynchronously into the circle view.
                                if (thumbnail != null && !thumbnail.equals("")) {
                                    Picasso.get().load(thumbnail).into(mineAvatar);
                                }
                                userDue.setVisibility(View.VISIBLE);
                                // has_paid picks the line: with user_has_paid true and
                                // user_due_fee "X", it reads 有效期至：X; otherwise the trial date is
                                // shown, which is empty if user_due_try was absent.
                                if (has_paid) {
                                    userDue.setText("有效期至：" + fee_due);
                                } else {
                                    userDue.setText("試用期至：" + try_due);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        // The avatar and the user-info row both open the user edit screen.
        mineAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toUserEdit();
                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toSettings();
                }
            }
        });

        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toUserEdit();
                }
            }
        });

        targetSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toTargetSettings();
                }
            }
        });
        notiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toNotificationSettings();
                }
            }
        });
        service1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toCompanyAbout();
                }
            }
        });
        service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toContact();
                }
            }
        });
        recommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav nav = (Nav) mActivity;
                if (nav!=null) {
                    nav.toRecommendation();
                }
            }
        });

    }

    public void refresh() {
        // The guard stops calls that come before onCreateView has set view, or while mActivity is
        // null, since initData uses the widgets and the activity at once.
        if (mActivity!=null && view!=null) {
            initData();
        }
    }

    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        // This page has no back action, so the left icon is hidden and the logo is shown in the
        // title.
        simpleTopBar.getLeftIconView().setVisibility(View.GONE);
        simpleTopBar.setTitleIcon(R.drawable.yp_logo_top);
    }

    private void initView() {
        mineAvatar = view.findViewById(R.id.mine_avatar);
        userName = view.findViewById(R.id.mine_username);
        userDue = view.findViewById(R.id.mine_userdue);

        targetSettings = view.findViewById(R.id.mine_target_settings);
        userInfo = view.findViewById(R.id.mine_user_info);
        notiSettings = view.findViewById(R.id.mine_noti_settings);
        recommendation = view.findViewById(R.id.mine_recommendation);

        settings = view.findViewById(R.id.mine_settings);

        service1 = view.findViewById(R.id.mine_service1);
        service2 = view.findViewById(R.id.mine_service2);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.yp_pink);
        // Pull-to-refresh reruns the whole of initData, whose reply callback stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        if (isVisible) {
            refresh();
        }
    }
}
