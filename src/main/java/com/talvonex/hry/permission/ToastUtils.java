package com.talvonex.hry.permission;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    // The application context, set by CheckPermission's constructor.
    static Context sContext;

    public static void showLongToast(String message) {
        Toast.makeText(sContext, message, Toast.LENGTH_LONG).show();
    }
}
