/*
 * Wraps two kinds of dialog: a title-less, transparent spinner that cannot be cancelled and is
 * tracked in progressDialog, and one-button alerts that are shown and then forgotten.
 * showCustomSpinProgress closes any spinner it already tracks, so each instance has at most one
 * open, and dismissCustomSpinProgress clears the reference either way.
 */
package com.beltatra.beltatra.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs, and the one-button message dialog. Each screen holds
 * its own instance, so the spinner it dismisses is the one it showed.
 */
public class DialogView {
    /**
     * Null whenever no spinner is tracked; the tests recognise the spinner as the shown dialog
     * that is not an AlertDialog.
     */
    private Dialog progressDialog;

    /**
     * Shows a modal spinner that the user cannot cancel.
     */
    public void showCustomSpinProgress(Context context) {
        // Closing the previous spinner first keeps a second call from leaving a spinner on screen
        // that no reference can reach.
        dismissCustomSpinProgress();
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(context));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the spinner. Does nothing when none is showing.
     */
    public void dismissCustomSpinProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show starts from a clean
        // state.
        progressDialog = null;
    }

    public void showSingleButtonDialog(Context context, String title, String message) {
        // The alert is not stored, so this class cannot dismiss it; the null listener means the OK
        // button just closes it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
