// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnConfirmListener: only the members this app calls.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
