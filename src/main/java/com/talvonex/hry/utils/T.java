/*
 * Shows the message as a short or long toast, built from the caller's context.
 */
package com.talvonex.hry.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
