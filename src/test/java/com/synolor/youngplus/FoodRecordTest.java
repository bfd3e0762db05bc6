/*
 * Runs the food record path on Robolectric: the food record screen opened from the dashboard card,
 * the capture activity started for a result, the scan result screen with its popups and dialogs,
 * and the list shown once a food is stored. The capture activity is built from the intent
 * MainActivity started, and its result is handed back to MainActivity through Robolectric's
 * shadows. JpegCamera replaces the stock camera shadow in the one test configured with it, so a
 * shutter tap delivers chosen bytes. Another test uploads a photo through JSONResponse and checks
 * that only the food carrying its id shows an image.
 */
package com.synolor.youngplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.activity.FoodCameraActivity;
import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.custom.SimpleTopBar;
import com.synolor.youngplus.fragment.FoodRecordFragment;
import com.synolor.youngplus.fragment.ScanResultFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.network.JSONResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;


/**
 * The food photo path through MainActivity against the replacement backend, and the capture
 * screen's results.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodRecordTest {

    /** The camera of the device: delivers these bytes as the JPEG of a shot (the stock shadow gives none). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The field is static because Robolectric creates the shadow instance, and each test sets
         * it before tapping the shutter.
         */
        static byte[] jpeg = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The JPEG callback gets the bytes at once, with a null camera argument.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Test
    public void pickedPhotoBecomesFoodOfTheDayShown() throws Exception {
        AppDriver.signedIn();
        final MainActivity main = AppDriver.launch();
        final FoodRecordFragment record = openFoodRecord(main);
        // The add button becomes visible once the screen is ready.
        AppDriver.await("the add button", () -> record.getView().findViewById(R.id.food_add).getVisibility() == View.VISIBLE);
        // The date a new food goes to starts as today, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), record.getSubmitDate());
        // The food goes to the day shown: yesterday.
        AppDriver.click(record.getView(), R.id.toggle_record);
        // The toggle switches to yesterday, and the food date must follow the day shown.
        AppDriver.awaitText(record.getView(), R.id.top_text, "昨日已攝入 (kcal)");
        // Yesterday is taken as 86400000 ms, 24 hours, before now.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        assertEquals(yesterday, record.getSubmitDate());

        // Add opens the capture screen for MainActivity's food request; the gallery pick is a JPEG file.
        AppDriver.click(record.getView(), R.id.food_add);
        // Add started the capture activity for a result under MainActivity's food request code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(API.REQUEST_CODE_FOOD, started.requestCode);
        // The capture activity is built from the very intent MainActivity started.
        FoodCameraActivity camera = Robolectric.buildActivity(FoodCameraActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.camera_gallery).performClick();
        File picture = File.createTempFile("food", ".jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The gallery pick returns a data URI to a real 64×64 JPEG, and the capture screen then
        // finishes with the gallery result code and a path extra.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(camera.isFinishing());
        assertEquals(API.RESULT_CODE_FOOD_GALLERY, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The file at the returned path must hold exactly the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(result.getStringExtra("path")).toPath()));

        // The scan result: pick the first recognised food and its first portion, then submit.
        shadowOf(main).receiveResult(started.intent, API.RESULT_CODE_FOOD_GALLERY, result);
        // The capture result was delivered to MainActivity, which brings up the scan result
        // screen.
        final ScanResultFragment scan = AppDriver.awaitScreen(main, ScanResultFragment.class);
        // The food choice is a popup shown after recognition, and the popup helper gives null
        // until one is shown.
        AppDriver.await("the food choice", () -> popup() != null);
        View select = popup().getContentView();
        final RecyclerView foods = select.findViewById(R.id.food_recyclerView);
        AppDriver.await("the recognised foods", () -> foods.getChildCount() > 0);
        assertEquals("白飯", ((TextView) foods.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Picks the first recognised food in the popup and confirms it.
        foods.getChildAt(0).performClick();
        select.findViewById(R.id.food_confirm).performClick();
        final RecyclerView scanned = scan.getView().findViewById(R.id.recyclerView);
        AppDriver.await("the chosen food", () -> scanned.getChildCount() > 0);
        // Row 0 of the scan list opens a portion dialog, which is confirmed with its first choice.
        scanned.getChildAt(0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_confirm).performClick();
        SimpleTopBar bar = scan.getView().findViewById(R.id.simpleTopBar);
        // The top bar's right text submits the scan and returns to the food record.
        bar.getRightTextView().performClick();

        // Back on the food record, yesterday's list holds the food and the header its kcal.
        final RecyclerView list = record.getView().findViewById(R.id.recyclerView);
        // The record must be on top again and its list must hold three items, with the header at 0
        // and the food at 1.
        AppDriver.await("the day's food", () -> AppDriver.top(main) == record && list.getAdapter() != null
                && list.getAdapter().getItemCount() == 3);
        // Lets pending layout and binding finish before the child views are read.
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(1);
        assertEquals("白飯", ((TextView) row.findViewById(R.id.food_title)).getText().toString());
        assertEquals("195", ((TextView) row.findViewById(R.id.food_calorie)).getText().toString());
        // The header's total is the single food's 195 kcal, still on yesterday.
        assertEquals("195", ((TextView) list.getChildAt(0).findViewById(R.id.used)).getText().toString());
        assertEquals("昨日已攝入 (kcal)", ((TextView) list.getChildAt(0).findViewById(R.id.top_text)).getText().toString());
    }

    @Test
    public void manualFoodRefusesAWeightThatIsNoNumber() throws Exception {
        AppDriver.signedIn();
        final MainActivity main = AppDriver.launch();
        final FoodRecordFragment record = openFoodRecord(main);
        AppDriver.await("the add button", () -> record.getView().findViewById(R.id.food_add).getVisibility() == View.VISIBLE);
        AppDriver.click(record.getView(), R.id.food_add);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        // A file that is no picture is not recognised: the user adds the food by hand.
        File file = File.createTempFile("food", ".jpg");
        // A text file stands where a picture should be, and its path goes straight in the extra
        // rather than through a data URI, so recognition fails and the screen asks whether to add
        // the food by hand.
        Files.write(file.toPath(), "no picture".getBytes("UTF-8"));
        shadowOf(main).receiveResult(started.intent, API.RESULT_CODE_FOOD_GALLERY, new Intent().putExtra("path", file.getPath()));
        ScanResultFragment scan = AppDriver.awaitScreen(main, ScanResultFragment.class);
        AppDriver.await("the question", () -> AppDriver.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                R.id.dialog_title).equals("無法識別該食物，是否手動添加？"));
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_positive);
        View form = popup().getContentView();
        AppDriver.type(form, R.id.popup_food_name, "蘋果");
        // A lone dot is refused as a weight with a toast, and the form popup stays open.
        AppDriver.type(form, R.id.popup_food_weight, ".");
        AppDriver.type(form, R.id.popup_food_kcal, "52");
        AppDriver.click(form, R.id.food_confirm);
        assertEquals("輸入的重量不正確", ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());

        // A weight that is a number adds the food.
        AppDriver.type(form, R.id.popup_food_weight, "150");
        // Only the weight was typed again; the name and kcal keep their earlier text.
        AppDriver.click(form, R.id.food_confirm);
        RecyclerView scanned = scan.getView().findViewById(R.id.recyclerView);
        // The hand-entered food becomes the scan list's single row.
        AppDriver.await("the food added", () -> scanned.getChildCount() == 1);
        assertEquals("蘋果", AppDriver.text(scanned.getChildAt(0), R.id.food_title));
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureResults() throws Exception {
        // A shot without JPEG bytes returns nothing and the screen stays.
        JpegCamera.jpeg = new byte[0];
        // With empty bytes the shutter tap leaves the activity running.
        FoodCameraActivity camera = Robolectric.buildActivity(FoodCameraActivity.class).setup().get();
        camera.findViewById(R.id.camera_shutter).performClick();
        assertFalse(camera.isFinishing());

        // A shot is saved as the JPEG file returned for the camera.
        JpegCamera.jpeg = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
        // Non-empty bytes are saved as a file, and the activity finishes with the camera result
        // code and the file's path.
        camera.findViewById(R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(API.RESULT_CODE_FOOD_CAMERA, shadowOf(camera).getResultCode());
        // The saved file must match the shot's bytes exactly.
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getStringExtra("path")).toPath()));

        // Back gives no food result.
        FoodCameraActivity cancelled = Robolectric.buildActivity(FoodCameraActivity.class).setup().get();
        // A second activity is built because the first has already finished, and back must cancel
        // without a food result.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void foodsWithoutAPhotoShowNone() throws Exception {
        // A food photo uploaded as the scan screen sends it; of the day's foods only the first has it.
        AppDriver.Account account = AppDriver.signedIn();
        // A real JPEG is uploaded with the same action, uid and image part the scan screen sends.
        File picture = File.createTempFile("food", ".jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload");
        params.put("uid", account.uid);
        final JSONObject[] upload = new JSONObject[1];
        new JSONResponse(RuntimeEnvironment.getApplication(), API.API_CALORIE, params,
                Collections.singletonMap("image", picture), (json, error) -> upload[0] = json);
        // The upload's reply carries the attach_pid that foods refer to as their image.
        AppDriver.await("the photo upload", () -> upload[0].has("attach_pid"));
        JSONArray foods = new JSONArray();
        // Twelve foods with the same value and count; only index 0 refers to the uploaded photo,
        // and the rest carry 0.
        for (int i = 0; i < 12; i++) {
            foods.put(new JSONObject().put("title", "食物" + i).put("value", "100").put("count", "100")
                    .put("image", i == 0 ? upload[0].getInt("attach_pid") : 0));
        }
        // The list is stored as today's food, the day the record screen opens on.
        AppDriver.post(API.API_DAILY, "uid", account.uid, "action", "set", "key", "food",
                "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "list", foods.toString());

        final MainActivity main = AppDriver.launch();
        final FoodRecordFragment record = openFoodRecord(main);
        final RecyclerView list = record.getView().findViewById(R.id.recyclerView);
        // More than 12 items means the header and all 12 foods are in the adapter.
        AppDriver.await("the day's food", () -> list.getAdapter().getItemCount() > 12);
        final ImageView photo = AppDriver.row(list, 1).findViewById(R.id.food_image);
        AppDriver.await("the photo", () -> photo.getDrawable() != null);
        // Rows 2 to 12 are foods 1 to 11, whose image id is 0, so none may show a drawable.
        for (int position = 2; position <= 12; position++) {
            assertNull("row " + position, ((ImageView) AppDriver.row(list, position).findViewById(R.id.food_image)).getDrawable());
        }
    }

    /** Opens the food record from the food card on home's second tab, as the user does. */
    private static FoodRecordFragment openFoodRecord(final MainActivity main) {
        // The food card's click listener is set once the dashboard is ready, so it is awaited
        // before the tabs are tapped.
        AppDriver.await("the food card", () -> main.findViewById(R.id.item_food_record).hasOnClickListeners());
        AppDriver.click(main.getWindow().getDecorView(), R.id.tab_1);
        AppDriver.click(main.getWindow().getDecorView(), R.id.item_food_record);
        return AppDriver.awaitScreen(main, FoodRecordFragment.class);
    }

    private static PopupWindow popup() {
        // Gives the application's latest popup window, or null until one has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
