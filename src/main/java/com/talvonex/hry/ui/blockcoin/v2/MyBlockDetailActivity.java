/*
 * Shows a back button and a title; no data is loaded.
 */
package com.talvonex.hry.ui.blockcoin.v2;

import android.os.Bundle;
import android.view.View;

import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;

/**
 * 收益明细
 */
public class MyBlockDetailActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void createActivity(Bundle savedInstanceState){
        setContentView(R.layout.activity_my_block_detail);
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.text(R.id.tv_title, "收益明细");
    }

    @Override
    public void onClick(View view){
        // This listener is set on back alone, so every click here ends the screen.
        finish();
    }

    @Override
    public void initData(){

    }
}
