/*
 * Builds and submits a merchant's time-limited discount: a daily hours window, a start and end
 * date, which of two payment channels apply, a discount value and the goods it covers. A "type"
 * extra of "establish" opens an empty form; any other value loads the record named by the "id"
 * extra through a "msg" request, and onAccessComplete fills the form from it. The two date pickers
 * share mStartData, the Date fields and the timestamps, so the end picker is bounded by the chosen
 * start and the order of the two dates is checked. The hours picker chains a start pick into an
 * end pick and writes one "HH:mm-HH:mm" string, which setDiscount later splits. Submission passes
 * judgeEmpty first, posts with flag "discount", and on success closes with a refresh result.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.network.Urls;
import com.talvonex.hry.utils.T;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener and network callback, so both of its requests come back
 * to onAccessComplete and are told apart only by their flag string.
 */
public class DiscountActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    private TextView mTvDataTip;
    private TextView mTvStarTime;
    private TextView mTvEndTime;
    private CheckedTextView mCtvButTypeUp;
    private CheckedTextView mCtvButTypeDown;
    /**
     * The three parts from splitting the chosen start date's yyyy-MM-dd text; null until a start
     * date is picked, and used to bound the end date picker.
     */
    private String[] mStartData = null;
    /**
     * Read only by setTimeTip, which shows the tip once both dates are set; loaded records never
     * set them.
     */
    private Date mDataStart = null;
    private Date mDataEnd = null;
    /**
     * Zero means that side has not been picked yet, and the order check is skipped while either is
     * zero; a loaded record sets the start.
     */
    private long StartTimeStamp = 0;
    private long EndTimeStamp = 0;
    private String allowCates = "";
    private String allowGoods = "";
    /**
     * Set when goods come back from ApplyRangeActivity or a loaded record supplies them;
     * judgeEmpty refuses to submit while it is false.
     */
    private boolean allowSelect = false;
    private String mType;
    private String mId;
    private Drawable mImgSelect;
    private Drawable mImgUnSelect;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discount);
    }

    @Override
    public void initData() {
        // A missing extra becomes "" so equals cannot throw, and a missing type is therefore
        // handled as edit mode.
        mType = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "";
        if(mType.equals("establish")) {
            mQuery.text(R.id.tv_title, "创建限时折扣");
        } else {
            mQuery.text(R.id.tv_title, "修改限时折扣");
            mQuery.text(R.id.btn_establish, "修改折扣");
            // mId must be assigned before getViewMessage runs, because that request sends it as
            // "id".
            mId = getIntent().getStringExtra("id");
            getViewMessage();
        }
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mCtvButTypeUp = findViewById(R.id.ctv_buy_type_up);
        mCtvButTypeDown = findViewById(R.id.ctv_buy_type_down);
        mCtvButTypeUp.setOnClickListener(this);
        mCtvButTypeDown.setOnClickListener(this);
        mTvStarTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mTvDataTip = findViewById(R.id.tv_data_tip);
        mTvDataTip.setVisibility(View.GONE);
        mTvStarTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mQuery.id(R.id.tv_reduction_yuan_tip).clicked(this);
        mQuery.id(R.id.tv_select_goods).clicked(this);
        mQuery.id(R.id.btn_establish).clicked(this);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so both icons get
        // bounds of their minimum size once here and are reused by every toggle.
        mImgSelect = getResources().getDrawable(R.drawable.order_form_select);//选中
        mImgUnSelect = getResources().getDrawable(R.drawable.order_form_unselect);//非选中
        mImgSelect.setBounds(0, 0, mImgSelect.getMinimumWidth(), mImgSelect.getMinimumHeight());
        mImgUnSelect.setBounds(0, 0, mImgUnSelect.getMinimumWidth(), mImgUnSelect.getMinimumHeight());
    }

    private void setDiscount() {
        // Splits the hours text such as "09:00-18:00" into ["09:00", "18:00"]; it relies on
        // judgeEmpty having already rejected the placeholder, which would otherwise leave no
        // second element.
        List<String> list = Arrays.asList(mQuery.id(R.id.tv_reduction_yuan_tip).getText().split("-"));
        Map<String, String> params = new HashMap<>();
        params.put("discount", mQuery.id(R.id.et_full_money).getText());
        params.put("start_hours", list.get(0));
        params.put("end_hours", list.get(1));
        params.put("start_time", mQuery.id(R.id.tv_start_time).getText());
        params.put("end_time", mQuery.id(R.id.tv_end_time).getText());
        params.put("allow_cates", allowCates);
        params.put("allow_goods", allowGoods);
        // Each channel's checked state is sent as "1" or "0", the same encoding onAccessComplete
        // reads back.
        params.put("on_line", mCtvButTypeUp.isChecked() ? "1" : "0");
        params.put("on_shop", mCtvButTypeDown.isChecked() ? "1" : "0");
        // Edit mode is recognised by the button label that initData sets, so "id" is sent only
        // when an existing record is being changed.
        if(mQuery.id(R.id.btn_establish).getText().equals("修改折扣")) {
            params.put("id", mId);
        }
        // The response arrives in onAccessComplete with flag "discount".
        mQuery.request().setFlag("discount").setParams2(params).showDialog(true).byPost(Urls.SHOP_SET_DISCOUNT, this);
    }

    private void getViewMessage() {
        Map<String,String> params = new HashMap<>();
        params.put("id", mId);
        // The response arrives in onAccessComplete with flag "msg", which fills the form.
        mQuery.request().setFlag("msg").setParams2(params).showDialog(true).byPost(Urls.SHOP_DISCOUNT_MESSAGE, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishActivity(false);
                break;
            case R.id.tv_start_time:
                setStarTimeView(mTvStarTime, "开始时间", true);
                break;
            case R.id.tv_end_time:
                setStarTimeView(mTvEndTime, "结束时间", false);
                break;
            case R.id.tv_reduction_yuan_tip:
                // 选择开始时间的时候把真正的时间选出,再选择结束时间
                setStarTimeView2(true, "开始时间");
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
            case R.id.ctv_buy_type_down:
                if (mCtvButTypeDown.isChecked()) {
                    mCtvButTypeDown.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeDown.setChecked(false);
                } else {
                    mCtvButTypeDown.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeDown.setChecked(true);
                }
                break;
            case R.id.tv_select_goods:
                // 跳转选择限制商品
                startActivityForResult(new Intent(this, ApplyRangeActivity.class), 10010);
                break;
            case R.id.btn_establish:
                if (judgeEmpty()) {
                    setDiscount();
                }
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with its own message. The
     * hours and date fields are judged by comparing against their placeholder texts, so those
     * strings must match the layout's initial text exactly.
     */
    private boolean judgeEmpty() {
        if (!mCtvButTypeUp.isChecked()
                && !mCtvButTypeDown.isChecked()) {
            T.showMessage(this, "请选择支持买单方式");
            return false;
        }
        if (TextUtils.isEmpty(mQuery.id(R.id.et_full_money).getText())) {//中间减或者折扣价
            T.showMessage(this, "请填写折扣");
            return false;
        }
        if (mQuery.id(R.id.tv_reduction_yuan_tip).getText().equals("请选择活动时间")) {//实际的时间
            T.showMessage(this, "请选择活动时间");
            return false;
        }
        if (!allowSelect) {
            T.showMessage(this, "请选择适用商品");
            return false;
        }
        if (mQuery.id(R.id.tv_start_time).getText().equals("开始有效期")) {//开始的结束时间
            T.showMessage(this, "请选择开始有效期");
            return false;
        }
        if (mQuery.id(R.id.tv_end_time).getText().equals("结束有效期")) {//开始的结束时间
            T.showMessage(this, "请选择结束有效期");
            return false;
        }
        return true;
    }

    /**
     * Opens a year-month-day picker for one of the two date fields; start tells the callback which
     * shared fields to update.
     */
    private void setStarTimeView(final TextView tView, String title, final boolean start) {//限时改变
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Only the end picker gets a lower bound at the chosen start date; Calendar months are
        // zero-based, hence the minus one. The start picker's lower bound stays at the current
        // day.
        if (start == false && mStartData != null) {//添加限制
            startDate.set(Integer.parseInt(mStartData[0]),
                    Integer.parseInt(mStartData[1]) - 1,
                    Integer.parseInt(mStartData[2]));
        }
        if (mStartData != null) {//添加限制
            endDate.set(Integer.parseInt(mStartData[0]),
                    Integer.parseInt(mStartData[1]) - 1,
                    Integer.parseInt(mStartData[2]));
        }
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
                // Equal dates pass because the test is strict. A pick is checked before it is
                // stored, so a rejected one leaves the Date fields, timestamps, start parts and
                // text field as they were.
                long startStamp = start ? date.getTime() : StartTimeStamp;
                long endStamp = start ? EndTimeStamp : date.getTime();
                if (startStamp != 0 && endStamp != 0 && startStamp > endStamp) {
                    T.showLongMessage(DiscountActivity.this, "开始时间不能大于结束时间");
                    return;
                }
                if (start) {
                    mDataStart = date;
                    StartTimeStamp = date.getTime();
                    // The parts are kept so the next end picker can be bounded by this start date.
                    mStartData = formatYMD.format(date).split("-");
                } else {
                    mDataEnd = date;
                    EndTimeStamp = date.getTime();
                    formatYMD.format(date);
                }
                setTimeTip();
                // The shown text is yyyy-MM-dd, and setDiscount posts it unchanged as
                // start_time or end_time.
                tView.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(16)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setBgColor(0xffffffff)//滚轮背景颜色
                .setDate(endDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, null)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒//分别对应年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Builds the tip "starts in N days, valid for M days" and colours the two numbers. The first
     * span starts at index 6, just after the six-character prefix, and covers the digits of N. The
     * second ends one character before the end, skipping the trailing 天, and covers the digits of
     * M; for M of "12" it spans the last three characters minus the final one.
     */
    private void setTimeTip() {
        if (mDataStart != null && mDataEnd != null) {
            mTvDataTip.setVisibility(View.VISIBLE);
            // A start and end on the same day give a gap of 0, which is shown as 1 day. Any other
            // range shows the plain difference, so two consecutive days show 1.
            String day = getGapCount(mDataStart, mDataEnd).equals("0") ? "1" : getGapCount(mDataStart, mDataEnd);

            Date date = new Date(System.currentTimeMillis());
            String tip = "折扣活动将于" + getGapCount(date, mDataStart) + "天后开始，有效期" + day + "天";
            SpannableString tipSpan = new SpannableString(tip);
            tipSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 6,
                    6 + getGapCount(date, mDataStart).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), tip.length() - (day.length() + 1),
                    tip.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvDataTip.setText(tipSpan);
        }
    }

    /**
     * Moves both dates to local midnight and divides the millisecond difference by 86,400,000, so
     * only calendar days count. For example, 15:00 on one day to 09:00 two days later gives
     * 172,800,000 / 86,400,000 = "2". The result is negative when endDate is before startDate.
     */
    private String getGapCount(Date startDate, Date endDate) {//相差天数

        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return String.valueOf((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));

    }
    /**
     * Hold the first picker's result while the second picker is open, so the two picks can be
     * compared and joined.
     */
    private long mStartTime, mEndTime;//全局变量先存起来，然后获取到结束后处理
    private String mStartTimeText, mEndTimeText;
    /**
     * An hours-and-minutes picker that runs twice: the start pick stores its value and opens the
     * end pick, and the end pick is checked against the start before the joined text is written.
     * Cancelling either picker leaves the hours field unchanged.
     */
    private void setStarTimeView2(final boolean start, String title) {//限时改变
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");
                if (start) {
                    mStartTimeText = formatHM.format(date);
                    mStartTime = date.getTime();
//                    开始时间选完进入结束时间
                    setStarTimeView2( false, "结束时间");
                    Logger.wtf("" + mStartTime);
                } else {
                    mEndTimeText = formatHM.format(date);
                    mEndTime = date.getTime();
                    // The picks are compared as full timestamps, so equal times pass. A rejected
                    // end leaves the field at its earlier text.
                    if (mStartTime > mEndTime) {
                        T.showMessage(DiscountActivity.this, "开始时间不能小于结束时间");
                    } else {
                        // Writes the "HH:mm-HH:mm" form that setDiscount splits on the dash and
                        // that judgeEmpty checks against its placeholder.
                        mQuery.text(R.id.tv_reduction_yuan_tip, mStartTimeText + "-" + mEndTimeText);
                        mQuery.id(R.id.tv_reduction_yuan_tip).textColor("#181818");
                    }
                    Logger.wtf("" + mEndTime);
                }
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(16)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setBgColor(0xffffffff)//滚轮背景颜色
                .setDate(null)// 如果不设置的话，默认是系统时间
                .setRangDate(null, null)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒//分别对应年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true)//是否显示为对话框样式
                .build();
        pvTime.show();
    }
    @Override
    public void onBackPressed() {
        finishActivity(false);
    }

    /**
     * Always returns result code 10012. Only a successful save passes true, which adds the
     * "refresh" extra and sets OverallReductionActivity's static refresh flag; back navigation
     * passes false.
     */
    private void finishActivity(boolean refresh) {
        Intent intent = new Intent();
        if(refresh) {
            intent.putExtra("refresh", "refresh");
            OverallReductionActivity.refresh = true;
        }
        setResult(10012, intent);
        finish();
    }

    /**
     * 接收到选择商品的 id
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an intent with a non-empty "refresh" extra changes the selection; any other return
        // keeps the earlier choice and allowSelect as they were.
        if (!TextUtils.isEmpty(data.getStringExtra("refresh"))) {
            allowCates = data.getStringExtra("allow_cates");
            allowGoods = data.getStringExtra("allow_goods");
            Logger.wtf("分类id：" + allowCates);
            Logger.wtf("商品id：" + allowGoods);
            mQuery.id(R.id.tv_select_goods).textColor("#181818");
            // Empty category and goods lists both mean the discount covers the whole store.
            if (allowCates.equals("") && allowGoods.equals("")) {
                mQuery.text(R.id.tv_select_goods, "全场通用");
            } else {
                mQuery.text(R.id.tv_select_goods, "仅限指定商品使用");
            }
            allowSelect = true;
        }
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String result, VolleyError volleyError, String flag) {
        // NetResult.isSuccess screens the response first; the flag then picks submit handling or
        // form filling.
        if(NetResult.isSuccess(this, isSuccess, result, volleyError)) {
            if(flag.equals("discount")) {
                Logger.wtf(result);
                T.showMessage(this, JSON.parseObject(result).getString("msg"));
                // The server's msg is shown, then the screen closes with a refresh result.
                finishActivity(true);
            }

            if(flag.equals("msg")) {
                Logger.wtf(result);
                // A loaded record counts as having goods selected, so an edit can be submitted
                // without opening ApplyRangeActivity again.
                JSONObject dataMessage = JSON.parseObject(result).getJSONObject("data");
                allowCates = dataMessage.getString("allow_cates");
                allowGoods = dataMessage.getString("allow_goods");
                allowSelect = true;

//                是否支持平台买单 0 不支持，1支持
                if(dataMessage.getString("on_line").equals("0")) {
                    mCtvButTypeUp.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeUp.setChecked(false);
                } else {
                    mCtvButTypeUp.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeUp.setChecked(true);
                }
//                是否支持实体店买单 0 不支持，1支持
                if(dataMessage.getString("on_shop").equals("0")) {
                    mCtvButTypeDown.setCompoundDrawables(mImgUnSelect, null, null, null);
                    mCtvButTypeDown.setChecked(false);
                } else {
                    mCtvButTypeDown.setCompoundDrawables(mImgSelect, null, null, null);
                    mCtvButTypeDown.setChecked(true);
                }
//                折扣
                mQuery.text(R.id.et_full_money, dataMessage.getString("discount"));
//                折扣时间选择
                mQuery.text(R.id.tv_reduction_yuan_tip, dataMessage.getString("start_hours") + "-" + dataMessage.getString("end_hours"));
                mQuery.id(R.id.tv_select_goods).textColor("#181818");
                if (allowCates.equals("") && allowGoods.equals("")) {
                    mQuery.text(R.id.tv_select_goods, "全场通用");
                } else {
                    mQuery.text(R.id.tv_select_goods, "仅限指定商品使用");
                }
//                开始结束时间
                mQuery.text(R.id.tv_start_time, dataMessage.getString("start_time"));
                mQuery.text(R.id.tv_end_time, dataMessage.getString("end_time"));
                // The loaded start feeds the start/end order check when only a new end is picked.
                try {
                    StartTimeStamp = new SimpleDateFormat("yyyy-MM-dd").parse(dataMessage.getString("start_time")).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
//                开始结束时间说明
                mTvDataTip.setVisibility(View.GONE);
            }
        }
    }
}
