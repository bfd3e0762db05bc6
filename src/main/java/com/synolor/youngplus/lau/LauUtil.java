package com.synolor.youngplus.lau;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small static helpers: units, number text, input checks and app info.
 */
public class LauUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rounds half up to at most decimals places, without trailing zeros: 150.0 gives "150", 1.005
     * gives "1.01".
     */
    public static String formatDouble(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isNull(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    /**
     * A phone number of 8 to 11 digits.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{8,11}");
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns "" when the version cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
