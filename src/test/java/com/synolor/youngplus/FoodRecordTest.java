package com.synolor.youngplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.synolor.youngplus.activity.FoodCameraActivity;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.fragment.FoodRecordFragment;
import com.synolor.youngplus.fragment.ScanResultFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * The food photo path through MainActivity against the replacement backend, and the capture
 * screen's results.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodRecordTest {

    /** The camera of the device: delivers these bytes as the JPEG of a shot (the stock shadow gives none). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void startBackend() throws Exception {
        Backend.start(8765);
        // Robolectric creates a manifest's provider only when it is asked for; Picasso needs its onCreate.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void pickedPhotoBecomesFoodOfTheDay() throws Exception {
        // A new user, signed in through the prefs.
        String phone = "6" + (System.nanoTime() % 10000000);
        post("api/sms", "action=send_sms&type=register&phone=" + phone);
        JSONObject user = post("api/register", "userphone=" + phone + "&userpass=123456&username=food&area_code=852&code="
                + Backend.lastCode(phone, "register"));
        new User(RuntimeEnvironment.getApplication()).setUserId(user.getJSONObject("data").getString("ID"));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.item_food_record) != null && main.findViewById(R.id.item_food_record).hasOnClickListeners());
        main.findViewById(R.id.item_food_record).performClick();
        waitFor(() -> find(main, FoodRecordFragment.class) != null
                && find(main, FoodRecordFragment.class).getView().findViewById(R.id.food_add).getVisibility() == View.VISIBLE);
        final FoodRecordFragment record = (FoodRecordFragment) find(main, FoodRecordFragment.class);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), record.getSubmitDate());

        // Add opens the capture screen for MainActivity's food request; the gallery pick is a JPEG file.
        record.getView().findViewById(R.id.food_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(API.REQUEST_CODE_FOOD, started.requestCode);
        FoodCameraActivity camera = Robolectric.buildActivity(FoodCameraActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.camera_gallery).performClick();
        File picture = File.createTempFile("food", ".jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(camera.isFinishing());
        assertEquals(API.RESULT_CODE_FOOD_GALLERY, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(result.getStringExtra("path")).toPath()));

        // The scan result: pick the first recognised food and its first portion, then submit.
        shadowOf(main).receiveResult(started.intent, API.RESULT_CODE_FOOD_GALLERY, result);
        waitFor(() -> find(main, ScanResultFragment.class) != null && popup() != null);
        View select = popup().getContentView();
        RecyclerView foods = select.findViewById(R.id.food_recyclerView);
        waitFor(() -> foods.getChildCount() > 0);
        assertEquals("白飯", ((TextView) foods.getChildAt(0).findViewById(R.id.title)).getText().toString());
        foods.getChildAt(0).performClick();
        select.findViewById(R.id.food_confirm).performClick();
        RecyclerView scanned = find(main, ScanResultFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> scanned.getChildCount() > 0);
        scanned.getChildAt(0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_confirm).performClick();
        SimpleTopBar bar = find(main, ScanResultFragment.class).getView().findViewById(R.id.simpleTopBar);
        bar.getRightTextView().performClick();

        // Back on the food record, the day's list holds the food and the header its kcal.
        final RecyclerView list = record.getView().findViewById(R.id.recyclerView);
        waitFor(() -> find(main, ScanResultFragment.class) == null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(1);
        assertEquals("白飯", ((TextView) row.findViewById(R.id.food_title)).getText().toString());
        assertEquals("195", ((TextView) row.findViewById(R.id.food_calorie)).getText().toString());
        assertEquals("195", ((TextView) list.getChildAt(0).findViewById(R.id.used)).getText().toString());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureResults() throws Exception {
        // A shot without JPEG bytes returns nothing and the screen stays.
        JpegCamera.jpeg = new byte[0];
        FoodCameraActivity camera = Robolectric.buildActivity(FoodCameraActivity.class).setup().get();
        camera.findViewById(R.id.camera_shutter).performClick();
        assertFalse(camera.isFinishing());

        // A shot is saved as the JPEG file returned for the camera.
        JpegCamera.jpeg = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
        camera.findViewById(R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(API.RESULT_CODE_FOOD_CAMERA, shadowOf(camera).getResultCode());
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getStringExtra("path")).toPath()));

        // Back gives no food result.
        FoodCameraActivity cancelled = Robolectric.buildActivity(FoodCameraActivity.class).setup().get();
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    private static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API.BASE_URL + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    private static androidx.fragment.app.Fragment find(MainActivity main, Class<?> type) {
        return main.getSupportFragmentManager().findFragmentByTag(type == ScanResultFragment.class ? "scan_result" : type.getName());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper, letting the backend's answers arrive, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
