/*
 * Shows a merchant promotion centre. On start it posts one "msg" request, and the reply either
 * sends the user to an application or review screen and closes this one, or fills in the header,
 * balances and invite code and builds two tab fragments from the first two "select" entries. Both
 * network replies come back through onAccessComplete, which tells them apart by the flag string,
 * "msg" or "store". The two tabs share one container and are swapped by showFragment, which
 * remembers the visible one in mCurrentFragment. The top banner's height follows a ratio sent by
 * the server, and the bottom panel is pulled up to overlap it.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseFramActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.ui.WithdrawActivity;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.ScreenUtil;
import com.talvonex.hry.utils.T;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushCenterActivity extends BaseFramActivity implements View.OnClickListener,NetAccess.NetAccessListener {

    private RecyclerView mRvStore;
    private StoreAdapter mStoreAdapter;
    /**
     * Backing list for the store adapter; each "store" reply replaces it with a new list rather
     * than changing it in place.
     */
    private List<PushCenterBean> mListStore= new ArrayList<>();
    private RelativeLayout mRlTop,mRlBottom;
    /**
     * Entries from the "msg" reply's "select" array; index 0 feeds the commission tab and index 1
     * the award tab.
     */
    private List<PushCenterBean> mListSelect;
    private String mMoney;
    private PushCenterCommissionFragment fragmentLeft;
    private PushCenterAwardFragment fragmentRight;
    /**
     * Starts as a bare Fragment that is never added, so the first showFragment call always sees a
     * different target and goes ahead; after that it holds whichever tab is visible.
     */
    private Fragment mCurrentFragment=new Fragment();
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_push_center);
    }

    @Override
    public void initData() {
        // setLayout resizes these two containers when the "msg" reply arrives, so they must be
        // looked up before that reply is handled.
        mRlTop= findViewById(R.id.rl_push_top);
        mRlBottom= findViewById(R.id.rl_bottom);
        getViewMessage();
    }

    @Override
    public void initView() {
        mRvStore= findViewById(R.id.rv_push_store);
        mRvStore.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        mStoreAdapter=new StoreAdapter(R.layout.item_push_store,mListStore);
        mRvStore.setAdapter(mStoreAdapter);
        setOncListener();
    }

    /**
     * Sends the page's tappable views to onClick, which picks the action by view id.
     */
    private void setOncListener(){
        mQuery.id(R.id.ll_push_condition_one).clicked(this);
        mQuery.id(R.id.ll_push_condition_two).clicked(this);
        mQuery.id(R.id.ll_push_condition_three).clicked(this);
        mQuery.id(R.id.ll_push_condition_four).clicked(this);
        mQuery.id(R.id.tv_push_bill_details).clicked(this);
        mQuery.id(R.id.iv_push_back).clicked(this);
        mQuery.id(R.id.tv_push_withdrawal).clicked(this);
        mQuery.id(R.id.ll_copy_invite).clicked(this);
        mQuery.id(R.id.tv_commission).clicked(this);
        mQuery.id(R.id.tv_store_opening_award).clicked(this);
    }

    /**
     * Asks the server for the page content under flag "msg"; the "confirm" extra is forwarded only
     * when the launching Intent carried one, otherwise no parameters are sent.
     */
    private void getViewMessage(){
        Map<String,String> params=new HashMap<>();
        if (getIntent().getStringExtra("confirm")!=null){
            params.put("confirm",getIntent().getStringExtra("confirm"));
        }
        mQuery.request().setFlag("msg").setParams2(params).byPost(Urls.SHOP_PUSH_CENTER,this);
    }

    /**
     * Posts the chosen sort as "type" and tags the reply "store", so onAccessComplete replaces the
     * store rows with the result; a progress dialog shows while the request runs.
     */
    public void getStoreList(String sort){
        Map<String,String> params=new HashMap<>();
        params.put("type",sort);
        Logger.wtf("类型:"+sort);
        mQuery.request().setFlag("store").setParams2(params).showDialog(true).byPost(Urls.SHOP_PUSH_CENTER_STORE_LIST,this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.iv_push_back:
                finish();
                break;
            case R.id.ll_copy_invite:
                // Copies whatever the invite-code view shows at that moment, which is the "code"
                // value once the "msg" reply has been applied.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("simple text", mQuery.id(R.id.tv_invite_code).getText()));
                T.showMessage(mContext,"复制成功！");
                break;
            case R.id.tv_push_bill_details://账单明细
                // Passes the income and withdrawal figures shown on screen as text extras, so the
                // bill screen gets exactly what this page displays.
                intent = new Intent(this, ShopBillDetailsActivity.class);
                intent.putExtra("income", mQuery.id(R.id.tv_income_num).getText());
                intent.putExtra("withdrawal", mQuery.id(R.id.tv_withdrawal_num).getText());
                startActivity(intent);
                break;
            case R.id.tv_push_withdrawal://提现
                intent = new Intent(this, WithdrawActivity.class);
                intent.putExtra("type","0");
                // Started for a result with request code 10010; onActivityResult here only passes
                // the result on to the superclass.
                startActivityForResult(intent,10010);
                break;
            case R.id.tv_commission://佣金收益
                // Selecting a tab swaps the two label colours and the background of ll_select,
                // then shows the matching fragment. Until "msg" has returned there is no fragment
                // yet, so the tap does nothing.
                if (fragmentLeft==null) break;
                mQuery.id(R.id.tv_store_opening_award).textColor("FFFFFF");
                mQuery.id(R.id.tv_commission).textColor("FF2929");
                ImageUtils.setViewBg(this,R.drawable.push_center_left,mQuery.id(R.id.ll_select).getView());
                showFragment(fragmentLeft);
                break;
            case R.id.tv_store_opening_award://开店奖励
                if (fragmentRight==null) break;
                mQuery.id(R.id.tv_store_opening_award).textColor("FF2929");
                mQuery.id(R.id.tv_commission).textColor("FFFFFF");
                ImageUtils.setViewBg(this,R.drawable.push_center_right,mQuery.id(R.id.ll_select).getView());
                showFragment(fragmentRight);
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // Both branches run only when NetResult.isSuccess accepts the reply; otherwise the page
        // keeps its current content.
        if (NetResult.isSuccess(this,isSuccess,result,error)){
            if (flag.equals("msg")){
                Logger.wtf(result);
                JSONObject object=JSON.parseObject(result).getJSONObject("data");
                // An empty or missing status means the centre content is shown; any other value
                // sends the user to another screen.
                if (TextUtils.isEmpty(object.getString("status"))) {
                    // "select" must hold at least two entries, because indexes 0 and 1 are read
                    // without a check; with fewer, get throws IndexOutOfBoundsException.
                    mListSelect = JSON.parseArray(object.getJSONArray("select").toJSONString(), PushCenterBean.class);
                    mQuery.text(R.id.tv_commission,mListSelect.get(0).getName());
                    fragmentLeft = new PushCenterCommissionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", mListSelect.get(0).getType());
                    bundle.putSerializable("list", (Serializable) mListSelect.get(0).getList());
                    fragmentLeft.setArguments(bundle);
                    fragmentRight = new PushCenterAwardFragment();
                    Bundle bundleRight = new Bundle();
                    bundleRight.putString("type", mListSelect.get(1).getType());
                    bundleRight.putSerializable("list", (Serializable) mListSelect.get(1).getList());
                    fragmentRight.setArguments(bundleRight);
                    // The left tab is shown by default. The fragments are only created here, so
                    // the tab clicks do nothing until this response has arrived.
                    showFragment(fragmentLeft);
                    ImageUtils.setViewBg(this, object.getString("img"), mRlTop);
                    // "bili" must parse as a number; a missing or non-numeric value makes
                    // Double.parseDouble throw.
                    setLayout(object.getString("bili"));
                    mMoney = object.getString("commission");
                    mQuery.text(R.id.tv_push_withdrawal_time, object.getString("commission_str"));
                    mQuery.text(R.id.tv_push_balance, "¥" + object.getString("commission"));
                    mQuery.text(R.id.tv_account_tip, object.getString("str1"));
                    mQuery.text(R.id.tv_account_num, object.getString("commission"));
                    mQuery.text(R.id.tv_income_tip, object.getString("str2"));
                    mQuery.text(R.id.tv_income_num, object.getString("shouru"));
                    mQuery.text(R.id.tv_withdrawal_tip, object.getString("str3"));
                    mQuery.text(R.id.tv_withdrawal_num, object.getString("tixian"));
                    mQuery.text(R.id.tv_invite_code,object.getString("code"));
                }else {
                    // "no_apply" leads to the application screen, and every other non-empty status
                    // leads to the review screen; either way this activity finishes, so Back does
                    // not come back here.
                    if (object.getString("status").equals("no_apply")){
                        startActivity(new Intent(this,BecomePushingHandsActivity.class));
                    }else {
                        startActivity(new Intent(this,ToExamineActivity.class));
                    }
                    finish();
                }
            }
            if (flag.equals("store")){
                // The reply's "data" array becomes a new list handed to the adapter, replacing all
                // previous rows.
                mListStore=JSON.parseArray(JSON.parseObject(result).getJSONArray("data").toJSONString(),PushCenterBean.class);
                mStoreAdapter.setNewData(mListStore);
            }
        }
    }

    /**
     * Sets the top banner to the full screen width and to a height of width × ratio. It then sets
     * the bottom panel's top margin to 40 pixels less than that height, so the panel overlaps the
     * banner's lower edge. Example: a width of 1080 and ratio "0.5" give a 540-pixel banner and a
     * 500-pixel margin. The casts assume both views sit inside RelativeLayout parents.
     */
    private void setLayout(String ratio) {
        double n=Double.parseDouble(ratio);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) mRlTop.getLayoutParams();
        params.width= ScreenUtil.getScreenWidth(this);
        params.height= (int) (ScreenUtil.getScreenWidth(this)*n);
        mRlTop.setLayoutParams(params);
        RelativeLayout.LayoutParams bottomParams= (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
        bottomParams.topMargin=params.height-40;
        mRlBottom.setLayoutParams(bottomParams);
    }

    /**
     * Binds each store row: image, name, order and commission texts, and today's commission shown
     * with a leading "+".
     */
    private class StoreAdapter extends BaseQuickAdapter<PushCenterBean,BaseViewHolder> {
        public StoreAdapter(int layoutResId, @Nullable List<PushCenterBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PushCenterBean item) {
            ImageUtils.setImage(PushCenterActivity.this,item.getImg(), helper.getView(R.id.iv_push_store));
            helper.setText(R.id.tv_store_name,item.getName()).setText(R.id.tv_store_order,item.getOrder_str())
                    .setText(R.id.tv_store_commission,item.getCommission_str())
                    .setText(R.id.tv_store_money,"+"+item.getTd_commission())
                    .setText(R.id.tv_store_tip,item.getTd_commission_str());
            // The colour fields hold hex without the '#', so "FF2929" becomes "#FF2929"; a missing
            // or malformed value makes Color.parseColor throw IllegalArgumentException.
            helper.setTextColor(R.id.tv_store_commission, Color.parseColor("#"+item.getCommission_str_color()));
            helper.setTextColor(R.id.tv_store_money,Color.parseColor("#"+item.getTd_commission_color()));
        }
    }

    /**
     * Does nothing when the target is already visible. Otherwise it hides the current fragment,
     * then adds the target to fragment_push_center on first use or shows it again later. Each tab
     * is therefore created once and keeps its state across switches; tapping the active tab twice
     * starts no transaction.
     */
    private void showFragment(Fragment targetFragment) {
        if (mCurrentFragment != targetFragment) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(mCurrentFragment);
            mCurrentFragment=targetFragment;
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.fragment_push_center, targetFragment).commit();
            } else {
                transaction.show(targetFragment).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
