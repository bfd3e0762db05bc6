/*
 * Builds a services screen from one JSON request: a looping banner carousel with indicator dots
 * and two horizontal service lists. onCreateView inflates the layout and binds the views, then
 * onViewCreated shows a loading state and calls initData, whose callback fills the carousel, dots
 * and lists. A myHandler advances the pager three seconds after each page selection, and also
 * applies dot jumps and dot recolors that are sent to it as messages. The pager, dot row and
 * handler fields are shared by the response callback, the dot click listeners and the page
 * listener; onDestroyView drops any queued handler work.
 */
package com.synolor.youngplus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lau.StateView;
import com.synolor.youngplus.R;
import com.synolor.youngplus.adapter.CarouselPagerAdapter;
import com.synolor.youngplus.adapter.HomeServicesAdapter;
import com.synolor.youngplus.bean.BannerBean;
import com.synolor.youngplus.bean.ServicesBean;
import com.synolor.youngplus.custom.CustomPoint;
import com.synolor.youngplus.custom.HomeServiceItemDecoration;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.LauUtil;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.network.JSONResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YpServicesFragment extends BaseFragment {

    private View view;
    private LinearLayout indicatorView;
    private ViewPager carouselViewPager;
    private RecyclerView aceRecyclerView, mngRecyclerView;

    private StateView stateView;
    /**
     * Stays null until a successful response, and a new one is made on each successful load.
     */
    private myHandler handler;
    /**
     * Message code for the auto-advance tick; the handler also uses the literal codes 2 (jump to
     * the page in arg1) and 3 (recolor the dot in obj with the color in arg1).
     */
    private static final int HOME_AD_LOOP = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView and initTopBar look up their views from it, and
        // initView must run before any response arrives.
        view = inflater.inflate(R.layout.fragment_yp_services, container, false);
        initView();
        initTopBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = view.findViewById(R.id.stateView);
        // The retry layout's base_retry button shows loading again and repeats the whole request.
        stateView.setRetryLayout(R.layout.base_retry, new StateView.setOnRetry() {
            @Override
            public void onRetry(View view) {
                view.findViewById(R.id.base_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stateView.showLoading();
                        initData();
                    }
                });
            }
        });
        stateView.showLoading();
        initData();
    }

    private void initData() {
        // The URL is only logged; the request below is built from the API constant and an empty
        // parameter map.
        Log.i(TAG, "initData: url = " + getFullUrl(API.API_GET_SERVICES, null));
        HashMap<String, String> map = new HashMap<>();
        new JSONResponse(mActivity, API.API_GET_SERVICES, map, new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean error) {
                Log.i(TAG, "onComplete: json = " + json.toString());
                if (error){
                    // On a failed request the retry layout is shown, and nothing below runs.
                    stateView.showRetry();
                }else {
                    stateView.showContent();

                    try {
                        // A nonzero rc, or a null mActivity, leaves the content empty without an
                        // error state.
                        if (json.getInt("rc") == 0 && mActivity != null){
                            List<BannerBean>list = new ArrayList<>();
                            // This block has its own catch, so a missing homeBanner array leaves
                            // the banner list empty while the service lists below are still
                            // parsed.
                            try {
                                JSONArray carouselArray = json.getJSONObject("data").getJSONArray("homeBanner");
                                for (int i = 0; i < carouselArray.length(); i++) {
                                    BannerBean bean = new BannerBean(carouselArray.getString(i));
                                    list.add(bean);
                                    // The first dot starts pink, matching the start position
                                    // chosen below, whose remainder by the banner count is zero.
                                    int color = i == 0 ? mActivity.getResources().getColor(R.color.yp_pink) : mActivity.getResources().getColor(R.color.yp_lighter_gray);
                                    CustomPoint point = indicatorPoint(color, i,carouselArray.length());
                                    indicatorView.addView(point);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CarouselPagerAdapter adapter = new CarouselPagerAdapter(mActivity, list);
                            carouselViewPager.setAdapter(adapter);
                            // The start item is a multiple of the banner count, so it maps to the
                            // first banner: with 3 banners it is 30000, and 30000 % 3 = 0. The
                            // page listener is added only afterwards, so this move does not
                            // reschedule the tick.
                            carouselViewPager.setCurrentItem(list.size() * 10000, false);
                            // no indicator points when the banner list is empty
                            if (indicatorView.getChildCount() > 0) {
                                ((CustomPoint) indicatorView.getChildAt(0)).setFillColor(mActivity.getResources().getColor(R.color.yp_pink));
                            }

                            adapter.setOnItemClickListener(new CarouselPagerAdapter.setOnItemClickListener() {
                                @Override
                                public void onItemClick(int index) {
                                    Log.i(TAG, "onItemClick: homeBanner => " + index);
                                }
                            });

                            /** 轮播动画 **/
                            handler = new myHandler(mActivity, carouselViewPager);
                            // The first tick fires after 3 s; every later tick is scheduled by
                            // onPageSelected, which runs after each advance.
                            handler.sendEmptyMessageDelayed(HOME_AD_LOOP, 3000);

                            carouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    /** 设置ViewPager自动播放 */
                                    if (handler.hasMessages(HOME_AD_LOOP)) {
                                        handler.removeMessages(HOME_AD_LOOP);
                                    }
                                    handler.sendEmptyMessageDelayed(HOME_AD_LOOP, 3000);

                                    /** 响应点点的变化 */
                                    if (indicatorView == null || mActivity == null) {
                                        return;
                                    }
                                    for (int m = 0; m < indicatorView.getChildCount(); m++) {
                                        CustomPoint v = (CustomPoint) indicatorView.getChildAt(m);
                                        // The page maps to a dot by its remainder: with 3 banners,
                                        // position 30004 gives 30004 % 3 = 1, so the second dot
                                        // turns pink and the others gray.
                                        int fillC = m == (position % list.size())
                                                ? mActivity.getResources().getColor(R.color.yp_pink)
                                                : mActivity.getResources().getColor(R.color.yp_lighter_gray);
                                        // The recolor is queued as a code 3 message, so the
                                        // handler applies it after this callback returns.
                                        Message message = new Message();
                                        message.what = 3;
                                        message.obj = v;
                                        message.arg1 = fillC;
                                        handler.sendMessage(message);
                                    }
                                }
                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });

                            List<ServicesBean> aceItems = new ArrayList<>();
                            List<ServicesBean> mngItems = new ArrayList<>();
                            try {
                                // Both arrays are fetched before either loop, so if
                                // healthManagement is missing the exception comes first and both
                                // lists stay empty.
                                JSONArray aceArray = json.getJSONObject("data").getJSONArray("aceServices");
                                JSONArray mngArray = json.getJSONObject("data").getJSONArray("healthManagement");
                                for (int i = 0; i < aceArray.length(); i++) {
                                    JSONObject object = aceArray.getJSONObject(i);
                                    // id, title, img and detail are all required; a missing key in
                                    // item k keeps items 0 to k-1 and drops item k, the rest of
                                    // that array and, if it is the ace array, the whole management
                                    // list.
                                    ServicesBean bean = new ServicesBean(2, object.getInt("id"), object.getString("title"), object.getString("img"),object.getInt("detail"));
                                    aceItems.add(bean);
                                }
                                for (int i = 0; i < mngArray.length(); i++) {
                                    JSONObject object = mngArray.getJSONObject(i);
                                    ServicesBean bean = new ServicesBean(2, object.getInt("id"), object.getString("title"), object.getString("img"),object.getInt("detail"));
                                    mngItems.add(bean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HomeServicesAdapter aceAdapter = new HomeServicesAdapter(mActivity, aceItems,R.layout.item_yp_services);
                            HomeServicesAdapter mngAdapter = new HomeServicesAdapter(mActivity, mngItems,R.layout.item_yp_services);
                            aceRecyclerView.setAdapter(aceAdapter);
                            mngRecyclerView.setAdapter(mngAdapter);

                            aceAdapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // The host activity is cast to Nav, and the clicked position
                                    // indexes the same list the adapter was given, so it maps to
                                    // that item's detail value.
                                    Nav nav = (Nav) mActivity;
                                    if (nav != null) {
                                        nav.toProductDetail(aceItems.get(position).getDetailID());
                                    }
                                }
                            });

                            mngAdapter.setOnItemClickListener(new CommonAdapter.setOnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Nav nav = (Nav) mActivity;
                                    if (nav != null) {
                                        nav.toProductDetail(mngItems.get(position).getDetailID());
                                    }
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The auto-advance ticks end with the view they move; a new view starts its own.
        if (handler != null) {
            // The null token clears every queued message of all three codes, including pending
            // jumps and dot recolors.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds one square indicator dot sized from LauUtil.dip2px for 6, with 10 raw pixel margins
     * on each side; index and len are captured for its click handler.
     */
    private CustomPoint indicatorPoint(int color, final int index,int len) {
        int pointSize = LauUtil.dip2px(mActivity, 6);
        CustomPoint pointView = new CustomPoint(mActivity,pointSize);
        pointView.setFillColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);
        params.leftMargin = 10;
        params.rightMargin = 10;

        pointView.setLayoutParams(params);

        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: index = " + index);
                if (carouselViewPager != null) {
                    int currentItem = carouselViewPager.getCurrentItem();
                    // The jump stays inside the current cycle of len pages: with current item
                    // 30004 and len 3, 30004 % 3 = 1 gives base 30003, and index 2 gives 30005.
                    int targetItem = currentItem - (currentItem % len) + index;
                    Log.i(TAG, "onClick: a = " + currentItem + " b = " + targetItem + "  c = " + currentItem % len);
                    // The jump goes through the handler as code 2 with the target in arg1; the
                    // resulting page selection then recolors the dots and restarts the tick.
                    handler.sendMessage(handler.obtainMessage(2, targetItem, 0));
                }
            }
        });

        return pointView;
    }

    /**
     * Hides the left icon of the top bar and shows the logo image as its title.
     */
    private void initTopBar() {
        SimpleTopBar simpleTopBar = view.findViewById(R.id.simpleTopBar);
        simpleTopBar.getLeftIconView().setVisibility(View.GONE);
        simpleTopBar.setTitleIcon(R.drawable.yp_logo_top);
    }


    private void initView() {
        carouselViewPager = view.findViewById(R.id.viewPager);
        indicatorView = view.findViewById(R.id.indicator);
        aceRecyclerView = view.findViewById(R.id.aceRecyclerView);
        mngRecyclerView = view.findViewById(R.id.mngRecyclerView);
        // Both service lists scroll horizontally and use the same item decoration.
        aceRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,false));
        mngRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,false));
        aceRecyclerView.addItemDecoration(new HomeServiceItemDecoration(mActivity));
        mngRecyclerView.addItemDecoration(new HomeServiceItemDecoration(mActivity));
    }

    /**
     * Static, so queued messages hold no reference to the fragment; it does keep a strong
     * reference to the pager it moves.
     */
    private static class myHandler extends Handler {
        private final WeakReference<Activity> mActivity;
        private ViewPager viewPager;

        public myHandler(Activity activity, ViewPager viewPager) {
            mActivity = new WeakReference<>(activity);
            this.viewPager = viewPager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HOME_AD_LOOP:
                    // Moves one page ahead with animation; the page selection this causes is what
                    // schedules the next tick, so the loop continues only while that listener is
                    // attached.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    break;
                case 2:
                    if (viewPager != null && msg.arg1 >= 0) {
                        viewPager.setCurrentItem(msg.arg1);
                    }
                    break;
                case 3:
                    // Code 3 messages carry the dot in obj and its new fill color in arg1.
                    CustomPoint v = (CustomPoint) msg.obj;
                    v.setFillColor(msg.arg1);
                    break;
            }
        }
    }
}
