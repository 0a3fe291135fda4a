/*
 * Lets the user choose goods from categories loaded by a POST request, and returns the choice to
 * the calling screen as comma-separated ids. All selection state lives in the goods beans of
 * mLeftList, and both adapters read those beans. After any change, setTipText recounts the ticks,
 * rebinds the highlighted left row and updates SelectAll; that rebind keeps the right adapter and
 * singleSelectAll in step with the beans. Saving runs getSelectId, which reports a fully ticked
 * category by its own id and a partly ticked one by its goods ids. Backing out returns the same
 * result code with no extras.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFramActivity;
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

public class ApplyRangeActivity extends BaseFramActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    private RecyclerView mRvLeft,mRvRight;
    /**
     * Holds the categories from the server, and each bean carries its goods list. The goods beans
     * hold the tick flags that every count, icon and saved id is derived from. onAccessComplete
     * replaces this reference with the parsed list, which the left adapter then shares.
     */
    private List<ApplyRangeBean> mLeftList = new ArrayList<>();
    private LeftAdapter mLeftAdapter;
    private RightAdapter mRightAdapter;
    /**
     * Starts at 0, matching the first row that onAccessComplete highlights. The click handler uses
     * it to clear the old highlight without scanning the list.
     */
    private int mLastSelect = 0;
    private TextView mTvSelectNum;
    private ImageView mIvAll;
    /**
     * singleSelectAll tracks whether every goods item of the highlighted category is ticked and
     * drives the per-category toggle. SelectAll tracks the same for all goods and is recomputed in
     * setTipText.
     */
    private boolean singleSelectAll = false,SelectAll=false;
    /**
     * Filled by getSelectId just before saving: the ids of fully ticked categories, and the ids of
     * ticked goods from categories that are only partly ticked.
     */
    private List<String>mClassificationId=new ArrayList<>(),mGoodsId=new ArrayList<>();

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_range);
    }

    @Override
    public void initData() {
        // Only sends the request; the lists stay empty until onAccessComplete fills them.
        getViewMessage();
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.text(R.id.tv_title, "适用范围");
        mQuery.id(R.id.ll_select_all).clicked(this);
        mQuery.id(R.id.btn_preservation).clicked(this);
        mTvSelectNum=findViewById(R.id.tv_select_num);
        mIvAll=findViewById(R.id.rb_release_add);
        mIvAll.setOnClickListener(this);
        mRvLeft=findViewById(R.id.rv_class_left);
        mRvLeft.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mLeftAdapter = new LeftAdapter(R.layout.item_range_left, mLeftList);
        mLeftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Moving the highlight flips two beans and rebinds just those two rows, and
                // rebinding the new row swaps the right list to its goods. Tapping the row that is
                // already highlighted does nothing.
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
        mRvRight=findViewById(R.id.rv_class_right);
        mRvRight.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    //获取分类数据
    private void getViewMessage(){
        HashMap <String,String>map=new HashMap<>();
        // Posts an empty parameter map, and the response comes back to onAccessComplete under the
        // flag "msg".
        mQuery.request().setFlag("msg").showDialog(true).setParams2(map).byPost(Urls.SHOP_APPLY_LIST,this);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity(){
        // Result code SELECT_BACK with no extras tells the caller nothing was saved; the save path
        // sends the same code with a "refresh" extra.
        setResult(EstablishOverallReductionActivity.SELECT_BACK,new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finishActivity();
        } else if (id == R.id.rb_release_add) {//全部
            // SelectAll holds the result of the last setTipText check. So this branch ticks
            // everything when any item was unticked, and the else branch clears everything;
            // setTipText then recomputes SelectAll and the icon from the beans.
            if(!SelectAll){
                for(int i=0;i<mLeftList.size();i++){
                    for(int j=0;j<mLeftList.get(i).getGoods().size();j++){
                        mLeftList.get(i).getGoods().get(j).setListSelect(true);
                    }
                }
                mIvAll.setImageResource(R.drawable.release_open);
                // The full left rebind refreshes every count badge, and through the highlighted
                // row it also refreshes the per-category icon and singleSelectAll.
                mLeftAdapter.notifyDataSetChanged();
                setTipText();
            }else {
                for(int i=0;i<mLeftList.size();i++){
                    for(int j=0;j<mLeftList.get(i).getGoods().size();j++){
                        mLeftList.get(i).getGoods().get(j).setListSelect(false);
                    }
                }
                mIvAll.setImageResource(R.drawable.release_close);
                mLeftAdapter.notifyDataSetChanged();
                setTipText();
            }
        } else if (id == R.id.btn_preservation) {//保存
            getSelectId();
            // With nothing ticked both lists are empty, so the screen stays open and shows a
            // prompt instead of returning.
            if(mClassificationId.size()==0&&mGoodsId.size()==0){
                T.showMessage(this,"请选择指定商品");
                return;
            }
            String allow_cates="";
            String allow_goods="";
            // When every goods item is ticked, both extras stay empty strings, so the caller gets
            // the refresh marker with no ids.
            if(!SelectAll){
                // Joins the ids with commas, e.g. "3" then "7" gives "3,7"; the empty-string check
                // keeps a comma from leading the result.
                for(int j=0;j<mClassificationId.size();j++){
                    if(allow_cates.equals("")){
                        allow_cates=mClassificationId.get(j);
                    }else {
                        allow_cates=allow_cates+","+mClassificationId.get(j);
                    }
                }
                for(int j=0;j<mGoodsId.size();j++){
                    if(allow_goods.equals("")){
                        allow_goods=mGoodsId.get(j);
                    }else {
                        allow_goods=allow_goods+","+mGoodsId.get(j);
                    }
                }
            }
            Intent intent=new Intent();
            intent.putExtra("allow_cates",allow_cates);
            intent.putExtra("allow_goods",allow_goods);
            intent.putExtra("refresh","refresh");
            setResult(EstablishOverallReductionActivity.SELECT_BACK,intent);
            finish();
        } else if (id == R.id.ll_select_all) {//本级全选
            // Acts only on categories whose select flag is set, which is the highlighted one. The
            // icon changes at once, and setTipText then refreshes the counts and the all icon.
            if (singleSelectAll){//取消
                Glide.with(this).load(R.drawable.range_unselect_icon).into((ImageView) mQuery.id(R.id.iv_single_select_all).getView());
                for (int i = 0; i <mLeftList.size() ; i++) {
                    if (mLeftList.get(i).isSelect()){
                        for (int j = 0; j <mLeftList.get(i).getGoods().size() ; j++) {
                            mLeftList.get(i).getGoods().get(j).setListSelect(false);
                        }
                    }
                }
            }else {//全选
                Glide.with(this).load(R.drawable.range_select_icon).into((ImageView) mQuery.id(R.id.iv_single_select_all).getView());

                for (int i = 0; i <mLeftList.size() ; i++) {
                    if (mLeftList.get(i).isSelect()){
                        for (int j = 0; j <mLeftList.get(i).getGoods().size() ; j++) {
                            mLeftList.get(i).getGoods().get(j).setListSelect(true);
                        }
                    }
                }
            }
            // setTipText redraws the right list as well.
            setTipText();
            // Flipped after the loops so it holds the new state; the highlighted row's later
            // rebind recomputes it from the beans.
            singleSelectAll = !singleSelectAll;
        }
    }

    //获取id
    private void getSelectId(){
        // Cleared first so that repeated saves don't pile up ids.
        mClassificationId.clear();
        mGoodsId.clear();
        // A category whose goods are all ticked records only its own id, and the inner loop breaks
        // on its first pass; otherwise each ticked goods id is recorded. E.g. category A with x
        // and y both ticked yields A, while category B with p ticked and q not yields p. A
        // category with no goods never enters the inner loop, so it adds nothing.
        for(int i=0;i<mLeftList.size();i++){
            for(int j=0;j<mLeftList.get(i).getGoods().size();j++){
                if(isClassificationAllSelected(mLeftList.get(i).getGoods())){
                    mClassificationId.add(mLeftList.get(i).getId());
                    break;
                }else {
                    if(mLeftList.get(i).getGoods().get(j).isListSelect()){
                        mGoodsId.add(mLeftList.get(i).getGoods().get(j).getId());
                    }
                }
            }
        }
    }

    //判断分类是否共选
    private boolean isClassificationAllSelected(List <ApplyRangeBean.GoodsBean>goodsBeanList){
        // Stops at the first unticked item; an empty list returns true.
        for(int j=0;j<goodsBeanList.size();j++){
            if(!goodsBeanList.get(j).isListSelect()){
                return false;
            }
        }
        return true;
    }

    //右侧点击刷新
    private void setTipText(){
        // Counts ticked goods across all categories, not just the highlighted one, e.g. 2 in one
        // category plus 1 in another shows 3.
        int size=0;
        for(int i=0;i<mLeftList.size();i++){
            for(int j=0;j<mLeftList.get(i).getGoods().size();j++){
                if(mLeftList.get(i).getGoods().get(j).isListSelect()){
                    size++;
                }
            }
        }
        mTvSelectNum.setText("选择数量："+size);
        for(int i=0;i<mLeftList.size();i++){
            // Re-binding the highlighted left row refreshes its count badge and resyncs
            // singleSelectAll.
            if(mLeftList.get(i).isSelect()){
                mLeftAdapter.notifyItemChanged(i);
                break;
            }
        }
        // The right list is redrawn here, as the highlighted left row may be off-screen.
        if (mRightAdapter != null) {
            mRightAdapter.notifyDataSetChanged();
        }
        //设置所有是否选中
        if(judgeAllSelect()){
            SelectAll=true;
            mIvAll.setImageResource(R.drawable.release_open);
        }else {
            SelectAll=false;
            mIvAll.setImageResource(R.drawable.release_close);
        }
    }

    //判断是否时全选
    private boolean judgeAllSelect(){
        // Checks every category the same way isClassificationAllSelected checks one. With no
        // categories or no goods it returns true, so the all icon then shows as on.
        for(int i=0;i<mLeftList.size();i++){
            for(int j=0;j<mLeftList.get(i).getGoods().size();j++){
                if(!mLeftList.get(i).getGoods().get(j).isListSelect()){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onAccessComplete(boolean success, String res, VolleyError error, String flag) {
        // Goes on only when NetResult.isSuccess accepts the response; otherwise the lists are left
        // as they were.
        if(NetResult.isSuccess(this, success, res, error)) {
            if(flag.equals("msg")){
                Logger.wtf(res);
                JSONObject jsonObject=JSONObject.parseObject(res);
                // The parsed list replaces mLeftList and is handed to the adapter below, so the
                // activity and the adapter share the same beans.
                mLeftList = JSONArray.parseArray(jsonObject.getJSONArray("data").toJSONString(), ApplyRangeBean.class);
                if (!mLeftList.isEmpty()) {
                    // Highlights the first category so that binding it fills the right list. An
                    // empty response leaves no row highlighted and no right adapter set.
                    mLeftList.get(0).setSelect(true);
                }
                mLeftAdapter.setNewData(mLeftList);
            }
        }
    }

    //左边列表适配器
    private class LeftAdapter extends BaseQuickAdapter<ApplyRangeBean, BaseViewHolder>{

        public LeftAdapter(int layoutResId, @Nullable List<ApplyRangeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApplyRangeBean item) {
            TextView mTv = helper.getView(R.id.tv_left_item);
            mTv.setText(item.getName());
            int size=0;
            // The badge shows how many of this category's goods are ticked and is hidden at zero.
            for (int j = 0; j <item.getGoods().size() ; j++) {
                if(item.getGoods().get(j).isListSelect()){
                    size++;
                }
            }
            if(size>0){
                helper.getView(R.id.tv_num_icon).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_num_icon,""+size);
            }else {
                helper.getView(R.id.tv_num_icon).setVisibility(View.GONE);
            }
            if(item.isSelect()){
                // Whichever row binds as highlighted owns the header title, the right list and
                // singleSelectAll.
                mQuery.text(R.id.tv_select_title, item.getName());
                mTv.setTextColor(Color.parseColor("#FF6666"));
                mTv.setBackgroundColor(Color.WHITE);
                // Binding the selected row creates a new right adapter over that category's goods
                // list, unless the right list already shows them, so its scroll position is kept.
                // Selection flags are written straight into the shared beans.
                if (mRightAdapter == null || mRightAdapter.getData() != item.getGoods()) {
                    mRightAdapter=new RightAdapter(R.layout.item_range_right,item.getGoods());
                    mRvRight.setAdapter(mRightAdapter);
                }

                //判断是否全选
                if(isClassificationAllSelected(item.getGoods())){
                    singleSelectAll = true;
                    Glide.with(ApplyRangeActivity.this).load(R.drawable.range_select_icon)
                            .into((ImageView) mQuery.id(R.id.iv_single_select_all).getView());
                }else {
                    singleSelectAll = false;
                    Glide.with(ApplyRangeActivity.this).load(R.drawable.range_unselect_icon)
                            .into((ImageView) mQuery.id(R.id.iv_single_select_all).getView());
                }
            }else {
                mTv.setTextColor(Color.parseColor("#333333"));
                mTv.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }
        }
    }
    //右边列表适配器
    private class RightAdapter extends BaseQuickAdapter<ApplyRangeBean.GoodsBean, BaseViewHolder>{

        public RightAdapter(int layoutResId, @Nullable List<ApplyRangeBean.GoodsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ApplyRangeBean.GoodsBean item) {
            // Each bind rereads the bean, so a notifyDataSetChanged from setTipText is enough to
            // update the tick icons.
            ImageUtils.setImage(ApplyRangeActivity.this,item.getImg(),helper.getView(R.id.iv_goods));
            helper.setText(R.id.tv_good_name,item.getTitle())
                    .setText(R.id.tv_good_stack,item.getStock_str());
            TextView mProce = helper.getView(R.id.tv_good_price);
            TextView mOldProce = helper.getView(R.id.tv_old_price);
            mProce.setText(SpannableStringUtils.setQcText(item.getPrice()));
            mOldProce.setText(item.getCost_price());
            mOldProce.getPaint().setFlags(17);
            if(item.isListSelect()){
                Glide.with(ApplyRangeActivity.this).load(R.drawable.range_select_icon).into((ImageView) helper.getView(R.id.iv_select_icon));
            }else {
                Glide.with(ApplyRangeActivity.this).load(R.drawable.range_unselect_icon).into((ImageView) helper.getView(R.id.iv_select_icon));
            }
            // The listener is replaced on every bind, so a recycled row always toggles the bean it
            // currently shows.
            helper.getView(R.id.iv_select_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the flag is toggled here. setTipText redraws the icon.
                    item.setListSelect(!item.isListSelect());
                    setTipText();
                }
            });

        }
    }

}
