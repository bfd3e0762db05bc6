/*
 * Robolectric tests that drive MainActivity through its account screens with AppDriver: each test
 * launches the activity against the local Backend, clicks and types into real views, then waits on
 * the main looper for a screen, toast or text. Accounts are made directly on the backend with
 * newAccount or signedIn, and SMS codes are read back with Backend.lastCode, so every code step
 * can be completed. What the app stored is checked through a User built afresh on the application
 * context. One test swaps the JVM-wide default ProxySelector for Offline so every connection is
 * refused, and restores the saved default in a finally block.
 */
package com.synolor.youngplus;

import static com.synolor.youngplus.AppDriver.await;
import static com.synolor.youngplus.AppDriver.awaitScreen;
import static com.synolor.youngplus.AppDriver.awaitText;
import static com.synolor.youngplus.AppDriver.awaitToast;
import static com.synolor.youngplus.AppDriver.click;
import static com.synolor.youngplus.AppDriver.text;
import static com.synolor.youngplus.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.ForgotStep1Fragment;
import com.synolor.youngplus.fragment.ForgotStep2Fragment;
import com.synolor.youngplus.fragment.ForgotStep3Fragment;
import com.synolor.youngplus.fragment.HomeFragment2;
import com.synolor.youngplus.fragment.LogOrRegFragment;
import com.synolor.youngplus.fragment.LoginFragment2;
import com.synolor.youngplus.fragment.NotificationDetailFragment;
import com.synolor.youngplus.fragment.RecommendationDetailFragment;
import com.synolor.youngplus.fragment.RegisterStep1Fragment;
import com.synolor.youngplus.fragment.RegisterStep2Fragment;
import com.synolor.youngplus.fragment.RegisterStep3Fragment;
import com.synolor.youngplus.fragment.SettingsFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** Start, sign-in, sign-up, password reset, logout, back, push token and deep links. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Builds a new User on the application context for each check, so no instance is kept between
     * assertions.
     */
    private static User user() {
        return new User(RuntimeEnvironment.getApplication());
    }

    /**
     * The caller must be on LogOrRegFragment: it taps R.id.log there and waits for LoginFragment2,
     * and awaitScreen fails after 15 s if either screen never comes.
     */
    private static View login(MainActivity activity) {
        click(awaitScreen(activity, LogOrRegFragment.class).getView(), R.id.log);
        return awaitScreen(activity, LoginFragment2.class).getView();
    }

    /**
     * type only sets text without running the looper, while click idles the main looper
     * afterwards, so the resulting toast or screen change can be awaited straight after.
     */
    private static void loginByEmail(View login, String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.login_pass, password);
        click(login, R.id.login_by_email);
    }

    @Test
    public void startsOnEntryWhenLoggedOutAndHomeWhenLoggedIn() throws Exception {
        // On a first launch with no stored user, the entry screen must show its log button with
        // that label and both the register and test-report buttons.
        View entry = awaitScreen(AppDriver.launch(), LogOrRegFragment.class).getView();
        assertEquals("登入", ((TextView) entry.findViewById(R.id.log)).getText().toString());
        assertTrue(entry.findViewById(R.id.reg).isShown());
        assertTrue(entry.findViewById(R.id.test_report).isShown());

        // signedIn stores the new account's id and name on the device before the second launch,
        // which must then open on HomeFragment2.
        AppDriver.signedIn();
        awaitScreen(AppDriver.launch(), HomeFragment2.class);
    }

    @Test
    public void logsInByEmailAndRefusesBadInput() throws Exception {
        AppDriver.Account account = AppDriver.newAccount();
        MainActivity activity = AppDriver.launch();
        View login = login(activity);

        // Bad inputs go in order on the same login view: empty password, the too-short "123", an
        // email made unknown by prefixing "nobody", then a wrong password; each waits for its own
        // toast.
        loginByEmail(login, account.email, "");
        awaitToast("電郵和密碼不能為空");
        loginByEmail(login, account.email, "123");
        awaitToast("密碼長度不正確");
        loginByEmail(login, "nobody" + account.email, account.password);
        awaitToast("用戶不存在");
        loginByEmail(login, account.email, account.password + "x");
        awaitToast("登入失敗，電郵或密碼錯誤");
        // None of the refused attempts may leave a user stored.
        assertFalse(user().isUserLoggedIn());

        loginByEmail(login, account.email, account.password);
        awaitScreen(activity, HomeFragment2.class);
        awaitToast("登入成功");
        // After success the stored id and name must match the account made on the backend.
        assertEquals(account.uid, user().getUserId());
        assertEquals(account.name, user().getUserName());
    }

    @Test
    public void logsInBySmsCodeAfterTheSendButtonsLock() throws Exception {
        AppDriver.Account account = AppDriver.newAccount();
        MainActivity activity = AppDriver.launch();
        View login = login(activity);
        // to_sms switches the same login view to the phone-and-code form, so the login root found
        // earlier is reused.
        click(login, R.id.to_sms);
        type(login, R.id.login_phone, account.phone);

        click(login, R.id.login_send);
        awaitToast("驗證碼發送成功");
        // The code the backend issued for this phone under the "login" type.
        String code = Backend.lastCode(account.phone, "login");
        // After one second of looper time the button shows a countdown matched as "5", one digit
        // and "s", so 50 to 59 seconds remain.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView send = login.findViewById(R.id.login_send);
        assertTrue(send.getText().toString().matches("5\\ds"));
        // This tap falls inside the countdown; after sixty more seconds the label is reset and the
        // backend's last code is still the first, so the locked tap sent no new code.
        click(login, R.id.login_send);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新獲取", send.getText().toString());
        assertEquals(code, Backend.lastCode(account.phone, "login"));

        // A wrong code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        type(login, R.id.login_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_by_sms);
        awaitToast("登入失敗，驗證碼錯誤");
        type(login, R.id.login_code, code);
        click(login, R.id.login_by_sms);
        awaitScreen(activity, HomeFragment2.class);
        assertEquals(account.uid, user().getUserId());
    }

    @Test
    public void registersInThreeStepsAndRefusesAnExistingUser() throws Exception {
        AppDriver.Account existing = AppDriver.newAccount();
        // A phone one above the existing account's, e.g. 61234567 becomes 61234568.
        String phone = String.valueOf(Long.parseLong(existing.phone) + 1);
        MainActivity activity = AppDriver.launch();
        click(awaitScreen(activity, LogOrRegFragment.class).getView(), R.id.reg);

        View step1 = awaitScreen(activity, RegisterStep1Fragment.class).getView();
        // Step one lets an already registered phone through; the refusal only comes when step two
        // asks for a code.
        type(step1, R.id.register_phone, existing.phone);
        click(step1, R.id.register_next);
        View step2 = awaitScreen(activity, RegisterStep2Fragment.class).getView();
        click(step2, R.id.register_send);
        awaitToast("用戶已存在");
        // Back returns to step one, so its view is looked up again before the second try.
        activity.onBackPressed();

        step1 = awaitScreen(activity, RegisterStep1Fragment.class).getView();
        type(step1, R.id.register_phone, phone);
        click(step1, R.id.register_next);
        step2 = awaitScreen(activity, RegisterStep2Fragment.class).getView();
        click(step2, R.id.register_send);
        awaitToast("驗證碼發送成功");
        // The register code is read from the backend for the new phone, not the existing one.
        type(step2, R.id.register_code, Backend.lastCode(phone, "register"));
        click(step2, R.id.register_next);

        View step3 = awaitScreen(activity, RegisterStep3Fragment.class).getView();
        type(step3, R.id.register_name, "新用戶");
        type(step3, R.id.register_email, phone + "@new.example");
        type(step3, R.id.register_pass, "secret1");
        type(step3, R.id.register_pass_again, "secret1");
        click(step3, R.id.register_next);
        awaitScreen(activity, HomeFragment2.class);
        awaitToast("註冊並登入成功");
        assertEquals("新用戶", user().getUserName());
        // The profile is fetched straight from the backend with the stored uid, checking the
        // account carries the phone typed in step one.
        JSONObject profile = AppDriver.post(API.API_USER, "uid", user().getUserId(), "debug", "1");
        assertEquals(phone, profile.getJSONObject("data").getString("user_phone"));
    }

    @Test
    public void theFirstTapOnTheAreaCodeOpensTheChooser() {
        MainActivity activity = AppDriver.launch();
        click(awaitScreen(activity, LogOrRegFragment.class).getView(), R.id.reg);
        View step1 = awaitScreen(activity, RegisterStep1Fragment.class).getView();
        // A single tap must open the chooser and set the label to the Hong Kong default.
        click(step1, R.id.register_area_code);
        assertEquals("區號：香港 +852", text(step1, R.id.register_area_code));
        // The newest popup window Robolectric recorded for the application.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser != null && chooser.isShowing());
        final RecyclerView codes = chooser.getContentView().findViewById(R.id.recyclerView);
        // Rows are bound after the popup shows, so this waits until at least three exist; the row
        // at index 2 must select Macau +853.
        await("area codes", () -> codes.getChildCount() > 2);
        codes.getChildAt(2).performClick();
        assertEquals("區號：澳門 +853", text(step1, R.id.register_area_code));
    }

    /** The network as it is down: each connection is refused; counts the refusals. */
    private static final class Offline extends ProxySelector {
        /**
         * Counts connectFailed calls; the test waits for exact counts, one refusal per request. An
         * AtomicInteger because the failing connection and the polling test need not share a
         * thread.
         */
        final AtomicInteger refused = new AtomicInteger();
        final int port;

        /**
         * Port 0 asks for any free port; the socket is closed at once, leaving a port with nothing
         * listening, so connections to it are refused.
         */
        Offline() throws IOException {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }

        @Override
        public List<Proxy> select(URI uri) {
            // Every URI is routed through an HTTP proxy at that closed local port, so each attempt
            // fails and the connection reports it through connectFailed.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            refused.incrementAndGet();
        }
    }

    @Test
    public void stepTwoLeftWhileItsRequestsFailOnTheNetworkDoesNotCrash() throws Exception {
        MainActivity activity = AppDriver.launch();
        click(awaitScreen(activity, LogOrRegFragment.class).getView(), R.id.reg);
        View step1 = awaitScreen(activity, RegisterStep1Fragment.class).getView();
        type(step1, R.id.register_phone, "61234567");
        click(step1, R.id.register_next);
        View step2 = awaitScreen(activity, RegisterStep2Fragment.class).getView();
        // The default is JVM-wide, so the app's own requests go through Offline too; the saved
        // selector is put back in finally even when an await times out.
        final Offline offline = new Offline();
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(offline);
        try {
            // The code is asked for and the user goes back before the failure is heard.
            step2.findViewById(R.id.register_send).performClick();
            activity.onBackPressed();
            // Runs the back pop at once, so step two is gone before its failed send reply can
            // arrive.
            activity.getSupportFragmentManager().executePendingTransactions();
            // Exactly one refusal, from the send; pause then lets the failure's callback run on
            // the main thread after the screen was left, and the test passes if nothing throws.
            await("send refused", () -> offline.refused.get() == 1);
            AppDriver.pause();

            // The code is checked and the activity is made anew meanwhile (the dialog holds back).
            click(awaitScreen(activity, RegisterStep1Fragment.class).getView(), R.id.register_next);
            step2 = awaitScreen(activity, RegisterStep2Fragment.class).getView();
            // Any code will do; the check never reaches the backend.
            type(step2, R.id.register_code, "123456");
            step2.findViewById(R.id.register_next).performClick();
            // The activity is made anew while the check request is in flight; the second refusal
            // is awaited and pause gives its callback time to run against the old activity.
            activity.recreate();
            await("check refused", () -> offline.refused.get() == 2);
            AppDriver.pause();
        } finally {
            ProxySelector.setDefault(network);
        }
    }

    @Test
    public void resetsThePasswordInThreeSteps() throws Exception {
        AppDriver.Account account = AppDriver.newAccount();
        MainActivity activity = AppDriver.launch();
        // to_lost opens the reset flow from the login screen.
        click(login(activity), R.id.to_lost);

        View step1 = awaitScreen(activity, ForgotStep1Fragment.class).getView();
        type(step1, R.id.forgot_phone, account.phone);
        click(step1, R.id.forgot_next);
        View step2 = awaitScreen(activity, ForgotStep2Fragment.class).getView();
        click(step2, R.id.forgot_send);
        awaitToast("驗證碼發送成功");
        // Reset codes are kept under the "reset_pass" type.
        type(step2, R.id.forgot_code, Backend.lastCode(account.phone, "reset_pass"));
        click(step2, R.id.forgot_next);
        View step3 = awaitScreen(activity, ForgotStep3Fragment.class).getView();
        type(step3, R.id.forgot_pass, "renewed9");
        type(step3, R.id.forgot_pass_again, "renewed9");
        click(step3, R.id.forgot_next);
        awaitToast("密碼修改成功");

        View login = awaitScreen(activity, LoginFragment2.class).getView();
        // The old password must now be refused and the new one accepted, showing the backend
        // changed it.
        loginByEmail(login, account.email, account.password);
        awaitToast("登入失敗，電郵或密碼錯誤");
        loginByEmail(login, account.email, "renewed9");
        awaitScreen(activity, HomeFragment2.class);
    }

    @Test
    public void logsOutFromSettingsAndRestartsLoggedOut() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        click(awaitScreen(activity, HomeFragment2.class).getView(), R.id.tab_3);
        click(awaitScreen(activity, HomeFragment2.class).getView(), R.id.mine_settings);
        click(awaitScreen(activity, SettingsFragment.class).getView(), R.id.settings_logout);
        // The latest AlertDialog is the logout confirmation; its custom dialog_positive button is
        // tapped directly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();

        awaitScreen(activity, LogOrRegFragment.class);
        // After logout the back stack holds exactly one entry, so no earlier screen can be
        // returned to.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(user().isUserLoggedIn());
        // A fresh launch must also open on the entry screen, showing the logout was stored.
        awaitScreen(AppDriver.launch(), LogOrRegFragment.class);
    }

    @Test
    public void backPopsScreensAndASecondQuickPressOnTheLastExits() {
        MainActivity activity = AppDriver.launch();
        login(activity);
        activity.onBackPressed();
        awaitScreen(activity, LogOrRegFragment.class);

        // On the last screen the first back press only shows the press-again toast.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // After 1.6 s the first press no longer counts, so this press only starts a new window;
        // the next, 1 s later, falls inside it and finishes the activity.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storesThePushTokenAndSendsItForTheSignedInUser() throws Exception {
        final AppDriver.Account account = AppDriver.signedIn();
        AppDriver.launch();
        // Holds only for a non-empty stored token equal to the one the backend keeps for this uid,
        // so two empty tokens do not pass.
        await("the token sent", new AppDriver.Condition() {
            @Override
            public boolean holds() {
                return !user().getToken().isEmpty() && user().getToken().equals(Backend.token(account.uid));
            }
        });
    }

    @Test
    public void notificationExtrasOpenTheirDetails() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        // The first item of "data" from the recommendation list for this account, with "al" and
        // "ap" sent as given.
        JSONObject recommendation = AppDriver.post(API.API_RECOMMENDATION, "uid", account.uid, "al", "10", "ap", "1")
                .getJSONArray("data").getJSONObject(0);
        // Today's date as yyyy-MM-dd in the default locale; the first entry of "result" from that
        // day's notification log is used.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        JSONObject reminder = AppDriver.post(API.API_NOTIFICATION, "uid", account.uid, "action", "get_log", "date", today)
                .getJSONArray("result").getJSONObject(0);

        // An "id" extra must open RecommendationDetailFragment and a "log_id" extra
        // NotificationDetailFragment, each showing that item's title; a new intent is built for
        // the second so the first extra is not carried along.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        View detail = awaitScreen(AppDriver.launch(intent.putExtra("id", recommendation.getString("id"))),
                RecommendationDetailFragment.class).getView();
        awaitText(detail, R.id.notification_title, recommendation.getString("title"));

        intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        detail = awaitScreen(AppDriver.launch(intent.putExtra("log_id", reminder.getString("id"))),
                NotificationDetailFragment.class).getView();
        awaitText(detail, R.id.notification_title, reminder.getString("title"));
    }
}
