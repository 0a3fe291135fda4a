/*
 * Builds a tabbed bill-details screen from one server request. The response's "data" object gives
 * the title, a "types" array with one tab per entry, and a "dates" array that every tab's fragment
 * receives. The ViewPager gets its adapter only once the response has arrived, and the TabLayout
 * is bound right after it.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFramActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ShopBillDetailsActivity extends BaseFramActivity implements NetAccess.NetAccessListener,View.OnClickListener{
    private TabLayout mTlBillDetails;
    private ViewPager mVpBillDetails;
    /**
     * One entry per tab; its type goes to the fragment and its str becomes the tab title.
     */
    private List<BillDetailsBean>mBillDetailsList;
    /**
     * The "dates" entries; the same list is passed to every tab's fragment.
     */
    private List<BillDetailsBean>mSelectList;
    @Override
    public void createActivity(Bundle bundle) {
        setContentView(R.layout.activity_shop_bill_details);
    }

    @Override
    public void initData() {
        // Looked up in initData because the response handler fills them.
        mTlBillDetails = findViewById(R.id.tl_bill_details);
        mVpBillDetails = findViewById(R.id.vp_bill_details);
        getViewMessage();
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
    }



    private void getViewMessage(){
        // The header request sends no parameters.
        HashMap<String, String> map = new HashMap<>();
        mQuery.request().setFlag("msg").setParams2(map).byPost(Urls.SHOP_PUSH_BILL_DETAILS_HEAD,this);
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        if (NetResult.isSuccess(this, isSuccess, result, error)) {
            if (flag.equals("msg")){
                Logger.wtf(result);
                JSONObject jsonObject = JSON.parseObject(result).getJSONObject("data");
                mSelectList = JSON.parseArray(jsonObject.getJSONArray("dates").toJSONString(),BillDetailsBean.class);
                JSONArray jsonArray = jsonObject.getJSONArray("types");
                mQuery.text(R.id.tv_title,jsonObject.getString("title"));
                mBillDetailsList = JSON.parseArray(jsonArray.toJSONString(),BillDetailsBean.class);
                // setupWithViewPager comes after setAdapter, so the tabs are built from this
                // adapter's getPageTitle.
                mVpBillDetails.setAdapter(new BillDetailsAdapter(getSupportFragmentManager(),mBillDetailsList));
                mTlBillDetails.setupWithViewPager(mVpBillDetails);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back){
            finish();
        }
    }

    private class BillDetailsAdapter extends FragmentPagerAdapter{
        private List<BillDetailsBean>mList;
        public BillDetailsAdapter(FragmentManager fm,List<BillDetailsBean>mList) {
            super(fm);
            this.mList = mList;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for the position
            // yet, and each new fragment gets that tab's type and the shared dates list.
            BillDetailsFragment billDetailsFragment = new BillDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",mList.get(position).getType());
            bundle.putSerializable("list", (Serializable) mSelectList);
            billDetailsFragment.setArguments(bundle);
            return billDetailsFragment;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the entry's str.
            return mList.get(position).getStr();
        }
    }
}
