package com.synolor.youngplus.lau;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog with a message. Building it shows nothing; loading() shows it.
 */
public class ProcessingDialog {
    private Context context;
    private ProgressDialog loading;

    public ProcessingDialog(Context context) {
        this.context = context;
    }

    public void loading(String message) {
        if (loading == null) {
            loading = new ProgressDialog(context);
        }
        loading.setMessage(message);
        loading.show();
    }

    /**
     * The dialog shown by loading(); null before the first loading().
     */
    public Dialog getLoading() {
        return loading;
    }

    /**
     * Safe to call when the dialog is not showing.
     */
    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
