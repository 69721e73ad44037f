/*
 * Shows a one-button alert with the quota-exceeded message, and the button cancels the alert.
 */
package com.mivolor.karaoke.dialog;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.mivolor.karaoke.R;

public class Dialogs {

    public static void Search_overflow(Context c) {
        AlertDialog.Builder builder;

        // The AlertDialogTheme style is applied only on API 24 and higher, and older devices get
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new AlertDialog.Builder(c, R.style.AlertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(c);
        }

        builder.setMessage(R.string.quotaExceeded);
        builder.setNeutralButton(R.string.closed_dialog, (dialogInterface, i) -> dialogInterface.cancel());
        builder.show();
    }
}
