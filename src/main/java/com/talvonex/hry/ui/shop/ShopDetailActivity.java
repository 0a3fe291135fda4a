/*
 * The status bar is made transparent and the title bar is padded by the status bar's height. Both
 * values come from the intent, nothing is fetched in initData, and only the back view reacts to
 * clicks.
 */
package com.talvonex.hry.ui.shop;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.ScreenUtil;
import com.talvonex.hry.utils.StatusBarUtils;

/**
 * 店铺详情：shows the name and image it is handed.
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void createActivity(Bundle savedInstanceState){
        setContentView(R.layout.activity_shop_detail);
    }

    @Override
    public void initView() {
        StatusBarUtils.setStateBarTransparent(this);
        // From KITKAT on, the title bar gets top padding of ScreenUtil.getStateHeight(this); below
        // that version, no padding is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            RelativeLayout titleLL = findViewById(R.id.title_ll);
            titleLL.setPadding(0, ScreenUtil.getStateHeight(this),0,0);
        }
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.tv_title).text("店铺详情");
        // A missing extra gives null, and TextView.setText shows null as empty text.
        mQuery.text(R.id.tv_shop_name, getIntent().getStringExtra("name"));
        ImageUtils.setImage(this, getIntent().getStringExtra("img"), findViewById(R.id.iv_shop));
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initData(){

    }
}
