/*
 * Shows the to-examine layout with a back control that closes the activity; it requests no data,
 * and its initData hook is empty.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.os.Bundle;
import android.view.View;

import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;

public class ToExamineActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public void createActivity(Bundle bundle) {
        setContentView(R.layout.activity_to_examine);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.back){
            finish();
        }
    }
}
