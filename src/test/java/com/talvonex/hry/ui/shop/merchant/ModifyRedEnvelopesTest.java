/*
 * Robolectric tests for the screen that edits a red envelope or coupon. It shows the current
 * remaining amount and count as hints and loads the start and end times into labels. Submit
 * refuses empty fields and any drop in the remaining amount or count. An accepted change writes
 * new now_price and now_counts values to the fake server, returns 10012 with a refresh extra and
 * finishes. Date picks refuse a start that falls after the end.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyRedEnvelopesTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    private Activity activity;

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void submit(String price, String num) {
        ((EditText) activity.findViewById(R.id.et_price)).setText(price);
        ((EditText) activity.findViewById(R.id.et_num)).setText(num);
        activity.findViewById(R.id.tv_release_red_envelopes).performClick();
        // Settling lets the submit reach the fake server and its toast appear before the caller
        // asserts.
        screens.settle();
    }

    /** Opens the date label's picker and picks today + days at 10:00; returns the label's text. */
    private String pickDay(int label, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        activity.findViewById(label).performClick();
        screens.pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 10, 0);
        // %tF formats the Calendar as yyyy-MM-dd. The fixed time matches the 10:00 passed to the
        // picker.
        return String.format("%tF 10:00:00", day);
    }

    private JSONObject envelope(int id) {
        // Ids map to array index id - 1, so the envelopes are expected to sit in id order starting
        // at 1.
        return screens.server.state().getJSONArray("red_envelopes").getJSONObject(id - 1);
    }

    @Test
    public void updatesEnvelopeOnServer() {
        activity = screens.start(ModifyRedEnvelopesActivity.class, "id", "1", "type", "hongbao");
        assertEquals("修改红包", text(R.id.tv_title).getText().toString());
        // The hints hold the current remaining values, 60 and 12, which the new values must not go
        // below.
        assertEquals("60", text(R.id.et_price).getHint().toString());
        assertEquals("12", text(R.id.et_num).getHint().toString());
        assertEquals("2024-06-01 00:00:00", text(R.id.tv_start_time).getText().toString());
        assertEquals("2030-12-31 23:59:59", text(R.id.tv_end_time).getText().toString());
        String end = pickDay(R.id.tv_end_time, 30);
        assertEquals(end, text(R.id.tv_end_time).getText().toString());

        // 80 is above the hint of 60 and 15 is above 12, so both growth checks pass.
        submit("80", "15");
        assertEquals("修改成功", screens.toast());
        JSONObject item = envelope(1);
        assertEquals("80", item.getString("now_price"));
        assertEquals("15", item.getString("now_counts"));
        assertEquals("120", item.getString("price"));
        assertEquals("23", item.getString("counts"));
        // Only the end was picked, so the loaded start is stored as it was.
        assertEquals("2024-06-01 00:00:00", item.getString("start_time"));
        assertEquals(end, item.getString("end_time"));
        assertEquals(10012, shadowOf(activity).getResultCode());
        assertEquals("refresh", shadowOf(activity).getResultIntent().getStringExtra("refresh"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void amountAndCountMayOnlyGrow() {
        activity = screens.start(ModifyRedEnvelopesActivity.class, "id", "13", "type", "yhq");
        assertEquals("修改优惠券", text(R.id.tv_title).getText().toString());
        submit("", "");
        assertEquals("请输入金额", screens.toast());
        submit("1200", "");
        assertEquals("请输入数目", screens.toast());
        // 1199.5 is below the current 1200, so it is refused even though the count of 90 would
        // grow.
        submit("1199.5", "90");
        assertEquals("剩余金额只可增加", screens.toast());
        // An amount equal to 1200 passes, because the toast moves on to the count, and 79 is below
        // 80.
        submit("1200", "79");
        assertEquals("剩余个数只可增加", screens.toast());
        assertEquals("1200", envelope(13).getString("now_price"));
        // Every refused submit left the stored values at 1200 and 80.
        assertEquals("80", envelope(13).getString("now_counts"));

        // Once both dates were picked here, a start after the end is refused and not shown.
        pickDay(R.id.tv_end_time, 2);
        // A start 5 days ahead falls after the end picked just before, so it is refused and the
        // label keeps the loaded start.
        pickDay(R.id.tv_start_time, 5);
        assertEquals("开始时间不能大于结束时间", screens.toast());
        assertEquals("2024-06-01 00:00:00", text(R.id.tv_start_time).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
