/*
 * Lets the user pick a red envelope or coupon from their list and returns the choice to the
 * calling screen. The list loads and pages the same way as MyCartTicketFragment, using the "type"
 * intent extra. Flag "msg" is a fresh page-1 load and flag "add" appends. Tapping a row's use
 * button returns result code 1 with the ticket's money as "price" and its id. The back button and
 * back press also return code 1, but with no extras, so only the extras tell a pick from a cancel.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.SpannableStringUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *选择抵用券
 *
 * */

public class MyDiscountActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, NetAccess.NetAccessListener, View.OnClickListener {

    private RecyclerView mRvCartTicket;
    private CartTicketAdapter mCartAdapter;
    private List<MyCartTicketBean> myCartTicketList;
    /**
     * Shared page counter. It is set to 1 for a fresh load, raised before each load-more, and
     * stepped back when a load-more fails.
     */
    private int mPage = 1;
    private String mType;


    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_discount);
    }

    @Override
    public void initData() {
        // A missing type falls back to "hongbao", and any other type gets the coupon title. The
        // same type is sent with every list request.
        mType = getIntent().getStringExtra("type") !=null ? getIntent().getStringExtra("type") : "hongbao";
        if (mType.equals("hongbao")) mQuery.text(R.id.tv_title,"我的红包");
        else mQuery.text(R.id.tv_title,"我的优惠券");
        getViewMessage(false);
    }

    @Override
    public void initView() {
        mRvCartTicket = findViewById(R.id.rv_discount);
        mRvCartTicket.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mCartAdapter = new CartTicketAdapter(R.layout.item_card_ticket,myCartTicketList);
        mCartAdapter.setOnLoadMoreListener(this,mRvCartTicket);
        mRvCartTicket.setAdapter(mCartAdapter);

        mQuery.id(R.id.back).clicked(this);
    }

    /**
     * Example: a fresh load sends p=1 with a dialog. The next two scroll-ends send p=2 and p=3
     * without one.
     */
    private void getViewMessage(boolean bMore){
        if (bMore) mPage ++;
        else mPage = 1;
        Map<String, String> map = new HashMap<>();
        map.put("type",mType);
        map.put("p",String.valueOf(mPage));
        if (bMore) mQuery.request().setFlag("add").setParams2(map)
                .byPost(Urls.SHOP_CARD_TICKET,this);
        else mQuery.request().setFlag("msg").setParams2(map)
                .showDialog(true).byPost(Urls.SHOP_CARD_TICKET,this);
    }

    @Override
    public void onLoadMoreRequested() {
        getViewMessage(true);
    }

    @Override
    public void onAccessComplete(boolean bResult, String res, VolleyError error, String flag) {
        if (NetResult.isSuccess(this,bResult,res,error)){
            // Replaces all rows with page 1 and drops anything appended before.
            if (flag.equals("msg")){
                Logger.wtf(res);
                myCartTicketList = JSON.parseArray(JSON.parseObject(res)
                        .getJSONArray("data").toJSONString(),MyCartTicketBean.class);
                mCartAdapter.setNewData(myCartTicketList);
            }
            if (flag.equals("add")){
                List<MyCartTicketBean> myCartTicketLists;
                myCartTicketLists = JSON.parseArray(JSON.parseObject(res)
                        .getJSONArray("data").toJSONString(),MyCartTicketBean.class);
                // An empty appended page ends paging. Otherwise the rows are added and load-more
                // is armed again.
                if (myCartTicketLists.size() > 0){
                    mCartAdapter.addData(myCartTicketLists);
                    mCartAdapter.loadMoreComplete();
                }else {
                    mCartAdapter.loadMoreEnd();
                }
            }
        }else if (flag.equals("add")){
            // A failed page is stepped back so the next scroll to the end asks for it again.
            mPage --;
            mCartAdapter.loadMoreFail();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back){
            finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Returns code 1 with an empty intent. The pick in the adapter uses the same code but adds
     * extras.
     */
    private void finishActivity(){
        Intent intent = new Intent();
        setResult(1,intent);
        finish();
    }

    /**
     * 商家优惠券列表
     */
    private class CartTicketAdapter extends BaseQuickAdapter<MyCartTicketBean, BaseViewHolder> {
        public CartTicketAdapter(int layoutResId, @Nullable List<MyCartTicketBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyCartTicketBean item) {
            // Binds the row the same way as MyCartTicketFragment: an empty optional text hides its
            // row, and the price is shown with a yuan sign.
            helper.setText(R.id.tv_use_condition,item.getTips())
                    .setText(R.id.tv_shop_name,item.getName())
                    .setText(R.id.tv_use_time,item.getStr())
                    .setText(R.id.tv_use_condition2, item.getStr2())
                    .setText(R.id.tv_use_condition3,item.getStr3());
            helper.getView(R.id.tv_use_time).setVisibility(TextUtils.isEmpty(item.getStr()) ? View.GONE : View.VISIBLE);
            helper.getView(R.id.tv_use_condition2).setVisibility(TextUtils.isEmpty(item.getStr2()) ? View.GONE : View.VISIBLE);
            helper.getView(R.id.tv_use_condition3).setVisibility(TextUtils.isEmpty(item.getStr3()) ? View.GONE : View.VISIBLE);
            AppCompatTextView appCompatTextView = helper.getView(R.id.atv_price);
            appCompatTextView.setText(SpannableStringUtils.setQcText("¥" + item.getMoney()));
            helper.getView(R.id.tv_card_ticket_use).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pick is returned and the screen closes at once, so one ticket is chosen
                    // per visit.
                    Intent intent = new Intent();
                    // The money is stored under "price" with whatever type getMoney returns, so
                    // the caller must read it with the matching getter.
                    intent.putExtra("price",item.getMoney());
                    intent.putExtra("id",item.getId());
                    setResult(1,intent);
                    finish();
                }
            });
        }
    }
}
