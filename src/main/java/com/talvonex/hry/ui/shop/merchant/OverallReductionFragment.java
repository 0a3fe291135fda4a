/*
 * Lists a shop's promotions of one kind (full reduction, discount, coupon or red packet) page by
 * page from the server, and lets each row be taken up or down or opened for editing. initData
 * reads the arguments and loads page 1 through getViewMessage, which picks the endpoint and
 * parameters from the head type. Replies come back to onAccessComplete, keyed by flag: "msg"
 * builds a new adapter for page 1 and "add" appends the next page. The head type also decides
 * which of the two adapters is used; both colour their buttons through setBtnColor, which sets the
 * text the confirm dialogs need. The static OverallReductionActivity.refresh flag is cleared after
 * page 1 loads and checked in onResume to reload.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.SuperButton;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFragment;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.SpannableStringUtils;
import com.talvonex.hry.utils.T;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverallReductionFragment extends BaseFragment implements NetAccess.NetAccessListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Value of the "type" argument, sent as "type" for the reduction and discount lists and as
     * "s_type" for the coupon and red packet lists.
     */
    private String mStype;
    /**
     * Value of the "head_type" argument, with "red_packet" replaced by "hongbao". "yhq" or
     * "hongbao" selects the red envelope endpoint and adapter; any other value selects the overall
     * ones.
     */
    private String mHeadType;
    private RecyclerView mRvReduction;
    /**
     * Only one of the two adapters is ever built, chosen by mHeadType; the other stays null. Each
     * page-1 load replaces the adapter in use.
     */
    private OverallAdapter mOverallAdapter;
    private RedEnvelopesAdapter mRedEnvelopesAdapter;
    private List<OverallReductionBean> mOverallList;
    private List<RedEnvelopesMessageBean> mRedEnvelopesList;
    private View mView;
    /**
     * Confirm-dialog suffix, set only inside setBtnColor. Binding any row calls setBtnColor, so it
     * is filled by the time a button on a row can be tapped; it stays null if the head type
     * matches no case there.
     */
    private String mUpDownText;
    /**
     * One-based page number sent as "p". A refresh resets it to 1 and each load-more adds one (a
     * failed one takes it back), so after two load-mores the next request asks for page 3.
     */
    private int mPage = 1;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mView because initView looks up the RecyclerView from it.
        mView = inflater.inflate(R.layout.fragment_overall_reduction,null);
        return mView;
    }

    @Override
    public void initData() {
        // The arguments must carry "head_type": a null value makes the equals call below throw.
        mStype = getArguments().getString("type");
        mHeadType = getArguments().getString("head_type");
        // After this, "hongbao" is the one value the fragment checks for red packets. It is also
        // sent as "type" in the list request and passed to ModifyRedEnvelopesActivity.
        if (mHeadType.equals("red_packet")){
            mHeadType = "hongbao";
        }
        Logger.wtf("mStype："+mStype);
        Logger.wtf("mHeadType："+mHeadType);
        getViewMessage(false);
    }

    @Override
    public void initView() {
        mRvReduction = mView.findViewById(R.id.rv_overall_reduction);
        mRvReduction.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set outside this fragment and cleared at the end of each page-1 load, so returning to
        // the screen reloads from page 1 only once per time it is set.
        if (OverallReductionActivity.refresh){
            getViewMessage(false);
        }
    }

    /**
     * isLoad true asks for the next page with flag "add" and no dialog; false resets to page 1
     * with flag "msg" and a progress dialog. Example: head type "discount", first load, posts p=1
     * and type=mStype to SHOP_DISCOUNT_LIST.
     */
    private void getViewMessage(boolean isLoad){
        if (isLoad){
            mPage++;
        }else {
            mPage = 1;
        }
        Map<String,String> map = new HashMap<>();
        map.put("p",String.valueOf(mPage));
        // Three routes: "yhq"/"hongbao" go to the red envelope list with s_type and type;
        // "full_reduction" goes to the reduction list; every other head type goes to the discount
        // list.
        if (!mHeadType.equals("yhq")&&!mHeadType.equals("hongbao")){
            if (mHeadType.equals("full_reduction")){
                map.put("type",mStype);
                if (isLoad){
                    mQuery.request().setFlag("add").setParams2(map).byPost(Urls.SHOP_REDUCTION_LIST,this);
                }else {
                    mQuery.request().setFlag("msg").setParams2(map).showDialog(true).byPost(Urls.SHOP_REDUCTION_LIST,this);
                }
            }else {
                map.put("type",mStype);
                if (isLoad){
                    mQuery.request().setFlag("add").setParams2(map).byPost(Urls.SHOP_DISCOUNT_LIST, this);
                }else {
                    mQuery.request().setFlag("msg").setParams2(map).showDialog(true).byPost(Urls.SHOP_DISCOUNT_LIST, this);
                }
            }
        }else {
            map.put("s_type",mStype);
            map.put("type",mHeadType);
            if (isLoad){
                mQuery.request().setFlag("add").setParams2(map).byPost(Urls.SHOP_RED_ENVELOPES_LIST, this);
            }else {
                mQuery.request().setFlag("msg").setParams2(map).showDialog(true).byPost(Urls.SHOP_RED_ENVELOPES_LIST, this);
            }
        }
    }

    /**
     * Receives the list replies from getViewMessage. The row buttons use their own listeners, so
     * their replies never arrive here.
     */
    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // A failed load-more steps the page back and tells the adapter in use, so the next scroll
        // to the end asks for the same page again.
        if (!NetResult.isSuccess(getActivity(),isSuccess,result,error)){
            if (flag.equals("add")){
                mPage--;
                if (!mHeadType.equals("yhq")&&!mHeadType.equals("hongbao")){
                    // Picks the adapter with the same head-type test as the request, so the
                    // adapter told to fail is the one that asked for the page.
                    mOverallAdapter.loadMoreFail();
                }else {
                    mRedEnvelopesAdapter.loadMoreFail();
                }
            }
            return;
        }
        // Page 1: parses the list, builds a fresh adapter, attaches load-more and the empty
        // layout, then clears the refresh flag. If page 1 is empty, the empty layout is shown.
        if (flag.equals("msg")){
            JSONObject jsonObject = JSON.parseObject(result);
            // The reply must hold a top-level "data" array. It is written back to a string and
            // parsed into the bean class for the current type.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (!mHeadType.equals("yhq")&&!mHeadType.equals("hongbao")){
                mOverallList = JSONArray.parseArray(jsonArray.toJSONString(),OverallReductionBean.class);
                mOverallAdapter = new OverallAdapter(R.layout.item_overall_reduction,mOverallList);
                mOverallAdapter.setOnLoadMoreListener(this,mRvReduction);
                mOverallAdapter.setEmptyView(R.layout.item_overall_reduction_empty,mRvReduction);
                mRvReduction.setAdapter(mOverallAdapter);
            }else {
                mRedEnvelopesList = JSONArray.parseArray(jsonArray.toJSONString(),RedEnvelopesMessageBean.class);
                mRedEnvelopesAdapter = new RedEnvelopesAdapter(R.layout.item_red_envelopes_msg,mRedEnvelopesList);
                mRedEnvelopesAdapter.setOnLoadMoreListener(this,mRvReduction);
                mRedEnvelopesAdapter.setEmptyView(R.layout.item_overall_reduction_empty,mRvReduction);
                mRvReduction.setAdapter(mRedEnvelopesAdapter);
            }
            Logger.wtf(result);
            OverallReductionActivity.refresh = false;
        }
        // Load-more: a non-empty page is appended and load-more is marked complete. An empty page
        // calls loadMoreEnd, so scrolling to the end asks for no further pages.
        if (flag.equals("add")){
            JSONObject jsonObject = JSON.parseObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (!mHeadType.equals("yhq")&&!mHeadType.equals("hongbao")){
                List<OverallReductionBean> list = JSONArray.parseArray(jsonArray.toJSONString(),OverallReductionBean.class);
                // Example: page 3 returning zero items ends paging; mPage stays at 3.
                if (list.size()>0){
                    mOverallAdapter.addData(list);
                    mOverallAdapter.loadMoreComplete();
                }else {
                    mOverallAdapter.loadMoreEnd();
                }
            }else {
                List<RedEnvelopesMessageBean> list = JSONArray.parseArray(jsonArray.toJSONString(),RedEnvelopesMessageBean.class);
                if (list.size()>0){
                    mRedEnvelopesAdapter.addData(list);
                    mRedEnvelopesAdapter.loadMoreComplete();
                }else {
                    mRedEnvelopesAdapter.loadMoreEnd();
                }
            }
            Logger.wtf(result);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getViewMessage(true);
    }

    /**
     * Binds full-reduction and discount rows: status button, edit button, title colour and the
     * usage lines.
     */
    private class OverallAdapter extends BaseQuickAdapter<OverallReductionBean, BaseViewHolder> {
        public OverallAdapter(int layoutResId, @Nullable List<OverallReductionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final OverallReductionBean item) {
            ImageUtils.setImage(item.getIcon(), helper.getView(R.id.iv_reduction_icon));
            TextView tvTitle = helper.getView(R.id.tv_reduction_title);
            SuperButton sbModify = helper.getView(R.id.sb_reduction_modify);
            SuperButton sbDown = helper.getView(R.id.sb_reduction_down);
            // setBtnColor returns the head type's colour and also sets mUpDownText, which the
            // confirm dialog below reads.
            sbDown.setShapeStrokeWidth(1)
                    .setShapeStrokeColor(setBtnColor())
                    .setShapeSolidColor(0xffffffff)
                    .setShapeCornersRadius(12f)
                    .setUseShape();
            sbDown.setTextColor(setBtnColor());
            // The same status string labels the button and is joined into the confirm text, e.g.
            // "确定" + status_str + "该折扣活动".
            sbDown.setText(item.getStatus_str());
            sbModify.setShapeSolidColor(setBtnColor())
                    .setShapeCornersRadius(12f)
                    .setUseShape();
            // Expired rows ("1") lose their buttons. The else branch is needed because views are
            // recycled and may arrive hidden from an expired row.
            if (item.getIs_expired().equals("1")){
                helper.getView(R.id.ll_reduction_btn).setVisibility(View.GONE);
            }else {
                helper.getView(R.id.ll_reduction_btn).setVisibility(View.VISIBLE);
            }
            // Items not ongoing ("0") get a grey title; others get the normal title colour.
            if (item.getIs_ongoing().equals("0")){
                tvTitle.setTextColor(Color.parseColor("#8C8C8C"));
            }else {
                tvTitle.setTextColor(Color.parseColor("#181818"));
            }
            helper.setText(R.id.tv_reduction_title, item.getTitle())
                    .setText(R.id.tv_reduction_time, item.getTime())
                    .setText(R.id.tv_reduction_use1,item.getStr1())
                    .setText(R.id.tv_reduction_use2,item.getStr2());
            // A non-empty str replaces str1 in the first usage line.
            if (!TextUtils.isEmpty(item.getStr())){
                helper.setText(R.id.tv_reduction_use1,item.getStr());
            }
            sbDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new XPopup.Builder(getContext()).asConfirm("", "确定" + item.getStatus_str() + mUpDownText, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Map<String,String> map = new HashMap<>();
                            map.put("id",item.getId());
                            // Starts from the reduction URL. "discount" switches it to the
                            // discount URL; any other head type keeps the reduction URL.
                            String url = Urls.SHOP_REDUCTION_UPORDOWN;
                            if (mHeadType.equals("discount")){
                                url = Urls.SHOP_DISCOUNT_UPORDOWN;
                            }
                            if (mHeadType.equals("full_reduction")){
                                url = Urls.SHOP_REDUCTION_UPORDOWN;
                            }
                            // Its own listener handles the reply. On success it reloads from page
                            // 1 so the row shows its new status; on failure it returns without
                            // changing the list.
                            mQuery.request().setFlag("change").showDialog(true).setParams2(map).byPost(url, new NetAccess.NetAccessListener() {
                                @Override
                                public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
                                    if (!NetResult.isSuccess(getActivity(),isSuccess,result,error)){
                                        return;
                                    }
                                    if (flag.equals("change")){
                                        getViewMessage(false);
                                    }
                                }
                            });
                        }
                    }).show();

                }
            });
            sbModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "full_reduction" and "discount" open an editor, each in modify mode
                    // with the row id; other head types do nothing on tap.
                    if (mHeadType.equals("full_reduction")){
                        Intent intent = new Intent(getActivity(),EstablishOverallReductionActivity.class);
                        intent.putExtra("id",item.getId());
                        intent.putExtra("type","modify");
                        startActivity(intent);
                    }
                    if (mHeadType.equals("discount")){
                        Intent intent = new Intent(getActivity(),DiscountActivity.class);
                        intent.putExtra("id",item.getId());
                        intent.putExtra("type","modify");
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Binds coupon and red packet rows: counters, time lines, an expandable detail section and the
     * edit and shelf buttons.
     */
    private class RedEnvelopesAdapter extends BaseQuickAdapter<RedEnvelopesMessageBean,BaseViewHolder>{

        public RedEnvelopesAdapter(int layoutResId, @Nullable List<RedEnvelopesMessageBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final RedEnvelopesMessageBean item) {
            ImageUtils.setImage(item.getIcon(), helper.getView(R.id.iv_overdue));
            AppCompatTextView tvPrice = helper.getView(R.id.tv_red_envelopes_price);
            SuperButton sbModify = helper.getView(R.id.tv_modify);
            SuperButton sbLowerShelf = helper.getView(R.id.tv_lower_shelf);
            TextView tvName = helper.getView(R.id.tv_red_envelopes_name);
            LinearLayout llBottom = helper.getView(R.id.ll_bottom);

            sbLowerShelf.setShapeStrokeWidth(1)
                    .setShapeStrokeColor(setBtnColor())
                    .setShapeSolidColor(0xffffffff)
                    .setShapeCornersRadius(12f)
                    .setUseShape();
            sbLowerShelf.setTextColor(setBtnColor());
            sbModify.setShapeSolidColor(setBtnColor())
                    .setShapeCornersRadius(12f)
                    .setUseShape();
            // The rest-tips icon is loaded with the activity as context, unlike the row icon
            // above.
            ImageUtils.setImage(getActivity(),item.getRest_tips_icon(),helper.getView(R.id.iv_icon));
            sbLowerShelf.setText(item.getStatus_str());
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
                    .setText(R.id.tv_use_condition2,item.getStr9())
                    .setText(R.id.tv_type,item.getStr5());
            // These rows are hidden when their text is empty and shown otherwise.
            if (TextUtils.isEmpty(item.getStr3())){
                helper.getView(R.id.tv_use).setVisibility(View.GONE);
            }else {
                helper.getView(R.id.tv_use).setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(item.getStr4())){
                helper.getView(R.id.tv_not_use).setVisibility(View.GONE);
            }else {
                helper.getView(R.id.tv_not_use).setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(item.getStr5())){
                helper.getView(R.id.tv_type).setVisibility(View.GONE);
            }else {
                helper.getView(R.id.tv_type).setVisibility(View.VISIBLE);
            }
            // The price is shown with a "¥" prefix, e.g. price "5" becomes "¥5", styled by
            // setQcText3.
            tvPrice.setText(SpannableStringUtils.setQcText3("¥"+item.getPrice()));
            // Same expired rule as the other adapter; the else branch resets rows reused from
            // expired ones.
            if (item.getIs_expired().equals("1")){
                helper.getView(R.id.ll_red_envelopes_btn).setVisibility(View.GONE);
            }else {
                helper.getView(R.id.ll_red_envelopes_btn).setVisibility(View.VISIBLE);
            }
            // Items not ongoing grey out both the price and the name. Ongoing items colour the
            // price with the type's button colour and give the name its normal colour.
            if (item.getIs_ongoing().equals("0")){
                tvPrice.setTextColor(Color.parseColor("#8C8C8C"));
                tvName.setTextColor(Color.parseColor("#8C8C8C"));
            }else {
                tvPrice.setTextColor(setBtnColor());
                tvName.setTextColor(Color.parseColor("#181818"));
            }
            // The arrow toggles the bottom detail section and swaps its image to match the new
            // state. It reads the section's current visibility rather than any stored flag.
            helper.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llBottom.getVisibility() == View.VISIBLE){
                        llBottom.setVisibility(View.GONE);
                        ImageUtils.setImage(getActivity(),R.drawable.red_envelopes_more,helper.getView(R.id.iv_more));
                    }else {
                        llBottom.setVisibility(View.VISIBLE);
                        ImageUtils.setImage(getActivity(),R.drawable.red_envelopes2,helper.getView(R.id.iv_more));
                    }
                }
            });
            sbModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),ModifyRedEnvelopesActivity.class);
                    intent.putExtra("id",item.getId());
                    // Passes mHeadType so the editor receives "yhq" or "hongbao".
                    intent.putExtra("type",mHeadType);
                    startActivity(intent);
                }
            });
            sbLowerShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new XPopup.Builder(getContext()).asConfirm("", "确定" + item.getStatus_str() + mUpDownText, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Map<String,String> map = new HashMap<>();
                            map.put("id",item.getId());
                            // Coupons and red packets share one shelf endpoint. On success a toast
                            // is shown and the list reloads from page 1; on failure nothing
                            // changes.
                            mQuery.request().setFlag("low").setParams2(map).showDialog(true).byPost(Urls.SHOP_RED_ENVELOPES_LOWER_SHELF, new NetAccess.NetAccessListener() {
                                @Override
                                public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
                                    if (!NetResult.isSuccess(getActivity(),isSuccess,result,error)){
                                        return;
                                    }
                                    if (flag.equals("low")){
                                        Logger.wtf(result);
                                        T.showMessage(getActivity(),"操作成功");
                                        getViewMessage(false);
                                    }
                                }
                            });
                        }
                    }).show();
                }
            });
        }
    }

    // Returns the button colour for the current head type and sets the matching confirm text.
    private int setBtnColor(){
        // This default applies when the head type matches no case, and mUpDownText is then left as
        // it was. Example: "yhq" gives "#FF7200" and the suffix "该优惠券". A null head type makes the
        // switch throw.
        String hexColor = "#FF4B45";
        switch (mHeadType){
            case "full_reduction":
                hexColor = "#06C0A2";
                mUpDownText = "该满减活动";
                break;
            case "discount":
                hexColor = "#FF4B45";
                mUpDownText = "该折扣活动";
                break;
            case "yhq":
                hexColor = "#FF7200";
                mUpDownText = "该优惠券";
                break;
            case "hongbao":
                hexColor = "#FF4444";
                mUpDownText = "该红包";
                break;
        }
        return Color.parseColor(hexColor);
    }
}
