/*
 * Lists a merchant's red envelopes or coupons page by page, chosen by the "type" extra, with
 * "hongbao" as the fallback. getViewMessage either reloads page 1 under flag "msg", replacing the
 * list, or asks for the next page under flag "add" and appends it. Paging stops once a page comes
 * back empty. Each row can open the modify screen, or post a shelf toggle and update its label in
 * place. The release button opens the release screen with the same type, and onRestart reloads
 * page 1.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.SpannableStringUtils;
import com.talvonex.hry.utils.T;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvelopesMessageActivity extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener,BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Starts empty and is given to the adapter; a "msg" response assigns a new list here and hands
     * it to setNewData.
     */
    private List<RedEnvelopesMessageBean> mRedEnvelopesMsgList = new ArrayList<>();
    private RedEnvelopesAdapter mRedEnvelopesAdapter;
    private RecyclerView mRvRedEnvelopesMsg;
    private String mType,mTypeText;
    /**
     * The 1-based page last requested; it is raised before an "add" request and lowered again if
     * that request fails.
     */
    private int mPage = 1;
    @Override
    public void createActivity(Bundle bundle) {
        setContentView(R.layout.activity_red_envelopes_msg);
    }

    @Override
    public void initData() {
        // Without a "type" extra the screen acts as the red-envelope list.
        mType = (getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "hongbao");
        getViewMessage(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads page 1 when the user comes back, for example from the release or modify screens,
        // so their changes show. The adapter is told the list was emptied.
        mRedEnvelopesMsgList.clear();
        mRedEnvelopesAdapter.notifyDataSetChanged();
        getViewMessage(false);
    }

    @Override
    public void initView() {
        // Any type other than "hongbao" gets coupon titles and an orange release button.
        if (mType.equals("hongbao")){
            mQuery.text(R.id.tv_title,"红包信息");
            mQuery.text(R.id.tv_release,"发布红包");
        }else {
            mQuery.text(R.id.tv_title,"优惠券信息");
            TextView tvRelease = findViewById(R.id.tv_release);
            tvRelease.setBackgroundResource(R.drawable.orange_radiu_5);
            mQuery.text(R.id.tv_release,"发布优惠券");
        }

        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.tv_release).clicked(this);
        mRvRedEnvelopesMsg = findViewById(R.id.rl_red_envelopes);
        mRvRedEnvelopesMsg.setLayoutManager(new LinearLayoutManager(RedEnvelopesMessageActivity.this,LinearLayoutManager.VERTICAL,false));
        mRedEnvelopesAdapter = new RedEnvelopesAdapter(R.layout.item_red_envelopes_msg,mRedEnvelopesMsgList);
        // The adapter calls onLoadMoreRequested when the list is scrolled near its end.
        mRedEnvelopesAdapter.setOnLoadMoreListener(this,mRvRedEnvelopesMsg);
        mRvRedEnvelopesMsg.setAdapter(mRedEnvelopesAdapter);

    }

    //获取红包信息
    private void getViewMessage(boolean isAdd){
        // Example: with page 3 loaded, a load-more asks for page 4, while a reload resets to page
        // 1 whatever was loaded.
        if (isAdd){
            mPage += 1;
        }else {
            mPage = 1;
        }
        Map<String,String> map = new HashMap<>();
        map.put("p",String.valueOf(mPage));
        map.put("type",mType);
        if (isAdd){
            // Only a reload shows a progress dialog; a next page loads without one.
            mQuery.request().setFlag("add").setParams2(map).byPost(Urls.SHOP_RED_ENVELOPES_LIST,this);
        }else {
            mQuery.request().setFlag("msg").setParams2(map).showDialog(true).byPost(Urls.SHOP_RED_ENVELOPES_LIST,this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_release:
                Intent intent = new Intent(this, ReleaseRedEnvelopesActivity.class);
                // The release screen gets the same type, so it creates the same kind of item.
                intent.putExtra("type",mType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        if (NetResult.isSuccess(this, isSuccess, result, error)) {
            if (flag.equals("msg")){
                // A reload replaces the list rather than appending; a failed reload keeps the old
                // rows.
                mRedEnvelopesMsgList = JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(), RedEnvelopesMessageBean.class);
                mRedEnvelopesAdapter.setNewData(mRedEnvelopesMsgList);
                Logger.wtf(result);
            }
            if (flag.equals("add")){
                List<RedEnvelopesMessageBean> list = JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(),RedEnvelopesMessageBean.class);

                // An empty page calls loadMoreEnd, so no more pages are requested; a non-empty one
                // is appended, and loadMoreComplete lets the next load-more fire.
                if (list.size() > 0){
                    mRedEnvelopesAdapter.addData(list);
                    mRedEnvelopesAdapter.loadMoreComplete();
                }else {
                    mRedEnvelopesAdapter.loadMoreEnd();
                }
            }
        } else if (flag.equals("add")) {
            // A failed page is asked for again on the next scroll to the end.
            mPage -= 1;
            mRedEnvelopesAdapter.loadMoreFail();
        }
    }

    /**
     * Fired by the adapter on reaching the end of the list; asks for the next page.
     */
    @Override
    public void onLoadMoreRequested() {
        getViewMessage(true);
    }

    /**
     * Binds each RedEnvelopesMessageBean to item_red_envelopes_msg and wires its expand, modify
     * and shelf controls.
     */
    private class RedEnvelopesAdapter extends BaseQuickAdapter<RedEnvelopesMessageBean,BaseViewHolder>{
        public RedEnvelopesAdapter(int layoutResId, @Nullable List<RedEnvelopesMessageBean> data) {
            super(layoutResId, data);

        }

        @Override
        protected void convert(BaseViewHolder helper, RedEnvelopesMessageBean item) {
            // These views are kept in locals because the click listeners below capture them.
            AppCompatTextView tvPrice = helper.getView(R.id.tv_red_envelopes_price);
            TextView tvModify = helper.getView(R.id.tv_modify);
            TextView tvLowerShelf = helper.getView(R.id.tv_lower_shelf);
            TextView tvName = helper.getView(R.id.tv_red_envelopes_name);
            LinearLayout llBottom = helper.getView(R.id.ll_bottom);
            ImageUtils.setImage(RedEnvelopesMessageActivity.this,item.getRest_tips_icon(),helper.getView(R.id.iv_icon));
            // The shelf label starts from the server's status_str; later toggles overwrite it with
            // fixed text.
            tvLowerShelf.setText(item.getStatus_str());
            helper.setText(R.id.tv_red_envelopes_name,item.getName())
                    .setText(R.id.tv_grant,item.getStr1())
                    .setText(R.id.tv_use,item.getStr3())
                    .setText(R.id.tv_be_received,item.getStr2())
                    .setText(R.id.tv_not_use,item.getStr4())
                    .setText(R.id.tv_release_time,item.getStr6())
                    .setText(R.id.tv_full_condition,item.getStr7())
                    .setText(R.id.tv_use_condition,item.getStr8())
                    .setText(R.id.tv_use_time,item.getStr10())
                    .setText(R.id.tv_end_time,item.getStr11())
                    .setText(R.id.tv_effective_time,item.getStr12())
                    .setText(R.id.tv_rest_tip,item.getRest_tips())
                    .setText(R.id.tv_use_condition2,item.getStr9());
            // The price is prefixed with "¥" before formatting.
            tvPrice.setText(SpannableStringUtils.setQcText3("¥" + item.getPrice()));

            // The expiry icon is loaded for every row, so a recycled row drops an earlier one. A
            // non-empty icon marks the item expired: the edit and shelf buttons are hidden and
            // the text is greyed.
            ImageUtils.setImage(item.getGuoqi_icon(),helper.getView(R.id.iv_overdue));
            if (!TextUtils.isEmpty(item.getGuoqi_icon())){

                tvModify.setVisibility(View.GONE);
                tvLowerShelf.setVisibility(View.GONE);
                tvPrice.setTextColor(Color.parseColor("#8C8C8C"));
                tvName.setTextColor(Color.parseColor("#8C8C8C"));
            }else {
                // Views are recycled, so visibility and colours are restored for items that are
                // not expired.
                tvModify.setVisibility(View.VISIBLE);
                tvLowerShelf.setVisibility(View.VISIBLE);
                tvName.setTextColor(Color.parseColor("#181818"));
                // Red-envelope prices are red, while coupon rows get orange buttons and an orange
                // price.
                if (mType.equals("hongbao")){
                    tvPrice.setTextColor(Color.parseColor("#FF4444"));
                }else {
                    tvModify.setBackgroundResource(R.drawable.orange_rudia_12);
                    tvLowerShelf.setBackgroundResource(R.drawable.orange_side_radiu_12);
                    tvPrice.setTextColor(Color.parseColor("#FF7200"));
                    tvLowerShelf.setTextColor(Color.parseColor("#FF7200"));
                }
            }
            // The listener is set again on every bind, so it acts on this row's bottom panel; each
            // tap shows or hides the panel and swaps the arrow image.
            helper.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llBottom.getVisibility() == View.VISIBLE){
                        llBottom.setVisibility(View.GONE);
                        ImageUtils.setImage(RedEnvelopesMessageActivity.this,R.drawable.red_envelopes_more,helper.getView(R.id.iv_more));
                    }else {
                        llBottom.setVisibility(View.VISIBLE);
                        ImageUtils.setImage(RedEnvelopesMessageActivity.this,R.drawable.red_envelopes2,helper.getView(R.id.iv_more));
                    }
                }
            });
            // Opens the modify screen with this item's id and the list type.
            tvModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RedEnvelopesMessageActivity.this,ModifyRedEnvelopesActivity.class);
                    intent.putExtra("id",item.getId());
                    intent.putExtra("type",mType);
                    startActivity(intent);
                }
            });
            // Posts the item id under flag "low" with a progress dialog. On success the row is
            // updated locally without a reload.
            tvLowerShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> map = new HashMap<>();
                    map.put("id",item.getId());
                    mQuery.request().setFlag("low").setParams2(map).showDialog(true).byPost(Urls.SHOP_RED_ENVELOPES_LOWER_SHELF, new NetAccess.NetAccessListener() {
                        @Override
                        public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
                            if (NetResult.isSuccess(RedEnvelopesMessageActivity.this, isSuccess, result, error)) {
                                T.showMessage(RedEnvelopesMessageActivity.this,"操作成功");
                                // Example: status "0" becomes "1" with the label "下架", and any
                                // other status becomes "0" with "上架".
                                if (item.getStatus().equals("0")){
                                    tvLowerShelf.setText("下架");
                                    item.setStatus("1");

                                }else {
                                    tvLowerShelf.setText("上架");
                                    item.setStatus("0");
                                }
                            }
                        }
                    });
                }
            });
        }
    }


}
