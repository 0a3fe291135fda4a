/*
 * Lists two new, empty beans vertically using the item_range_label row layout. The adapter's
 * convert binds nothing, so each row shows the layout exactly as inflated, and initData does no
 * work.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ApplyRangeLabelFragment extends BaseFragment {

    private View mView;
    private RecyclerView mRvLabel;
    private List<ApplyRangeBean> mLabelList=new ArrayList<>();
    private RangeLabelAdapter mRangeLabelAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView =inflater.inflate(R.layout.fragment_apply_range_label,null);
        return mView;
    }

    @Override
    public void initView() {
        // The list is filled before the adapter is built over it, so both rows appear on the first
        // layout.
        mLabelList.add(new ApplyRangeBean());
        mLabelList.add(new ApplyRangeBean());
        mRvLabel=mView.findViewById(R.id.rv_range_label);
        mRvLabel.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRangeLabelAdapter=new RangeLabelAdapter(R.layout.item_range_label,mLabelList);
        mRvLabel.setAdapter(mRangeLabelAdapter);
    }

    @Override
    public void initData() {

    }

    private class RangeLabelAdapter extends BaseQuickAdapter<ApplyRangeBean, BaseViewHolder>{

        public RangeLabelAdapter(int layoutResId, @Nullable List<ApplyRangeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApplyRangeBean item) {

        }
    }
}
