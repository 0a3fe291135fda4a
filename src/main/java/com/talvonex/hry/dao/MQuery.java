/*
 * Keeps the last looked-up view in mView, so a chain such as id(R.id.back).clicked(l) acts on that
 * view until the next id() replaces it. The text calls also skip views that are not TextViews, and
 * request() hands out a fresh NetAccess bound to the same context.
 */
package com.talvonex.hry.dao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.talvonex.hry.network.NetAccess;

/**
 * Small view-and-request helper: id() picks a view of the screen (or of the fragment's view), the
 * other calls act on it and do nothing where that view is absent.
 */
public class MQuery {

    private Context mContext;
    private Activity mActivity;
    private View mRoot;
    private View mView;

    public MQuery(Activity activity) {
        mContext = activity;
        mActivity = activity;
    }

    public MQuery(Context context, View root) {
        mContext = context;
        mRoot = root;
    }

    public MQuery id(int id) {
        // The root wins when set: the fragment constructor sets only mRoot, and the activity one
        // sets only mActivity. An id that is not found leaves mView null.
        mView = mRoot != null ? mRoot.findViewById(id) : mActivity.findViewById(id);
        return this;
    }

    public MQuery clicked(View.OnClickListener listener) {
        if (mView != null) mView.setOnClickListener(listener);
        return this;
    }

    public MQuery text(String text) {
        if (mView instanceof TextView) ((TextView) mView).setText(text);
        return this;
    }

    /**
     * Also moves mView to that view for every later call in the chain.
     */
    public MQuery text(int id, String text) {
        return id(id).text(text);
    }

    public MQuery visibility(int visibility) {
        if (mView != null) mView.setVisibility(visibility);
        return this;
    }

    /**
     * Takes "FF2929" and "#181818" alike.
     */
    public MQuery textColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it does not know; "FF2929"
        // gets a "#" prefix first, while "#181818" is passed through as it is.
        if (mView instanceof TextView) {
            ((TextView) mView).setTextColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        }
        return this;
    }

    public View getView() {
        return mView;
    }

    public String getText() {
        // Returns an empty string, never null, when no view was found or the view is not a
        // TextView.
        return mView instanceof TextView ? ((TextView) mView).getText().toString() : "";
    }

    public NetAccess request() {
        // Each call makes a new NetAccess, so flag, params and dialog settings never carry over
        // between requests.
        return new NetAccess(mContext);
    }
}
