/*
 * Shows a page whose artwork, title and list of conditions all come from one server response.
 * initData posts a request with an empty parameter map, tagged "msg" and shown with a progress
 * dialog. onAccessComplete then parses the response's "data" object, loads its images and title
 * into fixed views, and hands its "condition" array to the recycler adapter built in initView. The
 * adapter starts with no data and is filled only when the response succeeds, and the back button
 * closes the screen.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.utils.ImageUtils;
import com.talvonex.hry.utils.StatusBarUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

public class BecomePushingHandsActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {


    private RecyclerView mRvCondition;
    private PushConditionAdapter mConditionAdapter;
    /**
     * Stays null until a successful response replaces it with the parsed "condition" entries, so
     * the adapter is first built without data.
     */
    private List<PushCenterBean> mConditionList;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_become_push_hands);
    }

    @Override
    public void initData() {
        getViewMessage();

    }

    @Override
    public void initView() {
        StatusBarUtils.setStateBarTransparent(this);
        StatusBarUtils.setViewPaddingStateBarHeight(this, R.id.rl_top_title);

        mQuery.id(R.id.back).clicked(this);

        mRvCondition = findViewById(R.id.rv_recommend_condition);
        mRvCondition.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built here, before any data exists, because onAccessComplete only swaps
        // in a new list and relies on this instance already being attached to the RecyclerView.
        mConditionAdapter = new PushConditionAdapter(R.layout.item_push_condition, mConditionList);
        mRvCondition.setAdapter(mConditionAdapter);
    }

    /*
    获取界面信息
    */
    private void getViewMessage() {
        HashMap<String, String> map = new HashMap<>();
        // The map is sent empty. The "msg" flag comes back as netTag, but this screen makes only
        // this one request and never checks the tag.
        mQuery.request().setFlag("msg").setParams2(map).
                showDialog(true).byPost("http://dev.example/app/?mod=appapi&act=push_hand&ctrl=apply_page", this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String netTag) {
        // Only a result that NetResult accepts is parsed; on any other result nothing on the
        // screen changes.
        if (NetResult.isSuccess(this, isSuccess, result, error)) {
            Logger.wtf(result);
            JSONObject object = JSON.parseObject(result);
            JSONObject data = object.getJSONObject("data");
            JSONArray list = data.getJSONArray("condition");

            ImageUtils.setViewBg(this, data.getString("bg_img"), mQuery.id(R.id.ll_all).getView());
            ImageUtils.setViewBg(this, data.getString("condition_bg"), mQuery.id(R.id.rl_condition).getView());
            ImageUtils.setImage(this, data.getString("equity_img"), (ImageView) mQuery.id(R.id.iv_top_icon).getView());
            ImageUtils.setImage(this, data.getString("return_icon"), (ImageView) mQuery.id(R.id.back).getView());
            mQuery.text(R.id.tv_title, data.getString("title"));

            // The title_color string is passed straight to the query helper, so it must arrive in
            // whatever form that helper accepts.
            mQuery.id(R.id.tv_title).textColor(data.getString("title_color"));
            // The array is turned back into a JSON string to get typed beans, and setNewData then
            // replaces whatever rows the adapter held.
            mConditionList = JSON.parseArray(list.toJSONString(), PushCenterBean.class);
            mConditionAdapter.setNewData(mConditionList);
        }
    }


    private class PushConditionAdapter extends BaseQuickAdapter<PushCenterBean, BaseViewHolder> {

        public PushConditionAdapter(int layoutResId, @Nullable List<PushCenterBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PushCenterBean item) {
            // Each row shows the item's icon and its str text.
            ImageUtils.setImage(BecomePushingHandsActivity.this, item.getIcon(), helper.getView(R.id.iv_condition));
            helper.setText(R.id.tv_condition, item.getStr());
        }
    }
}
