package com.synolor.youngplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.HomeFragment2;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * Drives the app as a user does: MainActivity launched by Robolectric against the replacement
 * backend, real views clicked and typed into, the main thread run until the backend's answers
 * have arrived.
 */
public final class AppDriver {
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** An account made on the backend for one test. */
    public static final class Account {
        public String uid;
        public String phone;
        public String email;
        public String password = "pass1234";
        public String name;
    }

    private static final Random RANDOM = new Random();

    private AppDriver() {
    }

    public static void startBackend() {
        try {
            Backend.start(8765);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Launches MainActivity as its launcher does, with the backend running. Robolectric does not
     * create the manifest's content providers, so the host's part of that is done here.
     */
    public static MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static MainActivity launch(Intent intent) {
        startBackend();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Runs the main thread until the condition holds, failing after 15 s. The main thread's clock
     * moves on with real time, so delayed work runs as it would on a device.
     */
    public static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                if (condition.holds()) return;
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen on top of the stack. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Waits for a screen of that class to be on top, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T awaitScreen(final MainActivity activity, final Class<T> screen) {
        await(screen.getSimpleName() + " on top", new Condition() {
            @Override
            public boolean holds() {
                Fragment top = top(activity);
                return screen.isInstance(top) && top.getView() != null;
            }
        });
        return (T) top(activity);
    }

    /** Waits until the view's text is the one given. */
    public static void awaitText(final View root, final int id, final String text) {
        await("text " + text, new Condition() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Posts a form to the backend as JSONResponse does. */
    public static JSONObject post(String url, String... pairs) throws Exception {
        startBackend();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers a new account on the backend, as the register screens do. */
    public static Account newAccount() throws Exception {
        Account account = new Account();
        account.phone = String.valueOf(60000000 + RANDOM.nextInt(30000000));
        account.email = account.phone + "@test.example";
        account.name = "用戶" + account.phone.substring(4);
        post(API.API_SMS, "action", "send_sms", "type", "register", "phone", account.phone, "area_code", "852");
        JSONObject reply = post(API.API_REGISTER, "ver", "2", "userphone", account.phone, "userpass", account.password,
                "code", Backend.lastCode(account.phone, "register"), "area_code", "852",
                "useremail", account.email, "username", account.name, "token", "");
        account.uid = reply.getJSONObject("data").getString("ID");
        return account;
    }

    /** A new account, signed in on the device as the login screen leaves it. */
    public static Account signedIn() throws Exception {
        Account account = newAccount();
        new User(RuntimeEnvironment.getApplication()).setUserId(account.uid).setUserName(account.name);
        return account;
    }

    /** Shows home's page of the tab (R.id.tab_0 to tab_3) and returns that page. */
    public static <T extends Fragment> T homePage(MainActivity activity, int tab, Class<T> page) {
        click(awaitScreen(activity, HomeFragment2.class).getView(), tab);
        for (Fragment fragment : top(activity).getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return page.cast(fragment);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Taps the option at the position in the latest dialog's option list (popup_select_recyclerview). */
    public static void pickOption(final int position) {
        final RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerView);
        await("option " + position, new Condition() {
            @Override
            public boolean holds() {
                return list.getChildCount() > position;
            }
        });
        list.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clears the number keyboard in the latest popup, types the keys (digits and '.') and confirms. */
    public static void typeKeys(String keys) {
        View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView value = keyboard.findViewById(R.id.number_value);
        while (!value.getText().toString().matches("0?")) click(keyboard, R.id.number_delete);
        int[] digits = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
        for (char key : keys.toCharArray()) click(keyboard, key == '.' ? R.id.number_point : digits[key - '0']);
        click(keyboard, R.id.number_confirm);
    }

    /**
     * Half a second of the user's time with the main thread running: a reply the screen shows no
     * sign of (a flag it sets) has arrived before the user's next step.
     */
    public static void pause() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Every text the view draws, in order, as the user reads it off a drawn gauge or ring. */
    public static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Stores one record of the day for the account, as the record screens send it. */
    public static void record(Account account, String key, LocalDate date, String value, String unit) throws Exception {
        post(API.API_DAILY, "uid", account.uid, "action", "set", "key", key, "date", date.toString(),
                "list", "[{\"value\":\"" + value + "\",\"unit\":\"" + unit + "\"}]");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast says the text. */
    public static void awaitToast(final String text) {
        await("toast " + text, new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The row shown for the adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
