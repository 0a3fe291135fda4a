/*
 * Shows the user's card ticket categories as tabs, one page per category. initData posts an empty
 * request. The response's data.cates array is parsed into MyCartTicketBean items, and these build
 * a pager adapter whose pages are MyCartTicketFragment instances keyed by each item's type. The
 * TabLayout is then bound to the pager, so each tab title comes from that item's str text.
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
import com.android.volley.VolleyError;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFramActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * 我的卡券
 */
public class MyCardTicketActivity extends BaseFramActivity implements NetAccess.NetAccessListener, View.OnClickListener {

    private TabLayout mTbCart;
    private ViewPager mVpCart;
    /**
     * Null until the categories load. The adapter is created only after that, so the pager has no
     * adapter before the response arrives.
     */
    private List<MyCartTicketBean> myCartTicketList;//页面选项数据源
    private CardTicketHeadAdapter mVpAdapter;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_card_ticket);
    }

    @Override
    public void initData() {
        getViewMessage();
    }

    private void getViewMessage(){
        HashMap<String, String> map = new HashMap<>();
        mQuery.request().setFlag("msg").setParams2(map)
                .byPost(Urls.SHOP_CARD_TICKET_HEAD,this);
    }

    @Override
    public void initView() {
        mTbCart = findViewById(R.id.tl_card);
        mVpCart = findViewById(R.id.vp_card);
        mQuery.text(R.id.tv_title,"我的卡券");
        mQuery.id(R.id.back).clicked(this);
    }

    @Override
    public void onAccessComplete(boolean bResult, String res, VolleyError error, String flag) {
        if (NetResult.isSuccess(this,bResult,res,error)){
            if (flag.equals("msg")){
                Logger.wtf(res);
                myCartTicketList = JSON.parseArray(JSON.parseObject(res)
                        .getJSONObject("data").getJSONArray("cates").toJSONString(),MyCartTicketBean.class);
                // A new adapter is built for each response, on the activity's fragment manager.
                mVpAdapter = new CardTicketHeadAdapter(getSupportFragmentManager(), myCartTicketList);
                mVpCart.setAdapter(mVpAdapter);
                // Called after setAdapter so the tabs are created from the adapter's page titles.
                mTbCart.setupWithViewPager(mVpCart);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back){
            finish();
        }
    }

    /**
     * tabLayout 切换页面适配器
     */
    private class CardTicketHeadAdapter extends FragmentPagerAdapter {

        private List<MyCartTicketBean> mList;

        public CardTicketHeadAdapter(FragmentManager fm, List<MyCartTicketBean> list) {
            super(fm);
            mList = list;
        }

        /**
         * Each page gets only its category's type as an argument. The fragment loads its own list
         * from that.
         */
        @Override
        public Fragment getItem(int position) {
            MyCartTicketFragment myCartTicketFragment = new MyCartTicketFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",mList.get(position).getType());
            myCartTicketFragment.setArguments(bundle);
            return myCartTicketFragment;
        }

        @Override
        public int getCount() {
            // The page count equals the number of categories, so an empty cates array shows no
            // pages.
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList.get(position).getStr();
        }
    }
}
