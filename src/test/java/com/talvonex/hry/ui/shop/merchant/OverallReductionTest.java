/*
 * Robolectric tests for the merchant promotion list screen, opened once for each of four type
 * values: full_reduction, discount, red_packet and yhq. Each test starts the screen through the
 * ScreenRule against the rule's server state. It finds each tab's fragment page by the page's
 * "type" argument and reads text from bound rows of that page's RecyclerView. The checks cover the
 * title, button and create target for each type, tab filtering, paging that stops at an empty
 * page, the empty view, and the status toggle that asks for confirmation before it changes the
 * server record. They also check that a reused view holder drops the styling of the row it showed
 * before.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverallReductionTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /** The "tab" page's list. */
    private static RecyclerView list(OverallReductionActivity activity, String tab) {
        // A page is matched by its "type" argument and not by its position, so the lookup works in
        // whatever order the fragment manager keeps the pages. Only OverallReductionFragment
        // instances are considered.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OverallReductionFragment && tab.equals(f.getArguments().getString("type"))) return f.getView().findViewById(R.id.rv_overall_reduction);
        }
        // Throwing here makes a missing tab fail with its name, instead of failing later with a
        // NullPointerException.
        throw new AssertionError("no page " + tab);
    }

    private static String text(RecyclerView rv, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // read only rows that are already on screen.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTypeHasItsLookTabsListAndCreateScreen() {
        // Each row holds the type extra, the title, the button colour, the button text, the id of
        // the row's name view, the first row's name, the row count of the "all" page, the screen
        // that create opens and the "type" extra passed to it. Coupon and red packet both open
        // ReleaseRedEnvelopesActivity and differ only in that extra.
        Object[][] types = {
                {"full_reduction", "满减活动", "#06C0A2", "创建满减", R.id.tv_reduction_title, "满80减8，满150减20，满300减50", 3, EstablishOverallReductionActivity.class, "establish"},
                {"discount", "折扣活动", "#FF4B45", "创建折扣活动", R.id.tv_reduction_title, "限时7折", 3, DiscountActivity.class, "establish"},
                {"red_packet", "红包信息", "#FF4444", "发布红包", R.id.tv_red_envelopes_name, "老客回馈红包", 10, ReleaseRedEnvelopesActivity.class, "hongbao"},
                {"yhq", "优惠券信息", "#FF7200", "发布优惠券", R.id.tv_red_envelopes_name, "清明踏青券", 3, ReleaseRedEnvelopesActivity.class, "yhq"}};
        for (Object[] t : types) {
            OverallReductionActivity activity = screens.start(OverallReductionActivity.class, "type", (String) t[0]);
            assertEquals(t[1], ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            Button button = activity.findViewById(R.id.btn_establish);
            assertEquals(t[3], button.getText().toString());
            // The button background is expected to be a GradientDrawable tinted for the type. A
            // different drawable kind fails on this cast before the colour is compared.
            assertEquals(Color.parseColor((String) t[2]), ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
            TabLayout tabs = activity.findViewById(R.id.stl_overall_reduction);
            // There are four tabs for every type, and index 3 is the page looked up elsewhere as
            // "ended".
            assertEquals(4, tabs.getTabCount());
            assertEquals("已结束", tabs.getTabAt(3).getText().toString());
            RecyclerView all = list(activity, "all");
            // t[6] is a boxed Integer and the int count is autoboxed, so assertEquals compares
            // them with Integer.equals.
            assertEquals(t[6], all.getAdapter().getItemCount());
            assertEquals(t[5], text(all, 0, (Integer) t[4]));

            button.performClick();
            // Create must use startActivityForResult with request code 10010. A plain
            // startActivity leaves this null, and the next line then fails.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(10010, started.requestCode);
            assertEquals(((Class<?>) t[7]).getName(), started.intent.getComponent().getClassName());
            assertEquals(t[8], started.intent.getStringExtra("type"));
        }
    }

    @Test
    public void tabsFilterPagesLoadUntilAnEmptyPageAndNoneShowsTheEmptyView() {
        OverallReductionActivity activity = screens.start(OverallReductionActivity.class, "type", "red_packet");
        // The red packet's ongoing page shows one full first page of 10 rows.
        assertEquals(10, list(activity, "ongoing").getAdapter().getItemCount());
        RecyclerView all = list(activity, "all");
        // Each pass scrolls to the last row and settles. The first pass loads page 2, giving 10 +
        // 2 = 12 rows. The later passes reach the empty page and must leave the count at 12, not
        // duplicate rows.
        for (int expected : new int[]{12, 12, 12}) {
            all.scrollToPosition(all.getAdapter().getItemCount() - 1);
            screens.settle();
            assertEquals(expected, all.getAdapter().getItemCount());
        }
        assertEquals("新客专享红包", text(all, 11, R.id.tv_red_envelopes_name));

        ((TabLayout) activity.findViewById(R.id.stl_overall_reduction)).getTabAt(3).select();
        screens.settle();
        RecyclerView ended = list(activity, "ended");
        assertEquals(1, ended.getAdapter().getItemCount());
        assertEquals("春节红包", text(ended, 0, R.id.tv_red_envelopes_name));

        // Emptying the discounts array before a fresh start makes the first page empty. The
        // adapter then reports one item, the empty view, and its text is read from child 0 because
        // it has no data row.
        screens.server.state().getJSONArray("discounts").clear();
        activity = screens.start(OverallReductionActivity.class, "type", "discount");
        all = list(activity, "all");
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("暂无数据", ((TextView) all.getChildAt(0)).getText().toString());
    }

    @Test
    public void statusButtonConfirmsFlipsOnTheServerAndReloads() {
        // Each row holds the type extra, the server collection, the id of the record shown in row
        // 1, the id of the status control and the confirmation message. The coupon uses a
        // different control and is stored in red_envelopes.
        Object[][] types = {
                {"full_reduction", "reductions", "2", R.id.sb_reduction_down, "确定上架该满减活动"},
                {"discount", "discounts", "2", R.id.sb_reduction_down, "确定上架该折扣活动"},
                {"yhq", "red_envelopes", "14", R.id.tv_lower_shelf, "确定上架该优惠券"}};
        for (Object[] t : types) {
            OverallReductionActivity activity = screens.start(OverallReductionActivity.class, "type", (String) t[0]);
            RecyclerView all = list(activity, "all");
            assertEquals("上架", text(all, 1, (Integer) t[3]));
            // Row 1 starts with the put-on-shelf label. The click only opens an AlertDialog, and
            // the server is not changed until confirm.
            all.findViewHolderForAdapterPosition(1).itemView.findViewById((Integer) t[3]).performClick();
            screens.settle();
            assertEquals(t[4], shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            screens.confirm();
            // After confirm, the record's status is "1" and the list reloads, so row 1 now shows
            // the take-off label. The page is looked up again to read the reloaded list.
            assertEquals("1", screens.record((String) t[1], (String) t[2]).getString("status"));
            assertEquals("下架", text(list(activity, "all"), 1, (Integer) t[3]));
        }
        // The toast is checked once, after all three types have been flipped.
        assertEquals("操作成功", screens.toast());
    }

    @Test
    public void reusedRowsResetColourAndVisibilityAndFailedPageIsAskedAgain() {
        RecyclerView rv = list(screens.start(OverallReductionActivity.class, "type", "full_reduction"), "all");
        RecyclerView.Adapter a = rv.getAdapter();
        // Binding one holder by hand to row 1 and then to row 2 imitates recycling. Row 2 must end
        // in #181818 whatever colour row 1 set.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, 1);
        a.bindViewHolder(h, 2);
        assertEquals(Color.parseColor("#181818"), ((TextView) h.itemView.findViewById(R.id.tv_reduction_title)).getCurrentTextColor());

        OverallReductionActivity activity = screens.start(OverallReductionActivity.class, "type", "red_packet");
        rv = list(activity, "all");
        a = rv.getAdapter();
        // Row 9's bean has str3, str4 and str5 emptied before binding. Rebinding the same holder
        // to row 0 must show the use, not-use and type views again and restore the name colour.
        RedEnvelopesMessageBean gone = (RedEnvelopesMessageBean) ((BaseQuickAdapter) a).getData().get(9);
        gone.setStr3("");
        gone.setStr4("");
        gone.setStr5("");
        h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, 9);
        a.bindViewHolder(h, 0);
        assertEquals(Color.parseColor("#181818"), ((TextView) h.itemView.findViewById(R.id.tv_red_envelopes_name)).getCurrentTextColor());
        for (int id : new int[]{R.id.tv_use, R.id.tv_not_use, R.id.tv_type}) assertEquals(View.VISIBLE, h.itemView.findViewById(id).getVisibility());

        // The page-2 request fails and the list keeps its 10 rows. The next plain scrollEnd asks
        // for page 2 again and brings row 11 in.
        assertEquals(10, screens.scrollEndFailing(rv, "red_envelopes"));
        screens.scrollEnd(rv);
        assertEquals("新客专享红包", ((RedEnvelopesMessageBean) ((BaseQuickAdapter) a).getData().get(11)).getName());
    }
}
