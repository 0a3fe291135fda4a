/*
 * Builds a block wallet screen from a single server response. getPageData posts an empty parameter
 * map to the wallet home URL with the flag home_data. onAccessComplete, the network listener,
 * parses the response's data object and fills the header's title, counts, tips, text colours and
 * remote images. Two RecyclerViews, a two-column operation grid and a vertical status list, get
 * adapters that start with empty lists. Tapping back closes the screen and tapping the detail
 * image opens MyBlockDetailActivity.
 */
package com.talvonex.hry.ui.blockcoin.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.enty.BlockBeanV2;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.StatusBarUtils;
import com.talvonex.hry.utils.StringHighLightTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the click listener for the header views and as the callback that receives the
 * result of the request made in getPageData.
 */
public class MyBlockWalletActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    /**
     * Created in initData with an empty list, so it is null until initData has run.
     */
    private OperationAdapter mOperationAdapter;
    private BlockStatusAdapter mBlockStatusAdapter;

    /**
     * Only sets the content view; initData and initView both look up views in this layout, so it
     * must be set before either of them runs.
     */
    @Override
    public void createActivity(Bundle savedInstanceState) {
       setContentView(R.layout.activity_my_block_wallet);
    }

    @Override
    public void initData() {
        StatusBarUtils.setWhiteStatusBarAndBlackText(mActivity);
        // The operation list is laid out as a grid with two columns, and its adapter starts with
        // no items.
        RecyclerView operation = findViewById(R.id.rv_operation_block);
        operation.setLayoutManager(new GridLayoutManager(mContext,2));
        mOperationAdapter = new OperationAdapter(R.layout.item_block_v2_operation, new ArrayList<BlockBeanV2>());
        operation.setAdapter(mOperationAdapter);

        // The status list is a single vertical column whose adapter also starts empty.
        RecyclerView block_status =  findViewById(R.id.rv_block_status);
        block_status.setLayoutManager(new LinearLayoutManager(mContext));
        mBlockStatusAdapter = new BlockStatusAdapter(R.layout.item_block_v2_status, new ArrayList<BlockBeanV2>());
        block_status.setAdapter(mBlockStatusAdapter);
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.iv_enter_task).clicked(this);
        mQuery.id(R.id.iv_grow_up_button).clicked(this);
        mQuery.id(R.id.iv_block_detail).clicked(this);
        // The wallet data is requested once, while the view is being set up; nothing in this class
        // requests it again.
        getPageData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            // This image gets its picture from dwqkb_shouyi_btn when the response arrives.
            case R.id.iv_block_detail:
                startActivity(new Intent(mContext,MyBlockDetailActivity.class));
                break;
        }
    }

    /**
     * Replaces the inherited mMap with a new empty map so that no parameters left from an earlier
     * call are posted; the home_data flag comes back with the result and picks the branch in
     * onAccessComplete.
     */
    private void getPageData(){
        mMap = new HashMap<>();
        mQuery.request().setParams2(mMap).showDialog(false).setFlag("home_data").byPost(Urls.BLOCK_WALLET_HOME,this);
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // Nothing is parsed unless NetResult.isSuccess accepts the success flag, the body and the
        // error together.
        if(NetResult.isSuccess(mActivity,isSuccess,result,error)){
            JSONObject jo = JSONObject.parseObject(result);

            switch (flag){
                case "home_data":
                    // Every value used below is read from this nested data object, not from the
                    // top level of the response.
                    JSONObject data = jo.getJSONObject("data");

                    mQuery.id(R.id.tv_title).text(data.getString("qkb_name"));
                    ImageUtils.setImage(mActivity,data.getString("dwqkb_top_bj"),findViewById(R.id.iv_top_bg));
                    ImageUtils.setImage(mActivity,data.getString("dwqkb_shouyi_btn"),findViewById(R.id.iv_block_detail));
                    ImageUtils.setImage(mActivity,data.getString("dwqkb_exchange_btn"),findViewById(R.id.iv_enter_task));
                    mQuery.text(R.id.tv_top_str1,data.getString("dwqkb_wode_str"));
                    mQuery.text(R.id.tv_block_count,data.getString("qkb_counts"));
                    mQuery.text(R.id.tv_top_tips,data.getString("dwqkb_explain_str"));
                    // The colour arrives without a leading hash, so a value of 1E1F24 becomes
                    // #1E1F24; the same colour is applied to all three header texts.
                    mQuery.id(R.id.tv_top_str1).textColor("#"+data.getString("dwqkb_top_color"));
                    mQuery.id(R.id.tv_block_count).textColor("#"+data.getString("dwqkb_top_color"));
                    mQuery.id(R.id.tv_top_tips).textColor("#"+data.getString("dwqkb_top_color"));

                    ImageUtils.setViewBg(mActivity,"",findViewById(R.id.view_grow_up_bg));
                    // This runs after the earlier setImage on iv_enter_task, so it loads the same
                    // exchange button image.
                    ImageUtils.setImage(mActivity,data.getString("dwqkb_exchange_btn"),findViewById(R.id.iv_enter_task));
                    // The grow-up and service labels and their values all receive the same
                    // dwqkb_wode_str text that tv_top_str1 shows.
                    mQuery.text(R.id.tv_grow_up,data.getString("dwqkb_wode_str"));
                    mQuery.text(R.id.tv_service,data.getString("dwqkb_wode_str"));
                    mQuery.text(R.id.tv_grow_up_value,data.getString("dwqkb_wode_str"));
                    mQuery.text(R.id.tv_service_value,data.getString("dwqkb_wode_str"));
                    ImageUtils.setImage(mActivity,"",findViewById(R.id.iv_grow_up_button));
                    break;
            }
        }
    }

    /**
     * Binds one grid cell per BlockBeanV2; convert never reads the item, so every cell gets the
     * same background, icon and texts.
     */
    private class OperationAdapter extends BaseQuickAdapter<BlockBeanV2, BaseViewHolder> {

        OperationAdapter(int layoutResId, @Nullable List<BlockBeanV2> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BlockBeanV2 item) {
            View topLayout = helper.getView(R.id.rl_top);
            ImageUtils.setViewBg(mActivity,"",topLayout);
            ImageView icon = helper.getView(R.id.iv_operation_icon);
            ImageUtils.setImage(mActivity,"",icon);
            helper.setText(R.id.tv_operation_name,"");
            helper.setText(R.id.tv_operation_tips,"");
        }
    }

    /**
     * Binds one status row per BlockBeanV2; as in OperationAdapter, convert does not read the item
     * it is given.
     */
    private class BlockStatusAdapter extends BaseQuickAdapter<BlockBeanV2, BaseViewHolder> {

        BlockStatusAdapter(int layoutResId, @Nullable List<BlockBeanV2> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BlockBeanV2 item) {
            TextView firstLine = helper.getView(R.id.tv_status_str1);
            // Every row shows the same fixed text, and the helper is given the substring 96
            // together with a 1.5 size factor and the colour #1E1F24.
            firstLine.setText(StringHighLightTextUtils.highlightAndMagnifyWithBold("余额96元","96",1.5f,"#1E1F24"));
            helper.setText(R.id.tv_status_str2,"");
            ImageView icon = helper.getView(R.id.iv_status_button);
            ImageUtils.setImage(mActivity,"",icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                }
            });
        }
    }

}
