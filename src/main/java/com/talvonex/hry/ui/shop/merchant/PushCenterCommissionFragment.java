/*
 * Shows a list of commission-bearing items from the server and asks for it again whenever the user
 * picks one of four sort conditions. The "list" argument supplies four condition entries: their
 * str fills the four headers, and their type or type1 is the sort key sent as the "type"
 * parameter. The first request uses entry 0's type. Condition one is a single key, while
 * conditions two to four toggle between two keys and show a down or up arrow. Each successful
 * "store" response replaces the whole list shown by the adapter.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFragment;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.ImageUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushCenterCommissionFragment extends BaseFragment implements View.OnClickListener,NetAccess.NetAccessListener{
    /**
     * Row adapter, created in initView and fed with mListStore; each response swaps in a new list
     * through setNewData.
     */
    private StoreAdapter mStoreAdapter;
    private RecyclerView mRvStore;
    private List<PushCenterBean> mListStore = new ArrayList<>();
    private TextView mTvSelectOne,mTvSelectTwo,mTvSelectThree,mTvSelectFour;
    private Drawable mImgDark, mImgRightDown, mImgRightUp;
    /**
     * The four condition entries from the arguments; indices 0 to 3 are read without a size check,
     * so the list must hold at least four.
     */
    private List<PushCenterBean>mListSelect;
    /**
     * mSort is the sort key last requested; it decides whether a tap toggles, and whether
     * condition one ignores a repeated tap.
     */
    private String mType,mSort;
    private View mView;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Kept in mView because initData and initView look their widgets up through it.
        mView = inflater.inflate(R.layout.fragment_push_center_commission,null);
        return mView;
    }

    @Override
    public void initData() {
        mType = getArguments().getString("type");

        mListSelect = (List<PushCenterBean>) getArguments().getSerializable("list");
        // The first load sorts by entry 0's type, the same key condition one selects.
        mSort = mListSelect.get(0).getType();
        mTvSelectOne = mView.findViewById(R.id.tv_push_condition_one);
        mTvSelectTwo = mView.findViewById(R.id.tv_push_condition_two);
        mTvSelectThree = mView.findViewById(R.id.tv_push_condition_three);
        mTvSelectFour = mView.findViewById(R.id.tv_push_condition_four);
        mTvSelectOne.setText(mListSelect.get(0).getStr());
        mTvSelectTwo.setText(mListSelect.get(1).getStr());
        mTvSelectThree.setText(mListSelect.get(2).getStr());
        mTvSelectFour.setText(mListSelect.get(3).getStr());
        getStoreList(mSort);
    }

    @Override
    public void initView() {
        mQuery.id(R.id.ll_push_award).visibility(View.GONE);
        mQuery.id(R.id.ll_push_condition).visibility(View.VISIBLE);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow is given
        // bounds of its minimum size here.
        mImgDark = getResources().getDrawable(R.drawable.integral_sort_null);
        mImgRightDown = getResources().getDrawable(R.drawable.integral_sort_down);
        mImgRightUp = getResources().getDrawable(R.drawable.integral_sort_up);
        mImgDark.setBounds(0,0,mImgDark.getMinimumWidth(),mImgDark.getMinimumHeight());
        mImgRightDown.setBounds(0,0,mImgRightDown.getMinimumWidth(),mImgRightDown.getMinimumHeight());
        mImgRightUp.setBounds(0,0,mImgRightUp.getMinimumWidth(),mImgRightUp.getMinimumHeight());
        mQuery.id(R.id.ll_push_condition_one).clicked(this);
        mQuery.id(R.id.ll_push_condition_two).clicked(this);
        mQuery.id(R.id.ll_push_condition_three).clicked(this);
        mQuery.id(R.id.ll_push_condition_four).clicked(this);
        mRvStore = mView.findViewById(R.id.rv_push_store);
        mRvStore.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mStoreAdapter = new StoreAdapter(R.layout.item_push_store,mListStore);
        mRvStore.setAdapter(mStoreAdapter);
    }


    //获取相关商品列表
    public void getStoreList(String type){
        Map<String, String> map = new HashMap<>();
        map.put("type",type);
        Logger.wtf("类型:" + type);
        mQuery.request().setFlag("store").setParams2(map).showDialog(true).byPost(Urls.SHOP_PUSH_CENTER_STORE_LIST,this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_push_condition_one :
                // A tap on condition one while it is already the active sort sends no request and
                // changes nothing.
                if (mSort.equals(mListSelect.get(0).getType())) return;
                // Every condition is reset to grey with neutral arrows before condition one is
                // painted red.
                setTextIcon();
                mSort = mListSelect.get(0).getType();
                mTvSelectOne.setTextColor(Color.parseColor("#FF2929"));
                getStoreList(mSort);
                break;
            case R.id.ll_push_condition_two:
                setSortGetList(mTvSelectTwo,1);
                break;
            case R.id.ll_push_condition_three:
                setSortGetList(mTvSelectThree,2);
                break;
            case R.id.ll_push_condition_four:
                setSortGetList(mTvSelectFour,3);
                break;
        }
    }

    //设置排序字符颜色和图标
    private void setTextIcon(){
        // Condition one never shows an arrow, so only conditions two to four get the neutral icon.
        mTvSelectTwo.setCompoundDrawables(null, null, mImgDark, null);
        mTvSelectThree.setCompoundDrawables(null, null, mImgDark, null);
        mTvSelectFour.setCompoundDrawables(null, null, mImgDark, null);
        mTvSelectOne.setTextColor(Color.parseColor("#C8C8C8"));
        mTvSelectTwo.setTextColor(Color.parseColor("#C8C8C8"));
        mTvSelectThree.setTextColor(Color.parseColor("#C8C8C8"));
        mTvSelectFour.setTextColor(Color.parseColor("#C8C8C8"));
    }

    /**
     * Toggles a two-way sort: if the current sort equals the type1 of entry position (descending,
     * down arrow), it switches to type (up arrow); otherwise it selects type1. A tap coming from another
     * condition therefore always starts at type1.
     */
    private void setSortGetList(TextView textView,int position){

        setTextIcon();
        textView.setTextColor(Color.parseColor("#FF2929"));
        // Example, with entry 1 holding type1 D and type U: while mSort is entry 0's type, tapping
        // two selects D with a down arrow; tapping again selects U with an up arrow; a third tap
        // finds U ≠ D and returns to D.
        if (mSort.equals(mListSelect.get(position).getType1())){
            textView.setCompoundDrawables(null, null, mImgRightUp, null);
            mSort = mListSelect.get(position).getType();
            getStoreList(mSort);
        }else {
            mSort = mListSelect.get(position).getType1();
            getStoreList(mSort);
            textView.setCompoundDrawables(null, null, mImgRightDown, null);
        }
    }
    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // A failed request leaves the current rows on screen.
        if (NetResult.isSuccess(getActivity(), isSuccess, result, error)) {
            if (flag.equals("store")) {
                // The "data" array is parsed into beans and replaces the list field, so nothing is
                // appended.
                mListStore = JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(), PushCenterBean.class);
                mStoreAdapter.setNewData(mListStore);
            }
        }
    }

    /**
     * Binds one PushCenterBean per row to item_push_store.
     */
    private class StoreAdapter extends BaseQuickAdapter<PushCenterBean,BaseViewHolder>{
        public StoreAdapter(int layoutResId, @Nullable List<PushCenterBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PushCenterBean item) {
            ImageUtils.setImage(getActivity(),item.getImg(),helper.getView(R.id.iv_push_store));
            helper.setText(R.id.tv_store_name,item.getName())
                    .setText(R.id.tv_store_order,item.getOrder_str())
                    .setText(R.id.tv_store_commission,item.getCommission_str())
                    .setText(R.id.tv_store_money,"+" + item.getTd_commission())
                    .setText(R.id.tv_store_tip,item.getTd_commission_str());
            // The colour fields are hex digits without '#'; Color.parseColor throws
            // IllegalArgumentException if the result is not a valid colour string.
            helper.setTextColor(R.id.tv_store_commission,Color.parseColor("#" + item.getCommission_str_color()));
            helper.setTextColor(R.id.tv_store_money,Color.parseColor("#" + item.getTd_commission_color()));
        }
    }
}
