/*
 * Lists the tickets of one category, given by the "type" argument, and pages more in as the user
 * scrolls. The first load posts type and page 1 under flag "msg" with a dialog, then replaces the
 * adapter data. Reaching the list end asks for the next page under flag "add", which appends the
 * results, or ends load-more when a page comes back empty. Both paths share the mPage counter.
 * Each row's use button opens ShopDetailActivity for that ticket's store.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFragment;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.ui.shop.ShopDetailActivity;
import com.talvonex.hry.utils.SpannableStringUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *商家优惠券页面
 */

public class MyCartTicketFragment extends BaseFragment implements NetAccess.NetAccessListener, BaseQuickAdapter.RequestLoadMoreListener{

    private View mView;
    private RecyclerView mRvCartTicket;
    private CartTicketAdapter mCartAdapter;
    /**
     * Still null when initView hands it to the adapter. The first "msg" response replaces the
     * adapter's data through setNewData.
     */
    private List<MyCartTicketBean> myCartTicketList;
    /**
     * Page last requested. A fresh load resets it to 1, and each load-more request raises it
     * first.
     */
    private int mPage = 1;
    private String mType;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_cart_ticket,null);
        // A missing type falls back to "hongbao". MyCardTicketActivity's pager sets these
        // arguments on every page it creates.
        mType = getArguments().getString("type") !=null ? getArguments().getString("type") : "hongbao";
        return mView;
    }

    @Override
    public void initData() {
        getViewMessage(false);
    }

    @Override
    public void initView() {
        mRvCartTicket = mView.findViewById(R.id.rv_cart_ticket);
        mRvCartTicket.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mCartAdapter = new CartTicketAdapter(R.layout.item_card_ticket,myCartTicketList);
        // Registers the load-more callback on this RecyclerView, so reaching the end of the list
        // calls onLoadMoreRequested.
        mCartAdapter.setOnLoadMoreListener(this,mRvCartTicket);
        mRvCartTicket.setAdapter(mCartAdapter);
    }

    /**
     * Example: after the first load mPage is 1. Two load-mores then request p=2 and p=3, and a
     * fresh load sets it back to 1. Only the fresh load shows a progress dialog.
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
    public void onAccessComplete(boolean bResult, String res, VolleyError error, String flag) {
        if (NetResult.isSuccess(getActivity(),bResult,res,error)){
            // A fresh load replaces all rows, so any pages appended earlier are dropped.
            if (flag.equals("msg")){
                Logger.wtf(res);
                myCartTicketList = JSON.parseArray(JSON.parseObject(res)
                        .getJSONArray("data").toJSONString(),MyCartTicketBean.class);
                mCartAdapter.setNewData(myCartTicketList);
            }
            if (flag.equals("add")){
                List<MyCartTicketBean> moreTickets;
                moreTickets = JSON.parseArray(JSON.parseObject(res)
                        .getJSONArray("data").toJSONString(),MyCartTicketBean.class);
                // An empty page tells the adapter there is no more data. A non-empty one finishes
                // this round so the next scroll to the end can ask again.
                if (moreTickets.size() > 0){
                    mCartAdapter.addData(moreTickets);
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
    public void onLoadMoreRequested() {
        getViewMessage(true);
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
            // MyDiscountActivity uses the same item_card_ticket row layout and binding; only the
            // use button's action differs.
            helper.setText(R.id.tv_use_condition,item.getTips())
                    .setText(R.id.tv_shop_name,item.getName())
                    .setText(R.id.tv_use_time,item.getStr())
                    .setText(R.id.tv_use_condition2, item.getStr2())
                    .setText(R.id.tv_use_condition3,item.getStr3());
            // An empty optional text hides its row; a non-empty one shows it again on a reused row.
            helper.getView(R.id.tv_use_time).setVisibility(TextUtils.isEmpty(item.getStr()) ? View.GONE : View.VISIBLE);
            helper.getView(R.id.tv_use_condition2).setVisibility(TextUtils.isEmpty(item.getStr2()) ? View.GONE : View.VISIBLE);
            helper.getView(R.id.tv_use_condition3).setVisibility(TextUtils.isEmpty(item.getStr3()) ? View.GONE : View.VISIBLE);
            AppCompatTextView appCompatTextView = helper.getView(R.id.atv_price);
            // The price gets a yuan sign in front before it goes through
            // SpannableStringUtils.setQcText.
            appCompatTextView.setText(SpannableStringUtils.setQcText("¥" + item.getMoney()));
            // A new listener is set on each bind, so a reused row always opens the store of the
            // item it now shows. The extras carry that store's id, name and image.
            helper.getView(R.id.tv_card_ticket_use).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
                    intent.putExtra("id",item.getStore_id());
                    intent.putExtra("name",item.getStroe_name());
                    intent.putExtra("img",item.getImg());
                    startActivity(intent);
                }
            });
        }
    }
}
