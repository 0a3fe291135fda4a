/*
 * Shows a merchant's promotions of one kind (full reduction, discount, red packet or coupon) as
 * tabbed pages, with a button to create a new one. The kind comes from the "type" intent extra and
 * picks the header title, the tab indicator colour, the button style and which creation screen the
 * button opens. initData styles the screen and POSTs a request; onAccessComplete parses the reply
 * into a bean list. That list drives ReductionAdapter, which makes one OverallReductionFragment
 * per bean and links the ViewPager to the TabLayout.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFramActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.TabLayoutIndicatorWidthUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Listens for its own clicks and for network replies, so getViewMessage passes this activity as
 * the callback.
 */
public class OverallReductionActivity extends BaseFramActivity implements View.OnClickListener, NetAccess.NetAccessListener{

    private ViewPager mVpReduction;
    private TabLayout mTlReduction;
    private Button mBtnBottom;
    /**
     * Promotion kind from the intent; never null after initData, so equals calls on it cannot
     * throw.
     */
    private String mType;
    /**
     * Request code for every creation screen started from onClick.
     */
    private int mRequestCode = 10010;
    /**
     * Set only after a successful reply; until then no adapter is attached.
     */
    private List<OverallReductionBean> mReductionList;
    public static boolean refresh = false;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_overall_reduction);
    }

    @Override
    public void initData() {
        // A missing extra becomes "" and matches no switch case, so the header keeps its layout
        // defaults and the create button does nothing.
        if (getIntent().getStringExtra("type") != null){
            mType = getIntent().getStringExtra("type");
        } else {
            mType = "";
        }

        Logger.wtf(mType);
        mTlReduction = findViewById(R.id.stl_overall_reduction);
        mBtnBottom = findViewById(R.id.btn_establish);
        mBtnBottom.setOnClickListener(this);
        // Needs mTlReduction and mBtnBottom, so it must follow the two findViewById calls above.
        setTextAndTabLayout();
        getViewMessage();
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back)
                .clicked(this);
        mVpReduction = findViewById(R.id.vp_reduction);
    }

    private void getViewMessage(){
        HashMap<String,String> maps = new HashMap<>();
        // Sends an empty parameter map; the "msg" flag tags the reply so onAccessComplete can tell
        // it apart.
        mQuery.request().setFlag("msg").setParams2(maps)
                .byPost(Urls.SHOP_ACTIVITY_TOP,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_establish:
                // Each kind opens its own creation screen, e.g. "yhq" forwards "yhq" unchanged,
                // while "red_packet" sends "hongbao" to the same screen.
                if (mType.equals("red_packet")){
                    Intent redIntent = new Intent(OverallReductionActivity.this,ReleaseRedEnvelopesActivity.class);
                    redIntent.putExtra("type","hongbao");
                    startActivityForResult(redIntent,mRequestCode);
                }else if (mType.equals("yhq")){
                    Intent redIntent = new Intent(OverallReductionActivity.this,ReleaseRedEnvelopesActivity.class);
                    redIntent.putExtra("type",mType);
                    startActivityForResult(redIntent,mRequestCode);
                } else if (mType.equals("discount")) {
                    Intent intent = new Intent(OverallReductionActivity.this, DiscountActivity.class);
                    intent.putExtra("type","establish");
                    startActivityForResult(intent,mRequestCode);
                }else if (mType.equals("full_reduction")) {
                    Intent intent = new Intent(OverallReductionActivity.this, EstablishOverallReductionActivity.class);
                    intent.putExtra("type","establish");
                    startActivityForResult(intent,mRequestCode);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 设置头部标题以及底部按钮与选项卡颜色和文字
     */
    private void setTextAndTabLayout(){
        // Titles, colours and button texts are hardcoded per kind; a new kind needs a case here
        // and a branch in onClick.
        switch (mType){//头部Title标题设置
            case "full_reduction":
                mQuery.id(R.id.tv_title).text("满减活动");
                mTlReduction.setSelectedTabIndicatorColor(Color.parseColor("#06C0A2"));
                mBtnBottom.setBackgroundResource(R.drawable.bg_green_5);
                mBtnBottom.setText("创建满减");
                break;
            case "discount":
                mQuery.id(R.id.tv_title).text("折扣活动");
                mTlReduction.setSelectedTabIndicatorColor(Color.parseColor("#FF4B45"));
                mBtnBottom.setBackgroundResource(R.drawable.bg_red_5);
                mBtnBottom.setText("创建折扣活动");
                break;
            case "red_packet":
                mQuery.id(R.id.tv_title).text("红包信息");
                mTlReduction.setSelectedTabIndicatorColor(Color.parseColor("#FF4444"));
                mBtnBottom.setBackgroundResource(R.drawable.bg_red2_5);
                mBtnBottom.setText("发布红包");
                break;
            case "yhq":
                mQuery.id(R.id.tv_title).text("优惠券信息");
                mTlReduction.setSelectedTabIndicatorColor(Color.parseColor("#FF7200"));
                mBtnBottom.setBackgroundResource(R.drawable.bg_orange_5);
                mBtnBottom.setText("发布优惠券");
                break;
        }

        mTlReduction.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Assumes TabLayout's first child is a LinearLayout strip whose tab views are
                // LinearLayouts with the label TextView at index 1; any other layout makes these
                // casts fail.
                TextView textView = (TextView) ((LinearLayout) ((LinearLayout) mTlReduction.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//选中加粗
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) ((LinearLayout) ((LinearLayout) mTlReduction.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//未选中正常
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // Only successful replies flagged "msg" are handled; anything else leaves the pager empty.
        if (NetResult.isSuccess(OverallReductionActivity.this,isSuccess,result,error)&&flag.equals("msg")){
            // Reads the "data" array of the JSON reply and maps each element to an
            // OverallReductionBean, so tab count and order follow the server's array.
            mReductionList = JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(),OverallReductionBean.class);
            //viewpager设置适配器
            mVpReduction.setAdapter(new ReductionAdapter(getSupportFragmentManager(),mReductionList));
            //viewpager跟tab同时滑动
            mTlReduction.setupWithViewPager(mVpReduction);
            //修改tablayout指示器宽度
            TabLayoutIndicatorWidthUtil.setTabLayoutIndicatorWidth(this,mTlReduction);

            Logger.wtf(result);
        }
    }

    /**
     * Inner class so getItem can read the activity's mType.
     */
    private class ReductionAdapter extends FragmentPagerAdapter{
        private List<OverallReductionBean> mList;

        public ReductionAdapter(FragmentManager fm,List<OverallReductionBean> mList) {
            super(fm);
            this.mList = mList;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each position the pager asks for. For bean 2 the fragment
            // gets head_type = mType and type = that bean's getType().
            OverallReductionFragment orFragment = new OverallReductionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("head_type",mType);
            bundle.putString("type",mList.get(position).getType());
            orFragment.setArguments(bundle);
            return orFragment;
        }

        @Override
        public int getCount() {
            // An empty "data" array gives zero pages and no tabs.
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList.get(position).getStr();
        }
    }
}
