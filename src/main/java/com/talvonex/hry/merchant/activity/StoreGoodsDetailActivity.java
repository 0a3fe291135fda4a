/*
 * Shows the store goods detail screen: onCreate lets the base class run first, then inflates
 * activity_store_goods_detail as the content view, and no other setup happens here.
 */
package com.talvonex.hry.merchant.activity;

import android.os.Bundle;

import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;

public class StoreGoodsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_goods_detail);
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
