/*
 * Screen with only a back button and a title; initData loads nothing.
 */
package com.talvonex.hry.ui;

import android.os.Bundle;
import android.view.View;

import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void createActivity(Bundle savedInstanceState){
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.text(R.id.tv_title, "提现");
    }

    @Override
    public void onClick(View view){
        // Only the back view has this listener, so any click closes the screen.
        finish();
    }

    @Override
    public void initData(){

    }
}
