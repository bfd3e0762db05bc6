package com.synolor.youngplus.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.synolor.youngplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Base of every screen: the host activity while attached, messages, back navigation, dates, window
 * and status-bar helpers, and file download.
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * The host activity, set in onAttach and null once detached.
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Called by the host on the back key: true lets the host pop this screen.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void back() {
        back(1);
    }

    /**
     * Pops count back-stack entries; the pops are queued, not run at once.
     */
    public void back(int count) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            for (int i = 0; i < count; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Shows a short message; nothing once detached.
     */
    public void showMsg(String msg) {
        if (mActivity != null) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showErr(String msg) {
        if (mActivity != null) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void showNetErr() {
        if (mActivity != null) {
            showErr(mActivity.getString(R.string.connection_error));
        }
    }

    /**
     * Shows the message, then leaves the screen.
     */
    public void showErrAndBack(String msg) {
        showErr(msg);
        back();
    }

    /**
     * The url with its params as a query string, for logging; params may be null.
     */
    public String getFullUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null) {
            char separator = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
                separator = '&';
            }
        }
        return builder.toString();
    }

    public Date getTodayDate() {
        return new Date();
    }

    public Calendar getPreDate(Date date) {
        return addDays(date, -1);
    }

    public Calendar getNextDate(Date date) {
        return addDays(date, 1);
    }

    private Calendar addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /**
     * The date as shown in titles, e.g. "2024/05/01".
     */
    public String formatDate(Date date) {
        return formatDate(date, "/");
    }

    /**
     * yyyy, MM and dd joined by separator; with "-" it is the backend's date.
     */
    public String formatDate(Date date, String separator) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.format(Locale.US, "%04d%s%02d%s%02d", calendar.get(Calendar.YEAR), separator,
                calendar.get(Calendar.MONTH) + 1, separator, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Dims (below 1) or restores (1) the activity window.
     */
    public void setWindowAlpha(float alpha) {
        if (mActivity != null) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.alpha = alpha;
            mActivity.getWindow().setAttributes(params);
        }
    }

    /**
     * true (the app's default) gives dark status-bar icons, false light ones.
     */
    public void setSystemBarTheme(Activity activity, boolean isLight) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(isLight ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Fetches url on a background thread into the app's external Downloads folder under fileName,
     * then tells the user where it went, or that it failed.
     */
    public void downLoadFile(final String url, final String fileName) {
        if (mActivity == null) {
            return;
        }
        final Context context = mActivity.getApplicationContext();
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] bytes = new byte[8192];
                            int count;
                            while ((count = in.read(bytes)) != -1) {
                                out.write(bytes, 0, count);
                            }
                            done = true;
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "downLoadFile: " + url, e);
                }
                if (!done) file.delete();
                final String msg = done ? "已下載至 " + file.getAbsolutePath() : "下載失敗";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }
}
