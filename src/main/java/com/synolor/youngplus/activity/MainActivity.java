/*
 * Hosts the app's screens as fragments in one container and acts as the Nav that fragments call to
 * move between them. At creation it starts the step counter service and shows home or the
 * login/register screen, depending on login state. It then asks for permissions and, when Google
 * Play services are present, sets up the push channel, uploads the push token and opens any detail
 * screen named in the launch extras. Most to... methods push a fragment under a tag. Camera,
 * gallery and avatar picks return through onActivityResult to a scan result screen or a local
 * upload broadcast.
 */
package com.synolor.youngplus.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.RecommendationBean;
import com.synolor.youngplus.bean.ReportApiBean;
import com.synolor.youngplus.fragment.AboutFragment2;
import com.synolor.youngplus.fragment.BaseFragment;
import com.synolor.youngplus.fragment.COVID19ReportFragment;
import com.synolor.youngplus.fragment.CalendarFragment;
import com.synolor.youngplus.fragment.CompanyAboutFragment;
import com.synolor.youngplus.fragment.ContactFragment2;
import com.synolor.youngplus.fragment.ContactOtherFragment;
import com.synolor.youngplus.fragment.DrugReportFragment;
import com.synolor.youngplus.fragment.FoodRecordFragment;
import com.synolor.youngplus.fragment.ForgotStep1Fragment;
import com.synolor.youngplus.fragment.ForgotStep2Fragment;
import com.synolor.youngplus.fragment.ForgotStep3Fragment;
import com.synolor.youngplus.fragment.GetCOVID19ReportStep1Fragment;
import com.synolor.youngplus.fragment.GetCOVID19ReportStep2Fragment;
import com.synolor.youngplus.fragment.HomeFragment2;
import com.synolor.youngplus.fragment.InbodyImageFragment;
import com.synolor.youngplus.fragment.InbodyReportFragment;
import com.synolor.youngplus.fragment.LogOrRegFragment;
import com.synolor.youngplus.fragment.LoginFragment2;
import com.synolor.youngplus.fragment.ModifyEmailFragment;
import com.synolor.youngplus.fragment.ModifyNameFragment;
import com.synolor.youngplus.fragment.NotificationDetailFragment;
import com.synolor.youngplus.fragment.NotificationFragment;
import com.synolor.youngplus.fragment.NotificationSettingsFragment;
import com.synolor.youngplus.fragment.PDFViewerFragment;
import com.synolor.youngplus.fragment.ProductDetailFragment;
import com.synolor.youngplus.fragment.ProductFragment;
import com.synolor.youngplus.fragment.RecommendationDetailFragment;
import com.synolor.youngplus.fragment.RecommendationFragment;
import com.synolor.youngplus.fragment.RecordChartsFragment;
import com.synolor.youngplus.fragment.RegisterStep1Fragment;
import com.synolor.youngplus.fragment.RegisterStep2Fragment;
import com.synolor.youngplus.fragment.RegisterStep3Fragment;
import com.synolor.youngplus.fragment.ReportsFragment;
import com.synolor.youngplus.fragment.ScanResultFragment;
import com.synolor.youngplus.fragment.SettingsFragment;
import com.synolor.youngplus.fragment.SleepRecordFragment;
import com.synolor.youngplus.fragment.SportRecordFragment;
import com.synolor.youngplus.fragment.TestReportFragment;
import com.synolor.youngplus.fragment.UserEditFragment;
import com.synolor.youngplus.fragment.WaterRecordFragment;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.Nav;
import com.synolor.youngplus.lau.StepCounterService;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Nav {
    /**
     * Armed by the first back press while one back stack entry remains, and cleared 1500 ms later;
     * a second press inside that window finishes the activity.
     */
    private boolean isExit = false;
    /**
     * Filled by initSP during initData and read inside the token success callback; initSP runs
     * before initFCM, so the field is set by the time the callback can fire.
     */
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any fragment is placed, because every screen goes into its
        // R.id.frameLayout container.
        setContentView(R.layout.activity_main2);
        initImmersiveStatusBar();

        // The service is started on every creation of the activity, before the first screen is
        // chosen.
        startStepCounter();

        initData();
    }

    /**
     * Resets the "stepsCounter" preferences to zero previous steps and a fixed date, then logs the
     * stored date read back from them.
     */
    private void debugStepsCounter() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("stepsCounter", MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("preSteps", 0);
        editor.putString("currentDate", "2019-08-29");
        editor.apply();

        Log.i(TAG, "onSensorChanged: " + sp.getString("currentDate", ""));
    }

    private void startStepCounter() {
        // From Android 8.0 (API 26), background start limits apply, so startForegroundService is
        // used; the service is then required to call startForeground soon after starting. Older
        // versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, StepCounterService.class));
        } else {
            startService(new Intent(this, StepCounterService.class));
        }
    }

    /**
     * Runs at creation and again after logout. Order matters: the first screen is placed, then
     * permissions are requested, then sp is set, and only then can the token callback in initFCM
     * read it.
     */
    private void initData() {
        User user = new User(this);

        if (user.isUserLoggedIn()) {
            replaceFragment(new HomeFragment2(), HomeFragment2.class.getName(), true);
        } else {
            replaceFragment(new LogOrRegFragment(), LogOrRegFragment.class.getName(), true);
        }

        requestPermissions();

        initSP();

        // Without Play services, no channel or token is set up, and the launch intent's extras are
        // never turned into a detail screen.
        if (checkGooglePlayServices()) {
            initFCM();

            receiveIntent();
        }
    }

    private void initSP() {
        User user = new User(this);
        sp = user.getsp();
    }

    /**
     * Creates the push notification channel on API 26 and later, then fetches the Firebase
     * instance ID token.
     */
    private void initFCM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            // The channel's user-visible name is the same string as its id, taken from resources.
            String CHANNEL_NAME = CHANNEL_ID;
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // IMPORTANCE_HIGH lets pushes on this channel make a sound and appear as heads-up
            // notifications.
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            String description = "Young+推送";
            notificationChannel.setDescription(description);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        firebaseInstanceId.setFcmAutoInitEnabled(true);

        // Passing the activity binds the listener to its lifecycle, so the callback is dropped
        // once the activity stops.
        firebaseInstanceId.getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                Log.i(TAG, "onSuccess: token = " + token);

                User user = new User(getApplicationContext());
                // The token is stored locally on every fetch, whether or not a user is logged in;
                // it reaches the server only when someone is logged in.
                user.setToken(token);
                Log.i(TAG, "onSuccess: sp token = " + sp.getString("token", ""));

                if (user.isUserLoggedIn()) {
                    // The server receives the user id under "uid" and the push token under "apn".
                    // The reply is only logged, and a failed status is not retried.
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", user.getUserId());
                    params.put("apn", user.getToken());
                    new JSONResponse(MainActivity.this.getApplicationContext(), API.API_TOKEN, params, new JSONResponse.JSONResponseComplete() {
                        @Override
                        public void onComplete(JSONObject result, boolean status) {
                            Log.e("update token", result.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for four permissions in one batch through the BaseActivity helper, tagged with request
     * code 1001.
     */
    private void requestPermissions() {
        requestWhatPermission(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.CAMERA,
                Manifest.permission.FOREGROUND_SERVICE,
        }, 1001);
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable problem shows Google's
     * error dialog and returns false. Any other problem finishes the activity and also returns
     * false.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result)) {
                googleApiAvailability.getErrorDialog(this, result, 0).show();
            } else {
                Log.i(TAG, "checkGooglePlayServices: This device is not supported");
                finish();
            }

            return false;
        }

        Log.i(TAG, "checkGooglePlayServices: success");
        return true;
    }

    /**
     * Turns push extras into screens. An "id" extra opens a recommendation detail, and a "log_id"
     * extra opens a notification detail. When both are present, both are pushed, and the
     * notification detail ends up on top.
     */
    private void receiveIntent() {
        Intent intent = getIntent();
        Log.e(TAG, "receiveIntent: intent = " + intent);

        if (intent.getExtras() != null) {
            Log.e(TAG, "receiveIntent: intent extra = " + intent.getExtras().toString());

            for (String key : intent.getExtras().keySet()) {
                Log.e(TAG, "receiveIntent: intent key = " + key);
            }
        }

        if (intent.hasExtra("id")) {
            String id = intent.getStringExtra("id");
            Log.i(TAG, "receiveIntent: log id = " + id);

            toRecommendationDetail(id);
        }

        if (intent.hasExtra("log_id")) {
            String id = intent.getStringExtra("log_id");
            Log.i(TAG, "receiveIntent: log id = " + id);

            // String concatenation turns a null extra value into the text "null" instead of
            // throwing.
            toNotificationDetail("" + id);
        }
    }

    /**
     * Every navigation method goes through here, so all screens share one container and the same
     * trailing false argument.
     */
    private void addFragment(Fragment fragment, String name, boolean addToBackStack) {
        addFragment(R.id.frameLayout, fragment, name, addToBackStack, false);
    }

    /**
     * Worked cases: with 3 entries and a BaseFragment on top that returns true, one entry is
     * popped, leaving 2. With 1 entry, the first press shows a toast and a second press within
     * 1500 ms finishes. With 0 entries, the default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        Log.i("ORM", "onBackPressed: " + backStackCount);

        if (backStackCount > 1) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frameLayout);
            // A fragment that is not a BaseFragment gets no say and goes straight to the default
            // back handling.
            if (fragment instanceof BaseFragment) {
                boolean handled = ((BaseFragment) fragment).onBackPressed();
                if (handled) {
                    Log.i("ORM", "fragment back button handled");
                    fragmentManager.popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else if (backStackCount == 1) {
            if (isExit) {
                finish();
            } else {
                // The toast asks for a second press to exit.
                Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                isExit = true;
                // The Handler is made on the main thread, so the reset runs on the same thread
                // that reads isExit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 1500);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult: requestCode = " + requestCode + "  resultCode=" + resultCode);

        // Camera and gallery results for food are handled identically: both read a "path" extra
        // and open the scan result screen.
        if (requestCode == API.REQUEST_CODE_FOOD) {
            if (resultCode == API.RESULT_CODE_FOOD_CAMERA) {
                if (data.getExtras() != null) {
                    String path = data.getExtras().getString("path", "");
                    Log.i(TAG, "onActivityResult: data = " + path);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Stays empty when no food record screen is in the stack.
                    String date = "";
                    if (fragmentManager != null) {
                        // The lookup uses the class-name tag that toFoodRecordFragment assigns, so
                        // the date is found only if that screen was opened through it.
                        FoodRecordFragment fragment = (FoodRecordFragment) fragmentManager.findFragmentByTag(FoodRecordFragment.class.getName());
                        if (fragment != null) {
                            date = fragment.getSubmitDate();
                        }
                    }
                    // The scan result screen receives the image path together with the date chosen
                    // on the food record screen, or an empty date.
                    addFragment(ScanResultFragment.newInstance(path, date), "scan_result", true);
                }
            } else if (resultCode == API.RESULT_CODE_FOOD_GALLERY) {
                if (data.getExtras() != null) {
                    String path = data.getExtras().getString("path", "");
                    Log.i(TAG, "onActivityResult: data = " + path);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    String date = "";
                    if (fragmentManager != null) {
                        FoodRecordFragment fragment = (FoodRecordFragment) fragmentManager.findFragmentByTag(FoodRecordFragment.class.getName());
                        if (fragment != null) {
                            date = fragment.getSubmitDate();
                        }
                    }
                    addFragment(ScanResultFragment.newInstance(path, date), "scan_result", true);
                }
            }
        } else if (requestCode == API.REQUEST_CODE_AVATAR_GALLERY) {
            // A cancelled or failed avatar pick is ignored.
            if (resultCode == RESULT_OK) {
                getImagePathFromGallery(data, API.REQUEST_CODE_AVATAR_GALLERY);
            }
        }
    }

    /**
     * Resolves a gallery URI to a file path through the MediaStore DATA column. The path is then
     * broadcast locally under API.ACTION_UPLOAD, with the request code as "type", for a registered
     * receiver to upload.
     */
    private void getImagePathFromGallery(Intent data, int requestCode) {
        if (data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                String picturePath = "";
                // No row or no DATA column leaves the path empty.
                if (cursor != null) {
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Both checks are needed: moveToFirst is false for an empty result, and
                    // getColumnIndex returns -1 when the column is absent.
                    if (hasRow && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }

                // Cursor.getString can return null for a null cell, so the path is checked for
                // null as well as empty.
                if (picturePath != null && !picturePath.equals("")) {
                    Intent intent = new Intent(API.ACTION_UPLOAD);
                    intent.putExtra("type", requestCode);
                    intent.putExtra("path", picturePath);
                    // The broadcast goes through LocalBroadcastManager, so it reaches only
                    // receivers inside this app's process.
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void toFoodRecordFragment() {
        addFragment(new FoodRecordFragment(), FoodRecordFragment.class.getName(), true);
    }

    @Override
    public void toWaterRecordFragment() {
        addFragment(new WaterRecordFragment(), WaterRecordFragment.class.getName(), true);
    }

    @Override
    public void toSleepRecordFragment() {
        addFragment(new SleepRecordFragment(), SleepRecordFragment.class.getName(), true);
    }

    @Override
    public void toSportRecordFragment() {
        addFragment(new SportRecordFragment(), SportRecordFragment.class.getName(), true);
    }

    @Override
    public void toCalendar() {
        addFragment(new CalendarFragment(), CalendarFragment.class.getName(), true);
    }

    @Override
    public void toStepsRecordChart() {
        // Every chart screen is the same fragment class, given a kind string, and each kind gets
        // its own literal tag.
        addFragment(RecordChartsFragment.newInstance("steps"), "steps_charts", true);
    }

    @Override
    public void toStoolRecordFragment() {

    }

    @Override
    public void toLogin() {
        addFragment(new LoginFragment2(), LoginFragment2.class.getName(), true);
    }

    @Override
    public void toRegister() {
        addFragment(new RegisterStep1Fragment(), RegisterStep1Fragment.class.getName(), true);
    }

    @Override
    public void toGetTestReport() {
        // Empty URL and account arguments open the COVID-19 report screen with nothing preloaded.
        addFragment(COVID19ReportFragment.newInstance("", ""), COVID19ReportFragment.class.getName(), true);
    }

    @Override
    public void toGetTestReportStep1() {
        addFragment(new GetCOVID19ReportStep1Fragment(), GetCOVID19ReportStep1Fragment.class.getName(), true);
    }

    @Override
    public void toForgot() {
        addFragment(new ForgotStep1Fragment(), ForgotStep1Fragment.class.getName(), true);
    }

    /**
     * popBackStack only queues a pop, so the entry count stays fixed while the loop runs; one pop
     * is queued per existing entry before home is pushed.
     */
    @Override
    public void toHome() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        addFragment(new HomeFragment2(), HomeFragment2.class.getName(), true);
    }

    @Override
    public void toRegisterStep2(String account, String password) {
        addFragment(RegisterStep2Fragment.newInstance(account, password), RegisterStep2Fragment.class.getName(), true);
    }

    @Override
    public void toRegisterStep3(String account, String password, String code) {
        addFragment(RegisterStep3Fragment.newInstance(account, password, code), RegisterStep3Fragment.class.getName(), true);
    }

    @Override
    public void toAbout() {
        addFragment(new AboutFragment2(), AboutFragment2.class.getName(), true);
    }

    @Override
    public void toLogout() {
        User user = new User(this);
        user.logout();

        // clear back stack fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        // Reruns the full start-up, so the login check, permission request, channel setup and
        // token upload happen again. The launch intent's extras were handled at launch, so they
        // are dropped first and no detail opens over the login screen.
        setIntent(new Intent(this, MainActivity.class));
        initData();
    }

    @Override
    public void toForgotStep2(String account) {
        addFragment(ForgotStep2Fragment.newInstance(account), ForgotStep2Fragment.class.getName(), true);
    }

    @Override
    public void toForgotStep3(String account, String code) {
        addFragment(ForgotStep3Fragment.newInstance(account, code), ForgotStep3Fragment.class.getName(), true);
    }

    @Override
    public void toSettings() {
        addFragment(new SettingsFragment(), SettingsFragment.class.getName(), true);
    }

    @Override
    public void toTargetSettings() {
        addFragment(new NotificationFragment(), NotificationFragment.class.getName(), true);
    }

    @Override
    public void toProduct(int type) {
        // The product type is put into the tag, so product lists of different types are tagged
        // apart.
        addFragment(ProductFragment.newInstance(type), "product_" + type, true);
    }

    @Override
    public void toCompanyAbout() {
        addFragment(new CompanyAboutFragment(), CompanyAboutFragment.class.getName(), true);
    }

    @Override
    public void toContact() {
        addFragment(new ContactFragment2(), ContactFragment2.class.getName(), true);
    }

    @Override
    public void toUserEdit() {
        addFragment(new UserEditFragment(), UserEditFragment.class.getName(), true);
    }

    @Override
    public void toNotificationSettings() {
        addFragment(new NotificationSettingsFragment(), NotificationSettingsFragment.class.getName(), true);
    }

    @Override
    public void toRecommendation() {
        addFragment(new RecommendationFragment(), RecommendationFragment.class.getName(), true);
    }

    @Override
    public void toProductDetail(int id) {
        // The tag carries the product id, and the title-based variant below carries the name, so
        // the two are tagged apart.
        addFragment(ProductDetailFragment.newInstance(id), "product_detail_" + id, true);
    }

    @Override
    public void toDetailByTitle(String name, String title) {
        addFragment(ProductDetailFragment.newInstance(name, title), "product_detail_" + name, true);
    }

    @Override
    public void toModifyName(String name) {
        addFragment(ModifyNameFragment.newInstance(name), ModifyNameFragment.class.getName(), true);
    }

    @Override
    public void toModifyEmail(String account) {
        addFragment(ModifyEmailFragment.newInstance(account), ModifyEmailFragment.class.getName(), true);
    }

    @Override
    public void toNotificationDetail(String id) {
        addFragment(NotificationDetailFragment.newInstance(id), NotificationDetailFragment.class.getName(), true);
    }

    @Override
    public void toOtherContact() {
        addFragment(new ContactOtherFragment(), ContactOtherFragment.class.getName(), true);
    }

    @Override
    public void toSleepRecordChart() {
        addFragment(RecordChartsFragment.newInstance("sleep"), "sleep_charts", true);
    }

    @Override
    public void toWaterRecordChart() {
        addFragment(RecordChartsFragment.newInstance("water"), "water_charts", true);
    }

    @Override
    public void toFoodRecordChart() {
        addFragment(RecordChartsFragment.newInstance("food"), "food_charts", true);
    }

    @Override
    public void toSportRecordChart() {
        addFragment(RecordChartsFragment.newInstance("sport"), "sport_charts", true);
    }

    @Override
    public void toReportInbody() {
        addFragment(new InbodyReportFragment(), InbodyReportFragment.class.getName(), true);
    }

    @Override
    public void toReportDrug() {
        addFragment(new DrugReportFragment(), DrugReportFragment.class.getName(), true);
    }

    @Override
    public void toInbodyImage(String filename) {
        addFragment(InbodyImageFragment.newInstance(filename), InbodyImageFragment.class.getName(), true);
    }

    @Override
    public void toRecommendationDetail(RecommendationBean bean) {
        addFragment(RecommendationDetailFragment.newInstance(bean), RecommendationDetailFragment.class.getName(), true);
    }

    /**
     * Opens a recommendation detail from an id string alone. receiveIntent uses it for the "id"
     * push extra.
     */
    public void toRecommendationDetail(String id) {
        addFragment(RecommendationDetailFragment.newInstance(id), RecommendationDetailFragment.class.getName(), true);
    }

    @Override
    public void toPDFViewer(String url, String name) {
        addFragment(PDFViewerFragment.newInstance(url, name), PDFViewerFragment.class.getName(), true);
    }

    @Override
    public void toTestReport(String accountId) {
        addFragment(TestReportFragment.newInstance(accountId), TestReportFragment.class.getName(), true);
    }

    @Override
    public void toCOVID19Report(String pdfURL, String accountId) {
        addFragment(COVID19ReportFragment.newInstance(pdfURL, accountId), COVID19ReportFragment.class.getName(), true);
    }

    @Override
    public void toReportApiList(String name, String account) {
        addFragment(GetCOVID19ReportStep2Fragment.newInstance(name, account), GetCOVID19ReportStep2Fragment.class.getName(), true);
    }

    @Override
    public void toReportsList(ReportApiBean bean) {
        addFragment(ReportsFragment.newInstance(bean), ReportsFragment.class.getName(), true);
    }

    @Override
    public void toPDFViewer(String url, String name, String id) {
        // The "covid19" suffix gives this viewer a different tag from the two-argument
        // toPDFViewer, so findFragmentByTag can tell them apart.
        addFragment(PDFViewerFragment.newInstance(url, name, id), PDFViewerFragment.class.getName() + "covid19", true);
    }
}
