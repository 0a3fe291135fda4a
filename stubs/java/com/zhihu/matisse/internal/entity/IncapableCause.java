// Stand-in for Matisse's com.zhihu.matisse.internal.entity.IncapableCause: only the members this app calls.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public static final int DIALOG = 0x01;

    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
