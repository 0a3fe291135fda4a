/*
 * Lets a merchant edit an existing red envelope or coupon, picked by the intent's "id" and "type"
 * extras. initData loads the current record by id. The response fills the start and end time
 * labels, shows the current price and count as hints, and keeps them as lower bounds. Tapping a
 * time label opens a date-time picker that keeps the start no later than the end. Submitting runs
 * the bound checks and posts the typed price, count and both label texts; on success the screen
 * closes with result code 10012 after raising OverallReductionActivity's refresh flag.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改红包或优惠卷页面
 */

public class ModifyRedEnvelopesActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private EditText mEtPrice;
    private EditText mEtNum;
    private String mId;
    private String mType;
    /**
     * Price and count from the loaded record. conditionJudge rejects any new value below them.
     */
    private double mOldMoney;
    private int mOldNum;
    /**
     * Year, month and day of the last accepted start pick, as strings split from yyyy-MM-dd. It is
     * null until a start is picked here. After that, both pickers open on that day, and the end
     * picker cannot go earlier.
     */
    private String[] mStartData = null;
    /**
     * Millisecond times of accepted picks. 0 means nothing has been picked on this screen yet,
     * even when the label shows a loaded time. A 0 on either side turns off the order check in the
     * picker callback.
     */
    private long StartTimeStamp = 0;
    private long EndTimeStamp = 0;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_red_envelopes);
    }

    @Override
    public void initData() {
        // Missing extras fall back to id "0" and type "hongbao".
        mId = getIntent().getStringExtra("id") !=null ? getIntent().getStringExtra("id") : "0";
        mType = getIntent().getStringExtra("type") !=null ? getIntent().getStringExtra("type") : "hongbao";
        // Any type other than "hongbao" gets the coupon titles.
        if (mType.equals("hongbao")){
            mQuery.text(R.id.tv_title,"修改红包");
            mQuery.text(R.id.tv_release_red_envelopes,"发布红包");
        }else {
            mQuery.text(R.id.tv_title,"修改优惠券");
            mQuery.text(R.id.tv_release_red_envelopes,"发布优惠券");
        }
        // Loads the record being edited. The response is handled under flag "msg".
        getViewMessage();
    }

    @Override
    public void initView() {
        mQuery.id(R.id.back).clicked(this);
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mEtPrice = findViewById(R.id.et_price);
        mEtNum = findViewById(R.id.et_num);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mQuery.id(R.id.tv_release_red_envelopes).clicked(this);
    }

    /**
     * Posts only the id. The "msg" response supplies the shown values and the lower bounds.
     */
    private void getViewMessage(){
        Map<String, String> map = new HashMap<>();
        map.put("id",mId);
        mQuery.request().setFlag("msg").setParams2(map)
                .showDialog(true).byPost(Urls.SHOP_RED_ENVELOPES_MODIFY,this);
    }

    /**
     * Sends the fields as they appear on screen. Price and count are sent as typed. Each time is
     * sent as its label text, which is either the loaded server value or a picker result in
     * yyyy-MM-dd HH:mm:ss.
     */
    private void setModifyRedEnvelopes(){
        Map<String, String> map = new HashMap<>();
        map.put("id",mId);
        map.put("now_price",mEtPrice.getText().toString());
        map.put("now_counts",mEtNum.getText().toString());
        map.put("start_time",mTvStartTime.getText().toString());
        map.put("end_time",mTvEndTime.getText().toString());
        mQuery.request().setFlag("mod").setParams2(map)
                .showDialog(true).byPost(Urls.SHOP_RED_ENVELOPES_MODIFY_OPERATION,this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back://返回
                finishActivity(false);
                break;
            case R.id.tv_start_time://开始时间
                setStarTimeView(mTvStartTime,"开始时间",true);
                break;
            case R.id.tv_end_time://结束时间
                setStarTimeView(mTvEndTime,"结束时间",false);
                break;
            case R.id.tv_release_red_envelopes://发布
                // A failed check shows its own message and sends no request.
                if (!conditionJudge())break;
                setModifyRedEnvelopes();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so the user sees one message at a time.
     * Example: with a loaded price of 50, typing 40 fails with the "only increase" message, while
     * 50 or 60 passes. The count check works the same way on whole numbers.
     */
    private boolean conditionJudge(){
        if (TextUtils.isEmpty(mEtPrice.getText())){
            T.showMessage(this,"请输入金额");
            return false;
        }
        if (TextUtils.isEmpty(mEtNum.getText())){
            T.showMessage(this,"请输入数目");
            return false;
        }
        if (Double.parseDouble(mEtPrice.getText().toString()) < mOldMoney){
            T.showMessage(this,"剩余金额只可增加");
            return false;
        }
        if (Integer.parseInt(mEtNum.getText().toString()) < mOldNum){
            T.showMessage(this,"剩余个数只可增加");
            return false;
        }
        return true;
    }

    @Override
    public void onAccessComplete(boolean bResult, String res, VolleyError error, String flag) {
        // When NetResult.isSuccess is false, neither branch runs and the screen stays open
        // unchanged.
        if (NetResult.isSuccess(this,bResult,res,error)){
            if (flag.equals("msg")){
                JSONObject jsonObject = JSONObject.parseObject(res).getJSONObject("data");
                // Current values go in as hints, not text, so the fields stay empty and fail
                // conditionJudge until the user types something.
                mEtPrice.setHint(jsonObject.getString("now_price"));
                mEtNum.setHint(jsonObject.getString("now_counts"));
                mTvStartTime.setText(jsonObject.getString("start_time"));
                mTvEndTime.setText(jsonObject.getString("end_time"));
                // These become the minimums for conditionJudge. Until this response arrives they
                // stay 0, so any non-negative entry passes.
                mOldMoney = jsonObject.getDoubleValue("now_price");
                mOldNum = jsonObject.getInteger("now_counts");
            }
            if (flag.equals("mod")){
                Logger.wtf(res);
                T.showMessage(this,JSONObject.parseObject(res).getString("msg"));
                // Passes true so the caller is told to refresh.
                finishActivity(true);
            }
        }
    }

    /**
     * Builds a new picker on each tap. Both pickers open on the last accepted start day if there
     * is one, otherwise on now. The lower bound of the range is that start day for the end picker
     * and now for the start picker.
     */
    private void setStarTimeView(TextView view, String title, boolean start) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate =  Calendar.getInstance();
        if(!start){
            if(mStartData != null)
                startDate.set(Integer.parseInt(mStartData[0]),Integer.parseInt(mStartData[1])-1, Integer.parseInt(mStartData[2]));
        }
        if(mStartData != null)
            selectedDate.set(Integer.parseInt(mStartData[0]),Integer.parseInt(mStartData[1])-1, Integer.parseInt(mStartData[2]));
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Order is checked, once both times are known, before the pick is stored. A
                // rejected pick leaves the shown text and the stored times unchanged.
                long startStamp = start ? date.getTime() : StartTimeStamp;
                long endStamp = start ? EndTimeStamp : date.getTime();
                if(startStamp != 0 && endStamp != 0){
                    // Example: a start at 10:00 with an end picked at 09:00 on the same day gives
                    // startStamp > endStamp, so the pick is refused. Equal times pass.
                    if(startStamp > endStamp){
                        T.showLongMessage(ModifyRedEnvelopesActivity.this,"开始时间不能大于结束时间");
                        return;
                    }
                }
                if(start){
                    StartTimeStamp = date.getTime();
                    // Only year, month and day are kept, so the end picker's lower bound is the
                    // start day, not the start time.
                    mStartData = sdf.format(date).split("-");
                }else{
                    EndTimeStamp = date.getTime();
                }
                // The label shows the full date and time, and setModifyRedEnvelopes sends it
                // unchanged.
                view.setText(getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(16)//标题文字大小
                .setTitleText(title)//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setDate(selectedDate)// 默认选中当前时间
                .setRangDate(startDate,null)// 起始终止年月日设定
                .setLabel("年","月","日","时","分","秒")//默认设置为年月日时分秒
                .isCenterLabel(true)
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    /**
     * Formats to the second using the device's default locale and time zone.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Sends the system back press through finishActivity so the caller still gets a result.
     */
    @Override
    public void onBackPressed() {
        finishActivity(false);
    }

    /**
     * Every exit returns result code 10012. Only a successful submit passes true, which adds the
     * "refresh" extra and sets OverallReductionActivity.refresh. Back presses pass false.
     */
    private void finishActivity(boolean refresh){
        Intent intent = new Intent();
        if (refresh){
            intent.putExtra("refresh","refresh");
            OverallReductionActivity.refresh = true;
        }
        setResult(10012,intent);
        finish();
    }
}
