/*
 * Creates a new tiered full-reduction offer or edits an existing one. If the "type" extra is
 * "establish" the form starts blank. Any other value loads the offer by "id" under the flag "msg"
 * and fills the form from the reply. The first tier lives in two fixed fields, and any further
 * tiers live in mReductionList, shown by AddReductionAdapter and kept current by its text
 * watchers. Submitting runs judgeEmpty, then createFullSubtraction, and the reply under flag
 * "full" closes the screen with a refresh result; allowCates, allowGoods and allowSelect carry the
 * chosen scope between ApplyRangeActivity, the loader and the submit.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.T;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//创建/修改满减
public class EstablishOverallReductionActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    /**
     * Request code passed when opening ApplyRangeActivity; onActivityResult only accepts results
     * tagged with this code.
     */
    public static final int SELECT_JUMP = 10030;
    /**
     * Result code the scope screen must return for its extras to be read.
     */
    public static final int SELECT_BACK = 10040;
    private RecyclerView mRvAddReduction;
    private AddReductionAdapter mReductionAdapter;
    /**
     * Icons swapped onto the four CheckedTextViews so the icon always matches the checked state
     * that gets submitted.
     */
    private Drawable mImgSelect;
    private Drawable mImgUnSelect;
    private CheckedTextView mCtvButTypeDown;
    private CheckedTextView mCtvButTypeUp;
    private CheckedTextView mCtvAddYhq;
    private CheckedTextView mCtvAddRedEnvelopes;
    /**
     * Year, month and day strings of the last chosen start date, from splitting a "yyyy-MM-dd"
     * string. It stays null until a start time is picked, including in edit mode.
     */
    private String[] mStartData = null;
    private TextView  mTvStarTime, mTvEndTime, mTvDataTip;
    /**
     * Both dates must be non-null before setTimeTip shows anything.
     */
    private Date mDataStart = null;
    private Date mDataEnd = null;
    /**
     * A value of 0 means "not chosen yet" and turns off the start/end order check; in edit mode
     * the loaded start counts as chosen.
     */
    private long StartTimeStamp = 0;
    private long EndTimeStamp = 0;
    /**
     * Holds only the extra tiers after the first. Index i here is sent as tier i + 2.
     */
    private List<BillDetailsBean> mReductionList = new ArrayList<>();
    /**
     * Comma-free opaque id strings from the scope screen or the loaded offer; when both are empty
     * the scope label reads as storewide.
     */
    private String allowCates = "";
    private String allowGoods = "";
    /**
     * Set once a scope has been chosen or loaded; judgeEmpty refuses to submit until then.
     */
    private boolean allowSelect = false;
    private String mId, mType;
    /**
     * All tiers parsed from the edit-mode reply; element 0 fills the fixed fields and the rest are
     * copied into mReductionList.
     */
    private List<BillDetailsBean> mLoadedReductionList = new ArrayList<>();

    @Override
    public void createActivity(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_establish_overall_reduction);
    }

    @Override
    public void initData() {
        // A missing extra becomes "" so the equals call cannot throw, which means anything but
        // "establish" is treated as edit mode.
        mType = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "";
        if (mType.equals("establish")) {
            mQuery.text(R.id.tv_title, "创建满减");
        } else {
            mQuery.text(R.id.tv_title, "修改满减");
            mId = getIntent().getStringExtra("id");
            mQuery.text(R.id.btn_establish, "确定修改");
            // Edit mode needs mId set before this request, since it is the only parameter sent.
            getViewMessage();
        }
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.tv_add_reduction).clicked(this);
        mQuery.id(R.id.tv_select_goods).clicked(this);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are fixed here
        // once; without them the icons would have zero size.
        mImgSelect = getResources().getDrawable(R.drawable.order_form_select);
        mImgUnSelect = getResources().getDrawable(R.drawable.order_form_unselect);
        mImgSelect.setBounds(0, 0, mImgSelect.getMinimumWidth(), mImgSelect.getMinimumHeight());
        mImgUnSelect.setBounds(0, 0, mImgUnSelect.getMinimumWidth(), mImgUnSelect.getMinimumHeight());
        mCtvButTypeUp = findViewById(R.id.ctv_buy_type_up);
        mCtvButTypeDown = findViewById(R.id.ctv_buy_type_down);
        mCtvButTypeUp.setOnClickListener(this);
        mCtvButTypeDown.setOnClickListener(this);
        mCtvAddYhq = findViewById(R.id.ctv_add_yhq);
        mCtvAddRedEnvelopes = findViewById(R.id.ctv_add_red_envelope);
        mCtvAddYhq.setOnClickListener(this);
        mCtvAddRedEnvelopes.setOnClickListener(this);
        mTvStarTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mTvDataTip = findViewById(R.id.tv_data_tip);
        mTvDataTip.setVisibility(View.GONE);
        mTvStarTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mRvAddReduction = findViewById(R.id.rv_add_reduction);
        mRvAddReduction.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Positions in this adapter are used directly as indexes into mReductionList by the row
        // listeners.
        mReductionAdapter = new AddReductionAdapter(R.layout.item_add_reduction, mReductionList);
        mRvAddReduction.setAdapter(mReductionAdapter);
        mQuery.id(R.id.btn_establish).clicked(this);
    }

    private void createFullSubtraction() {
        Map<String, String> params = new HashMap<>();
        // Tier 1 always comes from the fixed fields. Extra rows follow as condition2/price2,
        // condition3/price3, and so on; two extra rows give keys 1 to 3.
        params.put("condition1", mQuery.id(R.id.et_full_money).getText());
        params.put("price1", mQuery.id(R.id.et_reduction_money).getText());
        for (int i = 0; i < mReductionList.size(); i++) {
            params.put("condition" + (i + 2), mReductionList.get(i).getCondition());
            params.put("price" + (i + 2), mReductionList.get(i).getPrice());
        }
        // Each checkbox is sent as "1" or "0".
        params.put("on_line", mCtvButTypeUp.isChecked() ? "1" : "0");
        params.put("on_shop", mCtvButTypeDown.isChecked() ? "1" : "0");
        params.put("with_red_packet", mCtvAddRedEnvelopes.isChecked() ? "1" : "0");
        params.put("with_yhq", mCtvAddYhq.isChecked() ? "1" : "0");
        // Times are sent exactly as displayed, in "yyyy-MM-dd HH:mm:ss" after a pick, or as the
        // server string after loading.
        params.put("start_time", mTvStarTime.getText().toString());
        params.put("end_time", mTvEndTime.getText().toString());
        params.put("allow_cates", allowCates);
        params.put("allow_goods", allowGoods);
        // Edit mode is detected from the title text set in initData, so the id is only added when
        // that title was applied.
        if (mQuery.id(R.id.tv_title).getText().equals("修改满减")) {
            params.put("id", mId);
            Logger.wtf("id:" + mId);
        }
        // The flag tells onAccessComplete to show the reply message and close with refresh.
        mQuery.request().setFlag("full").setParams2(params).showDialog(true).byPost(Urls.SHOP_ESTABLISH_OVERALL_REDUCTION, this);
    }

    private void getViewMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("id", mId);
        mQuery.request().setFlag("msg").showDialog(true).setParams2(params).byPost(Urls.SHOP_MODIFY_REDUCTION, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finishActivity(false);
                break;
            case R.id.tv_add_reduction:
                // The activity-level add button creates the first extra row and hides its own
                // container; later rows are added from inside the list.
                mReductionList.add(new BillDetailsBean());
                mReductionAdapter.setNewData(mReductionList);
                mQuery.id(R.id.rl_add_reduction).visibility(View.GONE);
                break;
            // All four toggles flip the checked state and the icon together; only the checked
            // state is read at submit time.
            case R.id.ctv_buy_type_down:
                if (mCtvButTypeDown.isChecked()) {
                    mCtvButTypeDown.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeDown.setChecked(false);
                } else {
                    mCtvButTypeDown.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeDown.setChecked(true);
                }
                break;
            case R.id.ctv_buy_type_up:
                if (mCtvButTypeUp.isChecked()) {
                    mCtvButTypeUp.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeUp.setChecked(false);
                } else {
                    mCtvButTypeUp.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeUp.setChecked(true);
                }
                break;
            case R.id.ctv_add_yhq:
                if (mCtvAddYhq.isChecked()) {
                    mCtvAddYhq.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvAddYhq.setChecked(false);
                } else {
                    mCtvAddYhq.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvAddYhq.setChecked(true);
                }
                break;
            case R.id.ctv_add_red_envelope:
                if (mCtvAddRedEnvelopes.isChecked()) {
                    mCtvAddRedEnvelopes.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvAddRedEnvelopes.setChecked(false);
                } else {
                    mCtvAddRedEnvelopes.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvAddRedEnvelopes.setChecked(true);
                }
                break;
            case R.id.btn_establish:
                // Nothing is sent unless every required field passes.
                if (judgeEmpty()) {
                    createFullSubtraction();
                }
                break;
            case R.id.tv_start_time:
                // true marks the start picker, which records mStartData and the start timestamp.
                setStarTimeView(mTvStarTime, "开始时间", true);
                break;
            case R.id.tv_end_time:
                setStarTimeView(mTvEndTime, "结束时间", false);
                break;
            case R.id.tv_select_goods:
                startActivityForResult(new Intent(this, ApplyRangeActivity.class), SELECT_JUMP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request or result codes are ignored.
        if (requestCode == SELECT_JUMP && resultCode == SELECT_BACK) {
            // Without a non-empty "refresh" extra the previous scope is kept.
            if (!TextUtils.isEmpty(data.getStringExtra("refresh"))) {
                allowCates = data.getStringExtra("allow_cates");
                allowGoods = data.getStringExtra("allow_goods");
                Logger.wtf("分类id：" + allowCates);
                Logger.wtf("商品id：" + allowGoods);
                mQuery.id(R.id.tv_select_goods).textColor("#181818");

                // Both lists empty means no restriction, so the label shows storewide use and
                // allowSelect still becomes true.
                if (allowCates.equals("") && allowGoods.equals("")) {
                    mQuery.text(R.id.tv_select_goods,"全场通用");
                } else {
                    mQuery.text(R.id.tv_select_goods, "仅限指定商品使用");
                }
                allowSelect = true;
            }
        }
    }

    private class AddReductionAdapter extends BaseQuickAdapter<BillDetailsBean, BaseViewHolder> {

        public AddReductionAdapter(int layoutResId, @Nullable List<BillDetailsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BillDetailsBean item) {
            EditText et_full_money = helper.getView(R.id.et_full_money1);
            EditText et_reduction_money = helper.getView(R.id.et_reduction_money1);
            // The watchers of this row's previous bind are removed first, then the fields always
            // show the bean's values, so a blank tier shows the layout's hint.
            et_full_money.removeTextChangedListener((TextWatcher) et_full_money.getTag());
            et_reduction_money.removeTextChangedListener((TextWatcher) et_reduction_money.getTag());
            et_full_money.setText(item.getCondition());
            et_reduction_money.setText(item.getPrice());

            // With at most two extra rows, plus the fixed first tier, a full list has three tiers
            // and every row hides its add link.
            if (mReductionList.size() < 2) {
                helper.getView(R.id.line).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_add_reduction).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_add_reduction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // addData appends a blank tier; this row's add link is hidden right away,
                        // and the next bind decides again from the list size.
                        mReductionAdapter.addData(new BillDetailsBean());
                        helper.getView(R.id.tv_add_reduction).setVisibility(View.GONE);
                        helper.getView(R.id.line).setVisibility(View.GONE);
                    }
                });
            } else {
                helper.getView(R.id.tv_add_reduction).setVisibility(View.GONE);
                helper.getView(R.id.line).setVisibility(View.GONE);
            }
            helper.getView(R.id.tv_add_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by current adapter position, and the full notify rebinds every row
                    // so the add link visibility is recomputed.
                    mReductionList.remove(helper.getAdapterPosition());
                    mReductionAdapter.notifyDataSetChanged();
                    // When no extra rows remain, the activity-level add button is shown again.
                    if (mReductionList.size() == 0) {
                        mQuery.id(R.id.rl_add_reduction).visibility(View.VISIBLE);
                    }
                }
            });
            // Watchers are attached after setText above, so filling saved values on bind does not
            // write back through them. Each is kept in the field's tag so the next bind removes it.
            TextWatcher fullWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the bean at this row's current position in step with the field, which
                    // is what judgeEmpty and createFullSubtraction read.
                    mReductionList.get(helper.getAdapterPosition()).setCondition(s.toString());
                }
            };
            et_full_money.addTextChangedListener(fullWatcher);
            et_full_money.setTag(fullWatcher);
            TextWatcher reductionWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mReductionList.get(helper.getAdapterPosition()).setPrice(s.toString());
                }
            };
            et_reduction_money.addTextChangedListener(reductionWatcher);
            et_reduction_money.setTag(reductionWatcher);

        }

        private void judgeNum(int adapterPosition, double v, TextView v1, String s) {
        }
    }

    /**
     * Checks in order: at least one payment type, the first tier, every extra tier, both times and
     * the scope. It stops at the first gap, shows its message and returns false.
     */
    private boolean judgeEmpty() {
        if (!mCtvButTypeUp.isChecked() && !mCtvButTypeDown.isChecked()) {
            T.showMessage(this, "请选择支持买单方式");
            return false;
        }
        if (TextUtils.isEmpty(mQuery.id(R.id.et_full_money).getText()) || TextUtils.isEmpty(mQuery.id(R.id.et_reduction_money).getText())) {
            T.showMessage(this, "请完成满减条件的填写");
            return false;
        }
        for (int i = 0; i < mReductionList.size(); i++) {
            if (TextUtils.isEmpty(mReductionList.get(i).getCondition()) || TextUtils.isEmpty(mReductionList.get(i).getPrice())) {
                T.showMessage(this, "请完成满减条件的填写");
                return false;
            }
        }
        // A start time counts as unset while the view still shows this placeholder text, so the
        // layout's initial text must match it.
        if ((mTvStarTime.getText().toString()).equals("开始有效期")) {
            T.showMessage(this, "请选择开始时间");
            return false;
        }
        if ((mTvEndTime.getText().toString()).equals("结束有效期")) {
            T.showMessage(this, "请选择结束时间");
            return false;
        }
        if (!allowSelect) {
            T.showMessage(this, "请选择适用范围");
            return false;
        }
        return true;
    }

    private void setStarTimeView(final TextView view, String title, final boolean isStart) {
        // Both calendars start at the current moment; for the start picker, starCal stays at now,
        // so the earliest allowed time is the present.
        Calendar starCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        if (!isStart) {
            // For the end picker, once a start exists, the earliest choice is the start date. The
            // month is reduced by 1 because Calendar months are zero-based, so "03" becomes index
            // 2.
            if (mStartData != null) {
                starCal.set(Integer.parseInt(mStartData[0]), Integer.parseInt(mStartData[1]) - 1, Integer.parseInt(mStartData[2]));
            }
        }
        if (mStartData != null) {
            // The month is not reduced here, so the default date shown is one month after the
            // chosen start; for example, start day 15 of month "03" opens on day 15 of month index
            // 3. This applies to both pickers once a start exists.
            endCal.set(Integer.parseInt(mStartData[0]), Integer.parseInt(mStartData[1]), Integer.parseInt(mStartData[2]));
        }

        TimePickerView build = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only the date part is kept for mStartData; the full time goes into the
                // timestamps.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The order check runs only once both times are known, and before the pick is
                // recorded. A start after the end is rejected with a message, and the stored times
                // and the text view keep their previous values.
                long start = isStart ? date.getTime() : StartTimeStamp;
                long end = isStart ? EndTimeStamp : date.getTime();
                if (start != 0 && end != 0) {
                    if (start > end) {
                        T.showLongMessage(EstablishOverallReductionActivity.this, "开始时间不能大于结束时间");
                        return;
                    }
                }
                if (isStart) {
                    mDataStart = date;
                    StartTimeStamp = mDataStart.getTime();
                    mStartData = sdf.format(mDataStart).split("-");
                } else {
                    mDataEnd = date;
                    EndTimeStamp = mDataEnd.getTime();
                }
                // The tip is refreshed before the chosen time is written into the tapped view.
                setTimeTip();
                view.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(16)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setBgColor(Color.WHITE)
                .setDate(endCal)//如果不设置的话，默认是系统时间
                .setRangDate(starCal, null)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        build.show();
    }

    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Shows how many days until the offer starts and how long it runs, and colours both numbers.
     */
    private void setTimeTip() {
        if (mDataStart != null && mDataEnd != null) {
            mTvDataTip.setVisibility(View.VISIBLE);
            //计算时间
            String dataNum = getGapCount(mDataStart, mDataEnd).equals("0") ? ("1") : (getGapCount(mDataStart, mDataEnd));
            Date now = new Date(System.currentTimeMillis());
            // The start gap is measured from today; a start time already past gives a negative
            // number, such as "-2".
            String tip = "满减活动将于" + getGapCount(now, mDataStart) + "天后开始，有效期" + dataNum + "天";
            SpannableString spannableString = new SpannableString(tip);
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#ff6600"));
            // The fixed prefix before the first number is 6 characters, so the span runs from 6 to
            // 6 plus the number's length; for a gap of "12" it covers indexes 6 to 8.
            spannableString.setSpan(span1, 6, getGapCount(now, mDataStart).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 有效期
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), tip.length() - (dataNum.length() + 1), tip.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvDataTip.setText(spannableString);
        }
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    private String getGapCount(Date startTime, Date endTime) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startTime);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endTime);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        // Division truncates toward zero, so a reversed pair gives a negative count.
        return String.valueOf((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    private Date stringToDate(String strDate, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date newDate = null;
        try {
            newDate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    private void setTimeTip2(Date mDataStart, Date mDataEnd) {
        if (mDataStart != null && mDataEnd != null) {
            //计算时间
            String dataNum = getGapCount(mDataStart, mDataEnd).equals("0") ? ("1") : (getGapCount(mDataStart, mDataEnd));
            Date now = new Date(System.currentTimeMillis());
            String tip = "满减活动将于" + getGapCount(now, mDataStart) + "天后开始，有效期" + dataNum + "天";
            SpannableString spannableString = new SpannableString(tip);
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#ff6600"));
            spannableString.setSpan(span1, 6, getGapCount(now, mDataStart).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 有效期
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), tip.length() - (dataNum.length() + 1), tip.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvDataTip.setText(spannableString);
        }
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag) {
        // Replies are only handled when NetResult.isSuccess accepts them; the flag says which
        // request this reply answers.
        if (NetResult.isSuccess(this, isSuccess, result, error)) {
            if (flag.equals("full")) {
                Logger.wtf(result);
                T.showMessage(this, JSON.parseObject(result).getString("msg"));
                // A successful save closes the screen and asks the caller to refresh.
                finishActivity(true);
            }
            if (flag.equals("msg")) {
                Logger.wtf(result);
                // An existing offer already has a scope, so the scope check in judgeEmpty is
                // satisfied without visiting the scope screen.
                allowSelect = true;
                JSONObject json = JSON.parseObject(result).getJSONObject("data");
                JSONArray data = json.getJSONArray("condition_data");
                mTvStarTime.setText(json.getString("start_time"));
                mTvEndTime.setText(json.getString("end_time"));
                // The loaded start feeds the start/end order check when only a new end is picked.
                StartTimeStamp = stringToDate(json.getString("start_time"), "yyyy-MM-dd HH:mm:ss").getTime();
                // Loaded times do not set mDataStart or mDataEnd, so no tip can be computed until
                // new times are picked.
                mTvDataTip.setVisibility(View.GONE);

                // Each flag is treated as checked for any value other than "0".
                if (json.getString("on_line").equals("0")) {
                    mCtvButTypeUp.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeUp.setChecked(false);
                } else {
                    mCtvButTypeUp.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeUp.setChecked(true);
                }

                if (json.getString("on_shop").equals("0")) {
                    mCtvButTypeDown.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeDown.setChecked(false);
                } else {
                    mCtvButTypeDown.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeDown.setChecked(true);
                }

                if (json.getString("with_yhq").equals("0")) {
                    mCtvAddYhq.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvAddYhq.setChecked(false);
                } else {
                    mCtvAddYhq.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvAddYhq.setChecked(true);
                }

                if (json.getString("with_red_packet").equals("0")) {
                    mCtvAddRedEnvelopes.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvAddRedEnvelopes.setChecked(false);
                } else {
                    mCtvAddRedEnvelopes.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvAddRedEnvelopes.setChecked(true);
                }
                allowCates = json.getString("allow_cates");
                allowGoods = json.getString("allow_goods");
                mQuery.id(R.id.tv_select_goods).textColor("#181818");
                if (allowCates.equals("") && allowGoods.equals("")) {
                    mQuery.text(R.id.tv_select_goods,"全场通用");
                } else {
                    mQuery.text(R.id.tv_select_goods, "仅限指定商品使用");
                }
                // The reply must hold at least one tier, because element 0 is read straight away
                // to fill the fixed fields.
                mLoadedReductionList = JSON.parseArray(data.toJSONString(), BillDetailsBean.class);
                mQuery.text(R.id.et_full_money, mLoadedReductionList.get(0).getCondition());
                mQuery.text(R.id.et_reduction_money, mLoadedReductionList.get(0).getPrice());
                // Tiers from index 1 on become extra rows, matching the condition2 and later
                // numbering used when submitting.
                for (int i = 1; i < mLoadedReductionList.size(); i++) {
                    mReductionList.add(mLoadedReductionList.get(i));
                }
                // The activity-level add button is hidden only when extra rows exist, the same as
                // after adding one by hand.
                if (mReductionList.size() != 0) {
                    mQuery.id(R.id.rl_add_reduction).visibility(View.GONE);
                }
                mReductionAdapter.setNewData(mReductionList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity(false);
    }

    /**
     * Result code 10012 is always returned. The "refresh" extra and
     * OverallReductionActivity.refresh are only set after a successful save, so back and cancel
     * leave the caller's list alone.
     */
    private void finishActivity(boolean refresh) {
        Intent intent = new Intent();
        if (refresh) {
            intent.putExtra("refresh", "refresh");
            OverallReductionActivity.refresh = true;
        }
        this.setResult(10012, intent);
        this.finish();
    }
}
