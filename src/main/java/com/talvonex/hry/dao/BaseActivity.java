/*
 * Gives every screen the same start-up: onCreate fills the shared fields (the activity itself as
 * mActivity and mContext, and an MQuery bound to it) before any subclass hook runs, so the hooks
 * can use them. Permission results are passed on to CheckPermission.
 */
package com.talvonex.hry.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.talvonex.hry.permission.CheckPermission;

import java.util.Map;

/**
 * Base of every screen: onCreate runs createActivity, then initData, then initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built from this activity with no root view, so its id() searches the whole screen.
     */
    protected MQuery mQuery;
    protected Activity mActivity;
    protected Context mContext;
    protected Map<String, String> mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        mQuery = new MQuery(this);
        // createActivity goes first so that the layout it sets exists when initData and initView
        // look views up through mQuery; before then, id() finds nothing.
        createActivity(savedInstanceState);
        initData();
        initView();
    }

    public abstract void createActivity(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initView();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After super's own handling, the result goes to whichever CheckPermission last asked.
        CheckPermission.onResult(requestCode, permissions, grantResults);
    }
}
