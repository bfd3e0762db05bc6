/*
 * Drives MainActivity under Robolectric through the home services page, the service pages and
 * lists, the booking and contact forms, the contact and about screens and the auto-start setting,
 * against the backend at API.BASE_URL. Screens appear asynchronously, so services, fromMine, child
 * and awaitPage poll the fragment managers until the wanted fragment has a view. The service pages
 * are checked through the URL recorded by the WebView shadow, while tap hands a link to the app's
 * WebViewClient. share reads the chooser intent that the share button starts. submit captures
 * System.out while a form is sent, because the backend prints the record it stores to this same
 * process's output. The auto-start test changes Build.MANUFACTURER and restores it in a finally
 * block.
 */
package com.synolor.youngplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.custom.CustomSettingStyle2;
import com.synolor.youngplus.custom.CustomSettingStyle6;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.fragment.AboutFragment2;
import com.synolor.youngplus.fragment.BookingFragment;
import com.synolor.youngplus.fragment.CompanyAboutFragment;
import com.synolor.youngplus.fragment.ContactFragment2;
import com.synolor.youngplus.fragment.ContactOtherFragment;
import com.synolor.youngplus.fragment.ContactSubFragment;
import com.synolor.youngplus.fragment.MineFragment;
import com.synolor.youngplus.fragment.ProductDetailFragment;
import com.synolor.youngplus.fragment.ProductFragment;
import com.synolor.youngplus.fragment.SettingsFragment;
import com.synolor.youngplus.fragment.YpServicesFragment;
import com.synolor.youngplus.lau.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The home services page, a service's page, the service lists, booking and contact, the contact
 * and about screens and the auto-start settings, through MainActivity against the replacement
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Base URL of the backend's static service pages; the page and share expectations below are
     * built on it.
     */
    private static final String FILES = API.BASE_URL + "files/";

    @Test
    public void homeServicesShowBannersAndServiceLists() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View page = services(activity).getView();
        final ViewPager banners = page.findViewById(R.id.viewPager);
        final LinearLayout dots = page.findViewById(R.id.indicator);
        // Banners come from the backend, so the pager has no adapter until the answer arrives.
        AppDriver.await("banners", () -> banners.getAdapter() != null);

        // One dot a seeded banner; the carousel starts on the first banner.
        assertEquals(2, dots.getChildCount());
        // Only start modulo the banner count is checked, so the pager may begin at any position
        // that maps to the first banner.
        int start = banners.getCurrentItem();
        assertEquals(0, start % 2);

        // Every 3 s it moves on by itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(start + 1, banners.getCurrentItem());

        // A tapped dot brings its banner.
        dots.getChildAt(0).performClick();
        // The dot's click may post its page change, so the looper runs before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(start, banners.getCurrentItem());

        // The two service lists, as the backend gives them.
        assertEquals("抗衰老療程 進階性美容療程", titles((RecyclerView) page.findViewById(R.id.aceRecyclerView), R.id.service_title));
        assertEquals("營養管理計劃 DNA檢測", titles((RecyclerView) page.findViewById(R.id.mngRecyclerView), R.id.service_title));
    }

    @Test
    public void carouselStopsOnceTheHomeScreenIsGone() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        YpServicesFragment services = services(activity);
        final ViewPager banners = services.getView().findViewById(R.id.viewPager);
        AppDriver.await("banners", () -> banners.getAdapter() != null);

        // Logging out takes the home screen away, and its carousel with it.
        View home = AppDriver.top(activity).getView();
        AppDriver.click(home, R.id.tab_3);
        AppDriver.click(home, R.id.mine_settings);
        AppDriver.click(AppDriver.awaitScreen(activity, SettingsFragment.class).getView(), R.id.settings_logout);
        // Logging out asks for confirmation; the latest alert dialog's positive button confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_positive).performClick();
        // A null view means the services fragment's view has been destroyed, which is the point
        // where its carousel must stop.
        AppDriver.await("home gone", () -> services.getView() == null);
        int shown = banners.getCurrentItem();
        // 7 s spans two 3 s ticks, so a carousel still running would have moved by two.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(shown, banners.getCurrentItem());
    }

    @Test
    public void servicePageShowsItsWebPageLinksAndShare() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        RecyclerView mng = services(activity).getView().findViewById(R.id.mngRecyclerView);
        // Called only to wait until the tiles are laid out before tapping the first.
        titles(mng, R.id.service_title);
        mng.getChildAt(0).performClick();

        // The page of the tile's service, with its title.
        ProductDetailFragment detail = awaitPage(activity, "營養管理計劃");
        WebView web = detail.getView().findViewById(R.id.webView);
        // Tile 0 of this list is 營養管理計劃, whose page is service_103.html.
        assertEquals(FILES + "service_103.html", shadowOf(web).getLastLoadedUrl());

        // Share offers the service's link under its title.
        assertEquals("Young + 營養管理計劃 - http://www.clinic.example/nutrition", share(activity, detail));

        // A link in the page opens in the same view, and share then offers it.
        assertTrue(tap(web, FILES + "service_101.html"));
        assertEquals(FILES + "service_101.html?hide=1", shadowOf(web).getLastLoadedUrl());
        // After an in-page link the title is empty, so the share text below has two spaces and the
        // link without ?hide=1.
        assertEquals("", title(detail));
        assertEquals("Young +  - " + FILES + "service_101.html", share(activity, detail));

        // The link named 聯絡young opens the contact screen instead.
        assertTrue(tap(web, API.BASE_URL + "contact/%E8%81%AF%E7%B5%A1young"));
        AppDriver.awaitScreen(activity, ContactFragment2.class);
        assertEquals(FILES + "service_101.html?hide=1", shadowOf(web).getLastLoadedUrl());

        // An id the backend does not know goes back.
        activity.onBackPressed();
        AppDriver.awaitScreen(activity, ProductDetailFragment.class);
        // 999 is an id the backend does not have; the test waits until the earlier detail instance
        // is on top again.
        activity.toProductDetail(999);
        AppDriver.await("back from the unknown service", () -> AppDriver.top(activity) == detail);
    }

    @Test
    public void serviceListOpensServicePages() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        activity.toProduct(1);
        ProductFragment list = AppDriver.awaitScreen(activity, ProductFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        assertEquals("抗衰老療程 進階性美容療程", titles(rows, R.id.service_title));
        // Service list 1 is titled 皇牌服務 and shows the same two services as the home page's first
        // list.
        assertEquals("皇牌服務", ((SimpleTopBar) list.getView().findViewById(R.id.simpleTopBar)).getTitleView().getText().toString());
        rows.getChildAt(1).performClick();
        ProductDetailFragment detail = awaitPage(activity, "進階性美容療程");
        assertEquals(FILES + "service_102.html", shadowOf((WebView) detail.getView().findViewById(R.id.webView)).getLastLoadedUrl());

        // A page opened by its title and link.
        activity.toDetailByTitle("DNA檢測", FILES + "service_104.html");
        detail = awaitPage(activity, "DNA檢測");
        WebView web = detail.getView().findViewById(R.id.webView);
        assertEquals(FILES + "service_104.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Young +  - " + FILES + "service_104.html", share(activity, detail));
    }

    @Test
    public void bookingAndContactAreSentAndStored() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        ContactFragment2 contact = fromMine(activity, R.id.mine_service2, ContactFragment2.class);
        TabLayout tabs = contact.getView().findViewById(R.id.tabLayout);
        assertEquals("服務預約", tabs.getTabAt(0).getText().toString());
        // The booking form is a child fragment of the contact screen's first tab.
        View booking = child(contact, BookingFragment.class).getView();

        // An empty name or a bad phone number is refused before sending.
        fill(booking, R.id.your_phone, "91234567");
        AppDriver.click(booking, R.id.submit);
        assertEquals("姓名和電話不能為空", ShadowToast.getTextOfLatestToast());
        fill(booking, R.id.your_name, "陳大文");
        // Four digits fall outside the 8 to 11 allowed.
        fill(booking, R.id.your_phone, "1234");
        AppDriver.click(booking, R.id.submit);
        assertEquals("請輸入8~11位電話號碼", ShadowToast.getTextOfLatestToast());

        // A booking is sent, stored, and the form clears.
        String phone = String.valueOf(90000000 + System.nanoTime() % 9000000);
        fill(booking, R.id.your_phone, phone);
        // Choice 1 of the sex dialog is stored as "F"; choice 2 of the service dialog as "DNA檢測".
        pick(booking, R.id.your_sex, 1);
        pick(booking, R.id.your_service, 2);
        String stored = submit(booking);
        // The record is checked by substrings of its JSON; the name is matched without its key.
        assertTrue(stored, stored.contains("\"action\":\"booking\"") && stored.contains("\"phone\":\"" + phone + "\"")
                && stored.contains("\"sex\":\"F\"") && stored.contains("\"service\":\"DNA檢測\"") && stored.contains("陳大文"));
        assertCleared(booking);

        // A message from the second tab likewise.
        assertEquals("聯絡我們", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting the tab only asks the pager to switch; the looper must run before the second
        // form is attached.
        ShadowLooper.idleMainLooper();
        View message = child(contact, ContactSubFragment.class).getView();
        fill(message, R.id.your_name, "李小明");
        fill(message, R.id.your_phone, phone);
        fill(message, R.id.your_msg, "想查詢療程");
        pick(message, R.id.your_sex, 0);
        stored = submit(message);
        assertTrue(stored, stored.contains("\"action\":\"contact\"") && stored.contains("\"msg\":\"想查詢療程\"")
                && stored.contains("\"sex\":\"M\"") && stored.contains("\"service\":\"\"") && stored.contains("李小明"));
        assertCleared(message);
    }

    @Test
    public void contactAndAboutScreens() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        activity.toOtherContact();
        View other = AppDriver.awaitScreen(activity, ContactOtherFragment.class).getView();
        assertEquals("其他聯絡方式", title(other));
        assertEquals("電郵", ((CustomSettingStyle2) other.findViewById(R.id.email)).getTitleView().getText().toString());
        assertEquals("電話", ((CustomSettingStyle2) other.findViewById(R.id.phone)).getTitleView().getText().toString());
        // Leaves by the top bar's back icon so the Mine tab is reachable again for the next
        // screen.
        leave(activity, other);

        View company = fromMine(activity, R.id.mine_service1, CompanyAboutFragment.class).getView();
        assertEquals("關於我們", title(company));
        leave(activity, company);

        View settings = fromMine(activity, R.id.mine_settings, SettingsFragment.class).getView();
        AppDriver.click(settings, R.id.settings_about);
        View about = AppDriver.awaitScreen(activity, AboutFragment2.class).getView();
        assertEquals(activity.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
    }

    @Test
    public void autoStartOpensTheMakersScreenElseTheAppsSettings() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View settings = fromMine(activity, R.id.mine_settings, SettingsFragment.class).getView();

        // No maker's screen here: the app's settings page.
        Intent started = autoStart(activity, settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), started.getData());

        // On a maker's phone, its auto-start screen.
        String maker = Build.MANUFACTURER;
        // Build.MANUFACTURER is a static final field, changed by reflection here and restored in
        // finally so later tests see the real value even if this call fails.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            started = autoStart(activity, settings);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
        // On a Xiaomi device the started intent targets the maker's security centre package.
        assertEquals("com.miui.securitycenter", started.getComponent().getPackageName());
    }

    /** The home screen's services page, once the backend has answered. */
    private static YpServicesFragment services(MainActivity activity) {
        // A one-element array lets the polling lambda store its result, since lambdas capture only
        // effectively final locals.
        final Fragment[] found = new Fragment[1];
        AppDriver.await("services page", () -> {
            for (Fragment f : AppDriver.top(activity).getChildFragmentManager().getFragments()) {
                // Only a services fragment whose view exists counts; if more than one matches, the
                // last one found wins.
                if (f instanceof YpServicesFragment && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return (YpServicesFragment) found[0];
    }

    /** Opens a screen from a row of the Mine tab. */
    private static <T extends Fragment> T fromMine(MainActivity activity, int row, Class<T> screen) {
        AppDriver.click(AppDriver.top(activity).getView(), R.id.tab_3);
        final View[] mine = new View[1];
        AppDriver.await("Mine", () -> {
            for (Fragment f : AppDriver.top(activity).getChildFragmentManager().getFragments()) {
                // Unlike services, this does not check the view for null while scanning, but the
                // wait still ends only when a MineFragment has a view.
                if (f instanceof MineFragment) mine[0] = f.getView();
            }
            return mine[0] != null;
        });
        AppDriver.click(mine[0], row);
        return AppDriver.awaitScreen(activity, screen);
    }

    /**
     * Waits until the parent has a child fragment of that class with a view; used for the tab
     * pages of the contact screen.
     */
    private static Fragment child(Fragment parent, Class<? extends Fragment> page) {
        final Fragment[] found = new Fragment[1];
        AppDriver.await(page.getSimpleName(), () -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The titles of a list's rows, once they are shown. */
    private static String titles(RecyclerView list, int id) {
        // Waits only for the first row; callers rely on the rows all being laid out by then.
        AppDriver.await("rows", () -> list.getChildCount() > 0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
        }
        return titles.toString();
    }

    private static String title(View screen) {
        return ((SimpleTopBar) screen.findViewById(R.id.simpleTopBar)).getTitleView().getText().toString();
    }

    private static String title(Fragment screen) {
        return title(screen.getView());
    }

    /** Waits for a service page with that title on top. */
    private static ProductDetailFragment awaitPage(MainActivity activity, String title) {
        // Checks the title as well as the type, so an earlier detail page still on top does not
        // end the wait.
        AppDriver.await("page " + title, () -> AppDriver.top(activity) instanceof ProductDetailFragment
                && title.equals(title(AppDriver.top(activity))));
        return (ProductDetailFragment) AppDriver.top(activity);
    }

    /** The text the share button offers. */
    private static String share(MainActivity activity, ProductDetailFragment page) {
        ViewGroup parent = page.getView().findViewById(R.id.parentLayout);
        // The share button is taken to be the last child of the page's parent layout.
        parent.getChildAt(parent.getChildCount() - 1).performClick();
        // getNextStartedActivity consumes the recorded intent, so each share call sees only the
        // intent its own tap started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享連結", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the ACTION_SEND intent that carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A link tapped in the page, handed to the app's client as the WebView does. */
    private static boolean tap(WebView web, String link) {
        // Uses the request-based overload, with a GET main-frame request made by a gesture and not
        // a redirect, as a real tap would produce.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(link);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        });
        // Work the client posts, such as loading the link or pushing a screen, runs before the
        // result is checked.
        ShadowLooper.idleMainLooper();
        return handled;
    }

    private static void fill(View form, int row, String text) {
        ((CustomSettingStyle6) form.findViewById(row)).getInputView().setText(text);
    }

    /** Picks the n-th choice of a row's dialog. */
    private static void pick(View form, int row, int n) {
        AppDriver.click(form, row);
        RecyclerView choices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerView);
        // Called only to wait until the dialog's choices are laid out before tapping one.
        titles(choices, R.id.select_title);
        choices.getChildAt(n).performClick();
        // Lets the dialog's close and the row's update run before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Submits a filled form; returns what the backend printed as stored. */
    private static String submit(View form) throws Exception {
        // The original stream is kept so it can be put back whatever happens.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An autoflushing UTF-8 stream keeps the Chinese text intact and the record complete when
        // it is decoded below.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // Clears earlier toasts so a "提交成功" left from a previous form cannot end the wait
            // early.
            ShadowToast.reset();
            AppDriver.click(form, R.id.submit);
            AppDriver.await("提交成功", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restoring in finally keeps System.out working for later tests even when the wait
            // fails.
            System.setOut(out);
        }
        // The latest dialog shown during sending must have been closed once the success toast
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return printed.toString("UTF-8");
    }

    private static void assertCleared(View form) {
        assertEquals("", ((CustomSettingStyle6) form.findViewById(R.id.your_name)).getInputValue());
        assertEquals("", ((CustomSettingStyle6) form.findViewById(R.id.your_phone)).getInputValue());
        // An empty choice row shows "-請選擇-", so a cleared form shows it on both pickers.
        assertEquals("-請選擇-", ((CustomSettingStyle2) form.findViewById(R.id.your_sex)).getSubTitleView().getText().toString());
        assertEquals("-請選擇-", ((CustomSettingStyle2) form.findViewById(R.id.your_service)).getSubTitleView().getText().toString());
    }

    /** Leaves a screen by its top bar's back icon. */
    private static void leave(MainActivity activity, View screen) {
        // The current top screen is kept so the wait can tell when it has been replaced.
        Fragment left = AppDriver.top(activity);
        ((SimpleTopBar) screen.findViewById(R.id.simpleTopBar)).getLeftIconView().performClick();
        AppDriver.await("left", () -> AppDriver.top(activity) != left);
    }

    /** Confirms the auto-start dialog of the settings; returns the screen asked for. */
    private static Intent autoStart(MainActivity activity, View settings) {
        AppDriver.click(settings, R.id.settings_auto_start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title text is compared in full, so any change to the wording fails here.
        assertEquals("自啟動設定是準確計算步數以及接收推送的必要條件，是否前往設定？",
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // The dialog must close on confirm, and the intent it started is what the caller checks.
        return shadowOf(activity).getNextStartedActivity();
    }
}
