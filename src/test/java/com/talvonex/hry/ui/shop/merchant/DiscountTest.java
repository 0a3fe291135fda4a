/*
 * Robolectric tests for the screen that creates or modifies a limited-time discount. A test
 * chooses a buy channel and types a rate. It picks the daily hours with two chained time pickers
 * and the valid dates with a date picker. It sets the scope from the result of ApplyRangeActivity
 * and then submits. The tests read the stored record back through the rule's fake server and check
 * the toasts and result codes. They also check that submit reports gaps in a fixed order and that
 * a start later than the end is refused.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /**
     * Set by each test before any helper runs, because every helper reads it.
     */
    private DiscountActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Settling after each click lets pickers open and network replies arrive before the next
        // step.
        screens.settle();
    }

    /** Opens the hours window and picks from and to (hour, minute) in the two chained pickers. */
    private void hours(int fromH, int fromM, int toH, int toM) {
        click(R.id.tv_reduction_yuan_tip);
        // The first pick sets the from time and the second sets the to time, so swapping the calls
        // swaps the hours.
        screens.pick(2030, 1, 1, fromH, fromM);
        screens.pick(2030, 1, 1, toH, toM);
    }

    /** Picks today + days in the date picker that tv opens and returns that day as shown. */
    private String date(int tv, int days) {
        click(tv);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH counts from 0, so January reaches the picker as 1.
        screens.pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0);
        // The returned string uses the same yyyy-MM-dd format as the label, so a test can compare
        // it to the label or to the stored start_time and end_time.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void createWithHoursDatesChannelsAndScopeStoresIt() {
        activity = screens.start(DiscountActivity.class, "type", "establish");
        assertEquals("创建限时折扣", text(R.id.tv_title));
        // Checking ctv_buy_type_down is what makes the stored record show on_line 0 and on_shop 1
        // below.
        click(R.id.ctv_buy_type_down);
        ((EditText) activity.findViewById(R.id.et_full_money)).setText("8.8");
        hours(9, 30, 18, 0);
        assertEquals("09:30-18:00", text(R.id.tv_reduction_yuan_tip));
        String start = date(R.id.tv_start_time, 1);
        String end = date(R.id.tv_end_time, 3);
        assertEquals(start, text(R.id.tv_start_time));
        // A start 1 day ahead and an end 3 days ahead give a tip of "starts in 1 day" and "valid
        // for 2 days", the difference 3 - 1.
        assertEquals("折扣活动将于1天后开始，有效期2天", text(R.id.tv_data_tip));

        click(R.id.tv_select_goods);
        ShadowActivity.IntentForResult range = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApplyRangeActivity.class.getName(), range.intent.getComponent().getClassName());
        // Request code 10040 with empty allow_cates and allow_goods makes the label read as valid
        // store-wide.
        shadowOf(activity).receiveResult(range.intent, 10040, new Intent()
                .putExtra("allow_cates", "").putExtra("allow_goods", "").putExtra("refresh", "refresh"));
        assertEquals("全场通用", text(R.id.tv_select_goods));

        click(R.id.btn_establish);
        assertEquals("创建成功", screens.toast());
        // Three discounts exist before the test, as the next test checks, so the new one is stored
        // as id 4.
        JSONObject d = screens.record("discounts", "4");
        // allow_cates and allow_goods are joined with no space. Both are empty, so the expected
        // string ends right after the space that follows on_shop.
        assertEquals("8.8 09:30 18:00 " + start + " " + end + " 0 1 ", d.getString("discount") + " " + d.getString("start_hours") + " " + d.getString("end_hours") + " "
                + d.getString("start_time") + " " + d.getString("end_time") + " " + d.getString("on_line") + " " + d.getString("on_shop") + " " + d.getString("allow_cates") + d.getString("allow_goods"));
        assertEquals(10012, shadowOf(activity).getResultCode());
        assertEquals("refresh", shadowOf(activity).getResultIntent().getStringExtra("refresh"));
        // The static flag outlives this activity and this test, so it is set back to false and the
        // next test does not start with it set.
        OverallReductionActivity.refresh = false;
    }

    @Test
    public void submitNamesTheFirstGapInJudgeEmptysOrder() {
        activity = screens.start(DiscountActivity.class, "type", "establish");
        click(R.id.btn_establish);
        // Each submit is expected to toast only the first gap in order: buy channel, rate, hours,
        // scope, start date, end date.
        assertEquals("请选择支持买单方式", screens.toast());
        click(R.id.ctv_buy_type_up);
        click(R.id.btn_establish);
        assertEquals("请填写折扣", screens.toast());
        ((EditText) activity.findViewById(R.id.et_full_money)).setText("9");
        // An end hour before the start hour is refused as soon as it is picked. The hours stay
        // unset, which is why the next submit still asks for the activity time.
        hours(18, 0, 9, 0);
        assertEquals("开始时间不能小于结束时间", screens.toast());
        click(R.id.btn_establish);
        assertEquals("请选择活动时间", screens.toast());
        // Equal from and to times are accepted, because the next submit moves on to the scope.
        hours(9, 0, 9, 0);
        click(R.id.btn_establish);
        assertEquals("请选择适用商品", screens.toast());
        click(R.id.tv_select_goods);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 10040, new Intent()
                .putExtra("allow_cates", "1").putExtra("allow_goods", "").putExtra("refresh", "refresh"));
        click(R.id.btn_establish);
        assertEquals("请选择开始有效期", screens.toast());
        date(R.id.tv_start_time, 0);
        click(R.id.btn_establish);
        assertEquals("请选择结束有效期", screens.toast());
        // The tip stays hidden while only the start date is set.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_data_tip).getVisibility());
        // None of the failed submits added a record.
        assertEquals(3, screens.server.state().getJSONArray("discounts").size());
    }

    @Test
    public void modifyLoadsTheDiscountThenUpdatesIt() {
        activity = screens.start(DiscountActivity.class, "type", "modify", "id", "2");
        assertEquals("修改限时折扣", text(R.id.tv_title));
        // Record 2 loads its rate, its hours joined with a dash, its start date and a scope label
        // that limits it to certain goods.
        assertEquals("9 17:00-21:00 2024-07-01 仅限指定商品使用", text(R.id.et_full_money) + " " + text(R.id.tv_reduction_yuan_tip) + " "
                + text(R.id.tv_start_time) + " " + text(R.id.tv_select_goods));
        assertTrue(((CheckedTextView) activity.findViewById(R.id.ctv_buy_type_down)).isChecked());
        ((EditText) activity.findViewById(R.id.et_full_money)).setText("9.5");
        click(R.id.btn_establish);
        assertEquals("修改成功", screens.toast());
        // Modify replaces record 2 in place, so the count stays at 3, and allow_cates keeps its
        // loaded value of 1.
        assertEquals(3, screens.server.state().getJSONArray("discounts").size());
        assertEquals("9.5 1", screens.record("discounts", "2").getString("discount") + " " + screens.record("discounts", "2").getString("allow_cates"));
        assertEquals(10012, shadowOf(activity).getResultCode());
        OverallReductionActivity.refresh = false;
    }

    @Test
    public void rejectedOrLoadedStartBoundsTheEnd() {
        activity = screens.start(DiscountActivity.class, "type", "establish");
        date(R.id.tv_end_time, 3);
        // A start 5 days ahead is refused against an end 3 days ahead.
        date(R.id.tv_start_time, 5);
        assertEquals("开始时间不能大于结束时间", screens.toast());
        // An end 4 days ahead is then accepted. If the refused start had been kept, 4 < 5 would
        // have been refused too.
        assertEquals(date(R.id.tv_end_time, 4), text(R.id.tv_end_time));
        // record() must return the server's own object, because the modify screen started next
        // loads this changed start_time.
        screens.record("discounts", "2").put("start_time", "2030-01-01");
        activity = screens.start(DiscountActivity.class, "type", "modify", "id", "2");
        date(R.id.tv_end_time, 1);
        // An end 1 day ahead is earlier than the loaded start, so it is refused and the label
        // keeps the loaded end.
        assertEquals("2030-12-31", text(R.id.tv_end_time));
    }
}
