/*
 * Shows the refund and after-sale screen: createActivity inflates its layout, and initView sets up
 * the status bar and title and makes back close the screen.
 */
package com.talvonex.hry.ui.community;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.utils.ScreenUtil;
import com.talvonex.hry.utils.StatusBarUtils;

/**
 * 退款/售后
 */
public class RefundAndAfterSaleActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void createActivity(Bundle savedInstanceState){
        setContentView(R.layout.activity_refund_sfter_sale);
    }

    @Override
    public void initView() {
        StatusBarUtils.setStateBarTransparent(this);
        // The status bar is made transparent just above, so on KitKat and later the title bar is
        // padded down by ScreenUtil's status bar height to keep it from drawing underneath the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            RelativeLayout titleLL = findViewById(R.id.title_ll);
            titleLL.setPadding(0, ScreenUtil.getStateHeight(this),0,0);
        }
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.tv_title).text("退款/售后");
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
