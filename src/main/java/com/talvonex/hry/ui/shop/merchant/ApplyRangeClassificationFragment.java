/*
 * Shows a two-pane layout filled with six new, empty beans on each side. Tapping a left row moves
 * its highlight. Tapping a right row's icon toggles that bean's select flag, swaps the icon at
 * once and hands the whole right list to the listener registered through getNum. The two lists
 * hold separate beans, so the left highlight and the right ticks don't affect each other, and the
 * left highlight doesn't change what the right pane shows.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ApplyRangeClassificationFragment extends BaseFragment {

    private View mView;
    private RecyclerView mRvLeft,mRvRight;
    private List<ApplyRangeBean> mLeftList=new ArrayList<>(), mRightList=new ArrayList<>();
    private LeftAdapter mLeftAdapter;
    private RightAdapter mRightAdapter;
    private OnItemClicked itemClicked;
    /**
     * Index of the highlighted left row. It starts at 0, matching the row that initView marks as
     * selected.
     */
    private int mLastSelect = 0;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_apply_range_classification,null);
        return mView;
    }

    @Override
    public void initView() {

        // Both lists are filled before the adapters are built over them, and the first left bean
        // is highlighted to match mLastSelect.
        for(int i=0;i<6;i++){
            mRightList.add(new ApplyRangeBean());
            mLeftList.add(new ApplyRangeBean());
        }
        mLeftList.get(0).setSelect(true);

        mRvLeft=mView.findViewById(R.id.rv_class_left);
        mRvLeft.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mLeftAdapter = new LeftAdapter(R.layout.item_range_left, mLeftList);
        mLeftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears the old bean, sets the new one and rebinds only those two rows; tapping
                // the current row does nothing.
                if(position != mLastSelect){
                    mLeftAdapter.getData().get(mLastSelect).setSelect(false);
                    mLeftAdapter.getData().get(position).setSelect(true);
                    mLeftAdapter.notifyItemChanged(mLastSelect);
                    mLeftAdapter.notifyItemChanged(position);
                    mLastSelect = position;
                }
            }
        });
        mRvLeft.setAdapter(mLeftAdapter);
        mRvRight=mView.findViewById(R.id.rv_class_right);
        mRvRight.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRightAdapter=new RightAdapter(R.layout.item_range_right,mRightList);
        mRvRight.setAdapter(mRightAdapter);

    }

    private class LeftAdapter extends BaseQuickAdapter<ApplyRangeBean, BaseViewHolder>{

        public LeftAdapter(int layoutResId, @Nullable List<ApplyRangeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApplyRangeBean item) {
            TextView mTv = helper.getView(R.id.tv_left_item);

            // Rows bind only the highlight colors; no text is set on them.
            if(item.isSelect()){
                mTv.setTextColor(Color.parseColor("#FF6666"));
                mTv.setBackgroundColor(Color.WHITE);
            }else {
                mTv.setTextColor(Color.parseColor("#333333"));
                mTv.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }

        }
    }

    private class RightAdapter extends BaseQuickAdapter<ApplyRangeBean, BaseViewHolder>{

        public RightAdapter(int layoutResId, @Nullable List<ApplyRangeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ApplyRangeBean item) {
            if(item.isSelect()){
                Glide.with(getActivity()).load(R.drawable.range_select_icon).into((ImageView) helper.getView(R.id.iv_select_icon));

            }else {
                Glide.with(getActivity()).load(R.drawable.range_unselect_icon).into((ImageView) helper.getView(R.id.iv_select_icon));
            }

            helper.getView(R.id.iv_select_icon).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon is swapped before the flag flips, so this check reads the old
                    // state: a ticked item turns unticked and an unticked one turns ticked.
                    if(item.isSelect()){
                        Glide.with(getActivity()).load(R.drawable.range_unselect_icon).into((ImageView) helper.getView(R.id.iv_select_icon));
                    }else {
                        Glide.with(getActivity()).load(R.drawable.range_select_icon).into((ImageView) helper.getView(R.id.iv_select_icon));
                    }
                    item.setSelect(!item.isSelect());
                    // getNum must register a listener before any icon is tapped, since itemClicked
                    // is called without a null check. The listener gets the live list, so it can
                    // count the beans whose select flag is true.
                    itemClicked.getSelectNum(mRightList);
                }
            });

        }
    }

    @Override
    public void initData() {

    }

    public interface OnItemClicked {
        void getSelectNum(List<ApplyRangeBean> arrayList);
    }

    /**
     * Stores the callback for right-row taps; a later call replaces the earlier one.
     */
    public void getNum(OnItemClicked listener) {
        this.itemClicked = listener;
    }

}
