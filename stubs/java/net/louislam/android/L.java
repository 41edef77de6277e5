// Stand-in for the dialog helper library, which is not served: a progress dialog and an alert.
package net.louislam.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class L {
    public static ProgressDialog progressDialog(Context context, String message) {
        return ProgressDialog.show(context, null, message, true);
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }
}
