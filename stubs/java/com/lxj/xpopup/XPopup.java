// Stand-in for XPopup's com.lxj.xpopup.XPopup: only the members this app calls.
// asConfirm gives a plain AlertDialog whose OK button calls onConfirm().
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Returns an AlertDialog, where XPopup returns its own ConfirmPopupView; callers call
         * show() on either.
         */
        public AlertDialog asConfirm(CharSequence title, CharSequence content, final OnConfirmListener confirmListener) {
            return new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(content)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmListener.onConfirm();
                        }
                    })
                    .create();
        }
    }
}
