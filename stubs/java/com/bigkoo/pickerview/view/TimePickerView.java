// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView: only the members this app calls.
// It holds the dialog that TimePickerBuilder.build() made.
package com.bigkoo.pickerview.view;

import android.app.Dialog;

public class TimePickerView {
    private final Dialog mDialog;

    public TimePickerView(Dialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }
}
