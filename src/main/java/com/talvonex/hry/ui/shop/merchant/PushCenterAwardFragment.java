/*
 * Shows a paged list of entries filtered by one of four options, which come from the "list"
 * argument and start on the first one. Choosing another option resets to page 1 and replaces the
 * rows (flag "store"). Scrolling to the end fires the adapter's load-more hook, which requests the
 * next page and appends it (flag "add"). Both paths share one page counter, which steps back when
 * a next-page request fails.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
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

public class PushCenterAwardFragment extends BaseFragment implements NetAccess.NetAccessListener,View.OnClickListener,BaseQuickAdapter.RequestLoadMoreListener {

    private View mView;
    private RecyclerView mRvAward;
    private AwardAdapter mAwardAdapter;
    /**
     * mListStore is the adapter's current list and is replaced by every page-1 reply; mListSelect
     * holds the four filter options taken from the arguments.
     */
    private List<PushCenterBean> mListStore=new ArrayList<>(),mListSelect;
    /**
     * Type of the selected option, sent as "type" with every list request.
     */
    private String sort;
    /**
     * Page number last requested; reset to 1 on every fresh load.
     */
    private int page=1;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the commission layout; initView shows its award bar and hides its condition bar,
        // so the same views serve this tab.
        mView=inflater.inflate(R.layout.fragment_push_center_commission,null);
        return mView;
    }

    @Override
    public void initData() {
        // The argument list must hold at least four entries, because indexes 0 to 3 are read
        // without a check.
        mListSelect= (List<PushCenterBean>) getArguments().getSerializable("list");
        mQuery.text(R.id.tv_push_award_one,mListSelect.get(0).getStr());
        mQuery.text(R.id.tv_push_award_two,mListSelect.get(1).getStr());
        mQuery.text(R.id.tv_push_award_three,mListSelect.get(2).getStr());
        mQuery.text(R.id.tv_push_award_four,mListSelect.get(3).getStr());
        sort=mListSelect.get(0).getType();
        getAwardList(false);
    }

    @Override
    public void initView() {
        mQuery.id(R.id.ll_push_award).visibility(View.VISIBLE);
        mQuery.id(R.id.ll_push_condition).visibility(View.GONE);
        mQuery.id(R.id.tv_push_award_one).clicked(this);
        mQuery.id(R.id.tv_push_award_two).clicked(this);
        mQuery.id(R.id.tv_push_award_three).clicked(this);
        mQuery.id(R.id.tv_push_award_four).clicked(this);
        mRvAward= mView.findViewById(R.id.rv_push_store);
        mRvAward.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAwardAdapter=new AwardAdapter(R.layout.item_push_center_award,mListStore);
        // Registers this fragment as the load-more listener for the list, so reaching its end
        // calls onLoadMoreRequested.
        mAwardAdapter.setOnLoadMoreListener(this,mRvAward);
        mRvAward.setAdapter(mAwardAdapter);
    }

    /**
     * next=true moves to the following page and tags the reply "add" so it is appended; false
     * resets to page 1 and tags it "store" so it replaces the rows. Example: after pages 1 to 3,
     * page is 3; another load-more asks for 4, while switching option asks for 1 again.
     */
    public void getAwardList(boolean next){
        if (next){
            page++;
        }else {
            page=1;
        }
        Map<String ,String> params=new HashMap<>();
        params.put("type",sort);
        params.put("p",String.valueOf(page));
        Logger.wtf("类型:"+sort);
        if (next){
            mQuery.request().setFlag("add").setParams2(params).showDialog(true).byPost(Urls.SHOP_PUSH_CENTER_AWARD_LIST,this);
        }else {
            mQuery.request().setFlag("store").setParams2(params).showDialog(true).byPost(Urls.SHOP_PUSH_CENTER_AWARD_LIST,this);
        }
    }

    /**
     * When the tapped option's type is not the current sort, it greys all four labels, turns the
     * tapped one red, stores the new type and reloads from page 1; tapping the selected option
     * again does nothing.
     */
    private void setSortGetList(TextView textView,int position){
        if (sort!=mListSelect.get(position).getType()){
            mQuery.id(R.id.tv_push_award_one).textColor("C8C8C8");
            mQuery.id(R.id.tv_push_award_two).textColor("C8C8C8");
            mQuery.id(R.id.tv_push_award_three).textColor("C8C8C8");
            mQuery.id(R.id.tv_push_award_four).textColor("C8C8C8");
            textView.setTextColor(Color.parseColor("#FF2929"));
            sort=mListSelect.get(position).getType();
            getAwardList(false);
        }
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // On failure only a next-page request is handled; a failed page-1 request leaves the rows
        // and page as they are.
        if (NetResult.isSuccess(getActivity(),isSuccess,result,error)){
            if (flag.equals("store")){
                Logger.wtf(result);
                // A page-1 reply swaps in a new list, dropping rows added by earlier pages.
                mListStore= JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(),PushCenterBean.class);
                mAwardAdapter.setNewData(mListStore);
            }
            if (flag.equals("add")){
                List<PushCenterBean> list= JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(),PushCenterBean.class);
                // A non-empty page is appended and load-more is re-armed; an empty page ends
                // load-more, so the adapter stops asking.
                if (list.size()>0){
                    mAwardAdapter.addData(list);
                    mAwardAdapter.loadMoreComplete();
                }else {
                    mAwardAdapter.loadMoreEnd();
                }
            }
        }else if (flag.equals("add")){
            // The page failed: step back so the next load-more asks for the same page again.
            page--;
            mAwardAdapter.loadMoreFail();
        }
    }

    @Override
    public void onClick(View v) {
        // Each label maps to its position in mListSelect, 0 to 3 in order.
        switch (v.getId()){
            case R.id.tv_push_award_one:
                setSortGetList((TextView) mQuery.id(R.id.tv_push_award_one).getView(),0);
                break;
            case R.id.tv_push_award_two:
                setSortGetList((TextView) mQuery.id(R.id.tv_push_award_two).getView(),1);
                break;
            case R.id.tv_push_award_three:
                setSortGetList((TextView) mQuery.id(R.id.tv_push_award_three).getView(),2);
                break;
            case R.id.tv_push_award_four:
                setSortGetList((TextView) mQuery.id(R.id.tv_push_award_four).getView(),3);
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getAwardList(true);
    }

    private class AwardAdapter extends BaseQuickAdapter<PushCenterBean,BaseViewHolder> {
        public AwardAdapter(int layoutResId, @Nullable List<PushCenterBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PushCenterBean item) {
            // Binds each row's picture, state icon, name and commission text; the commission is
            // styled before it is set.
            ImageUtils.setImage(getActivity(),item.getImg(), helper.getView(R.id.iv_push_award));
            ImageUtils.setImage(getActivity(),item.getIcon(), helper.getView(R.id.iv_state_icon));
            helper.setText(R.id.tv_name,item.getName());
            TextView tvMoney= helper.getView(R.id.tv_money);
            SpannableString commission=new SpannableString(item.getCommission());
            // Shrinks the first five characters (or the whole text, if shorter) to 80% size.
            commission.setSpan(new RelativeSizeSpan(0.8f),0,Math.min(5,commission.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvMoney.setText(commission);
        }
    }
}
