/*
 * Holds the backend's endpoint URLs, the custom intent actions, the request and result codes
 * passed between screens, and the reminder colour table. Each endpoint is BASE_URL joined to a
 * path, so changing BASE_URL moves all of them; it must end with a slash for the joins to give
 * valid paths.
 */
package com.synolor.youngplus.lau;

import com.synolor.youngplus.R;

/**
 * Backend endpoints, intent actions and request codes. Every endpoint is built on BASE_URL, the
 * address of the backend (here the replacement backend on this machine).
 */
public class API {
    public static final String BASE_URL = "http://127.0.0.1:8765/";

    public static final String API_LOGIN = BASE_URL + "api/login";
    public static final String API_REGISTER = BASE_URL + "api/register";
    public static final String API_SMS = BASE_URL + "api/sms";
    public static final String API_TOKEN = BASE_URL + "api/token";
    public static final String API_USER = BASE_URL + "api/user";
    public static final String API_SETTINGS = BASE_URL + "api/settings";
    public static final String API_NOTIFICATION = BASE_URL + "api/notification";
    public static final String API_RECOMMENDATION = BASE_URL + "api/recommendation";
    /**
     * One endpoint for several record kinds, chosen by the action and key params, as the food
     * screen and the step upload do.
     */
    public static final String API_DAILY = BASE_URL + "api/daily";
    public static final String API_DAILY_CHART = BASE_URL + "api/daily_chart";
    public static final String API_CALORIE = BASE_URL + "api/calorie";
    public static final String API_BOOKING = BASE_URL + "api/booking";
    public static final String API_GET_SERVICES = BASE_URL + "api/services";
    public static final String API_GET_SERVICE_DETAIL = BASE_URL + "api/service_detail";
    public static final String API_INBODY_REPORT = BASE_URL + "api/inbody_report";
    public static final String API_DRUG_REPORT = BASE_URL + "api/drug_report";
    public static final String API_TEST_REPORT = BASE_URL + "api/test_report";
    public static final String API_COVID_19_REPORT = BASE_URL + "api/covid19_report";
    public static final String API_GET_REPORT_API_LIST = BASE_URL + "api/report_api_list";

    public static final String ACTION_UPLOAD = "com.synolor.youngplus.ACTION_UPLOAD";
    /**
     * Action of the step alarm; AlarmReceiver ignores broadcasts without it.
     */
    public static final String ACTION_STEP_COUNTER = "com.synolor.youngplus.ACTION_STEP_COUNTER";

    /**
     * FoodRecordFragment starts the food camera with this code; the two result codes tell camera
     * results from gallery results.
     */
    public static final int REQUEST_CODE_FOOD = 2;
    public static final int REQUEST_CODE_AVATAR_GALLERY = 3;
    public static final int RESULT_CODE_FOOD_CAMERA = 101;
    public static final int RESULT_CODE_FOOD_GALLERY = 102;

    /**
     * Colours of a reminder's options, by option index.
     */
    public static final int[] STATUS_COLORS = {
            R.color.yp_status_0, R.color.yp_status_1, R.color.yp_status_2, R.color.yp_status_3
    };
}
