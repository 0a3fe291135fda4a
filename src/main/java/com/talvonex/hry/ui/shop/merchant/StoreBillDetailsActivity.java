/*
 * An activity whose three hooks are all empty, so it sets no content view and loads nothing at
 * all.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.os.Bundle;

import com.talvonex.hry.dao.BaseActivity;

public class StoreBillDetailsActivity extends BaseActivity{
    @Override
    public void createActivity(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }



}
