/*
 * Checks the profile on home's fourth tab against the replacement backend: the summary for a trial
 * and a paid account, the sex, height and weight rows, the nickname and e-mail editors, and the
 * avatar picked from the gallery. Each test signs in through AppDriver, launches MainActivity, and
 * reaches the editor by way of the profile using openMine and openUserEdit, which block until
 * their screens have loaded. Edits are confirmed by polling the editor rows with awaitRow. They
 * are then re-read after going back, so the values come from the backend and not from the screen.
 * The avatar tests register Gallery as the media provider, and its static path decides which file
 * the app receives as the picked picture.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.synolor.youngplus.activity.MainActivity;
import com.synolor.youngplus.fragment.MineFragment;
import com.synolor.youngplus.fragment.ModifyEmailFragment;
import com.synolor.youngplus.fragment.ModifyNameFragment;
import com.synolor.youngplus.fragment.UserEditFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.imageio.ImageIO;

/**
 * The profile from home's fourth tab: the summary, the body measures, the nickname, the e-mail and
 * the avatar, each against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The gallery's media provider: every picture it is asked for is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test can set it before Robolectric creates the provider; each
         * instance and each query then share the same file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Needs no setup, so it reports success at once.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection and selection: any query gets one row whose only column,
            // DATA, holds path. The picked id therefore never matters.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG, whatever the file at path holds.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The app only reads from the gallery here, so inserts, deletes and updates do
            // nothing: nothing is created, no rows are counted.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void summaryShowsNameDueDateAndRecommendationsOnlyWhenAny() throws Exception {
        // A fresh trial account, whose expected due date is thirty days from today.
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View mine = openMine(activity);
        assertEquals(account.name, text(mine, R.id.mine_username));
        assertEquals("試用期至：" + LocalDate.now().plusDays(30), text(mine, R.id.mine_userdue));
        // A trial account has recommendations, so their row is visible.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_recommendation).getVisibility());

        // A seeded user who has paid sees the paid date, and has no recommendations to show.
        JSONObject login = AppDriver.post(API.API_LOGIN, "ver", "2", "username", "paid@young.example", "userpass", "123456");
        // Storing the paid account's ID makes the next launch load that profile instead of the
        // trial one.
        new User(RuntimeEnvironment.getApplication()).setUserId(login.getJSONObject("data").getString("ID"));
        mine = openMine(AppDriver.launch());
        assertEquals("付費用戶", text(mine, R.id.mine_username));
        // The paid account's date is 365 days out, shown under its own label.
        assertEquals("有效期至：" + LocalDate.now().plusDays(365), text(mine, R.id.mine_userdue));
        assertEquals(View.GONE, mine.findViewById(R.id.mine_recommendation).getVisibility());
    }

    @Test
    public void sexHeightAndWeightAreSavedAndShownAfterReload() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View edit = openUserEdit(activity);

        // Option 1 of the sex choices shows as the row value checked below, once the change toast
        // has appeared.
        click(edit, R.id.user_sex);
        AppDriver.pickOption(1);
        awaitToast("修改成功");
        assertEquals("女", row(edit, R.id.user_sex));

        click(edit, R.id.user_height);
        AppDriver.typeKeys("170.5");
        // The height row appends cm to the typed keys, so 170.5 shows as 170.5cm.
        awaitRow(edit, R.id.user_height, "170.5cm");
        click(edit, R.id.user_weight);
        // A trailing point is dropped: the keys 65. show as 65kg, not 65.kg.
        AppDriver.typeKeys("65.");
        awaitRow(edit, R.id.user_weight, "65kg");

        // Going back and reopening the editor reloads the profile, so the three values below prove
        // that they were saved.
        activity.onBackPressed();
        edit = openUserEdit(activity);
        assertEquals("女", row(edit, R.id.user_sex));
        assertEquals("170.5cm", row(edit, R.id.user_height));
        assertEquals("65kg", row(edit, R.id.user_weight));
    }

    @Test
    public void nicknameIsRefusedOutOfLengthAndShownAfterChange() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View edit = openUserEdit(activity);
        click(edit, R.id.user_name);
        View modify = awaitScreen(activity, ModifyNameFragment.class).getView();
        // The editor opens holding the current name.
        assertEquals(account.name, text(modify, R.id.editText));

        // Both refused names: one character once the spaces are trimmed, and a 21-character name
        // (twice ten characters, plus one).
        for (String refused : new String[]{" A ", "一二三四五六七八九十一二三四五六七八九十一"}) {
            type(modify, R.id.editText, refused);
            click(modify, R.id.submit);
            // Read straight after the click with no wait, so the refusal toast already exists when
            // the click returns, and the editor stays on top.
            assertEquals("輸入的名字不符合要求", ShadowToast.getTextOfLatestToast());
            assertTrue(AppDriver.top(activity) instanceof ModifyNameFragment);
        }

        // The spaces around the name are dropped, and the row then shows the name without them.
        type(modify, R.id.editText, " 小明 ");
        click(modify, R.id.submit);
        awaitScreen(activity, UserEditFragment.class);
        awaitRow(edit, R.id.user_name, "小明");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        // Going back, the profile summary shows the new name as well.
        awaitText(openMine(activity), R.id.mine_username, "小明");
    }

    @Test
    public void emailIsRefusedWhenMalformedAndShownAfterChange() throws Exception {
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        View edit = openUserEdit(activity);
        assertEquals(account.email, row(edit, R.id.user_email));
        click(edit, R.id.user_email);
        View modify = awaitScreen(activity, ModifyEmailFragment.class).getView();
        assertEquals(account.email, text(modify, R.id.editText));

        // An address with no @ is refused with a toast that may come later, hence awaitToast, and
        // the e-mail editor stays on top.
        type(modify, R.id.editText, "ming.example.com");
        click(modify, R.id.submit);
        awaitToast("修改失敗，請確認電郵格式是否正確");
        assertTrue(AppDriver.top(activity) instanceof ModifyEmailFragment);

        // The new address is built from the account's phone number.
        String email = "ming" + account.phone + "@mail.example";
        type(modify, R.id.editText, email);
        click(modify, R.id.submit);
        awaitScreen(activity, UserEditFragment.class);
        awaitRow(edit, R.id.user_email, email);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureBecomesTheAvatar() throws Exception {
        AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        File picture = File.createTempFile("gallery", ".jpg");
        // A 1000 by 500 picture, so the scaled avatar below must keep the 2:1 ratio.
        ImageIO.write(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Gallery.path = picture.getAbsolutePath();
        // Registering under the media authority makes MediaStore's image uris reach Gallery, so
        // the pick resolves to the temporary file.
        Robolectric.setupContentProvider(Gallery.class, "media");

        View edit = openUserEdit(activity);
        click(edit, R.id.user_icon);
        // Tapping the avatar starts a chooser for a result; the pick intent it wraps sits in its
        // EXTRA_INTENT extra.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(API.REQUEST_CODE_AVATAR_GALLERY, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result goes to the chooser's intent with an image uri; Gallery answers it with path
        // whatever the id.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        awaitToast("修改成功");

        // The profile shows the picture the backend now serves: the upload, scaled to 544 px.
        activity.onBackPressed();
        View mine = openMine(activity);
        final ImageView avatar = mine.findViewById(R.id.mine_avatar);
        // Polls until the avatar is a bitmap 544 wide. A drawable of any other kind, or of another
        // width, keeps it waiting.
        await("avatar loaded", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 544);
        // 1000 by 500 scaled to 544 wide gives 544 × 500 / 1000 = 272 high.
        assertEquals(272, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aGalleryFileThatIsNoPictureLeavesTheAvatar() throws Exception {
        // As on a device, a file that is no picture decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The uid kept here is used below to read the stored profile.
        AppDriver.Account account = AppDriver.signedIn();
        MainActivity activity = AppDriver.launch();
        File notPicture = File.createTempFile("gallery", ".jpg");
        // Ten bytes of text under a .jpg name.
        Files.write(notPicture.toPath(), "no picture".getBytes("UTF-8"));
        Gallery.path = notPicture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        View edit = openUserEdit(activity);
        click(edit, R.id.user_icon);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // Gives the app time to act on the pick, then checks that the editor is still on top.
        AppDriver.pause();
        assertTrue(AppDriver.top(activity) instanceof UserEditFragment);
        // Asks the backend for the user's record: its user_icon field is still empty, so no upload
        // reached it.
        assertEquals("", AppDriver.post(API.API_USER, "uid", account.uid, "debug", "1").getJSONObject("data").getString("user_icon"));
    }

    /** Opens home's fourth tab and waits for the profile to load. */
    private static View openMine(MainActivity activity) {
        // Waits on the due-date text because it stays empty until the profile has loaded.
        final View mine = AppDriver.homePage(activity, R.id.tab_3, MineFragment.class).getView();
        await("profile loaded", () -> !text(mine, R.id.mine_userdue).isEmpty());
        return mine;
    }

    /** Opens the profile editor from the profile's avatar and waits for it to load. */
    private static View openUserEdit(MainActivity activity) {
        View mine = openMine(activity);
        click(mine, R.id.mine_avatar);
        // The editor opens when the profile's avatar is tapped.
        final View edit = awaitScreen(activity, UserEditFragment.class).getView();
        // The phone row is filled only once the editor's data has arrived, so the test waits on it
        // before reading other rows.
        await("profile editor loaded", () -> !row(edit, R.id.user_phone).isEmpty());
        return edit;
    }

    private static void awaitRow(View root, int id, String content) {
        // Polls until the row shows exactly content; the content also names the wait in any
        // timeout message.
        await(content + " shown", () -> content.equals(row(root, id)));
    }

    /** The content shown on a profile editor row. */
    private static String row(View root, int id) {
        // Each editor row is a view whose value sits in its sub_title child.
        return text(root.findViewById(id), R.id.sub_title);
    }
}
