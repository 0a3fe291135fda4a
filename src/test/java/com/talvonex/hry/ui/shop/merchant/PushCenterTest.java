/*
 * Robolectric tests for the push centre screen. A summary request fills the account figures and
 * sizes the header, and two tabs switch between a commission fragment and an award fragment. The
 * commission fragment has a store ranking that can be sorted, and the award fragment has status
 * filters and paging. The helpers find fragments by class and read a column by binding a fresh
 * view holder for every adapter position, so rows that are off screen are checked too. Sort order
 * is compared numerically after stripping labels. Tests change the server state before start or
 * between clicks, which shows when the screen asks the server again and when it does not. Copying
 * the invite code, redirecting users who are not push hands, and starting a withdrawal are covered
 * as well.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;
import com.talvonex.hry.ui.WithdrawActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /**
     * Each test sets this right after start, and the fragment and list helpers read it, so they
     * must not run before it is set.
     */
    private PushCenterActivity activity;

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Fragment fragment(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class is returned. A missing one fails with the
            // class's simple name.
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView list(Class<?> type) {
        // Both fragments use the same list id, so the class alone chooses which list is read.
        return fragment(type).getView().findViewById(R.id.rv_push_store);
    }

    /** The given text of every row, as the screen's adapter binds it. */
    private static List<String> column(RecyclerView rv, int id) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, using that position's view
            // type, so rows that were never laid out are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(text(holder.itemView, id));
        }
        return out;
    }

    /** The numbers in a row column, checked to be sorted up or down. */
    private static void assertSorted(RecyclerView rv, int id, boolean up) {
        List<Double> values = new ArrayList<>();
        // Every character other than a digit or dot is removed before parsing. A label followed by
        // "56" becomes 56.0 and "¥130.40" becomes 130.4. A text with no digits makes
        // Double.valueOf throw.
        for (String s : column(rv, id)) values.add(Double.valueOf(s.replaceAll("[^0-9.]", "")));
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        // Descending order is the ascending sort reversed, and equal values pass either way.
        if (!up) Collections.reverse(sorted);
        // Six stores are required, so an empty or short list cannot pass as sorted.
        assertEquals(6, values.size());
        assertEquals(sorted, values);
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        screens.settle();
    }

    private void arrow(TextView tv, int drawable) {
        // Drawables are compared by constant state, because getDrawable returns a new object on
        // each call. Index 2 of getCompoundDrawables is the right-hand drawable.
        assertSame(activity.getResources().getDrawable(drawable).getConstantState(), tv.getCompoundDrawables()[2].getConstantState());
    }

    @Test
    public void summaryShowsAccountBannerAndCommissionTab() {
        // bili is set before start, and the header height is the width times bili. On a
        // 480-pixel-wide screen that gives 360, and the bottom block's top margin is 40 less, 320.
        screens.server.state().getJSONObject("push_center").put("bili", "0.75");
        activity = screens.start(PushCenterActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("¥130.40", text(root, R.id.tv_push_balance));
        assertEquals("130.40", text(root, R.id.tv_account_num));
        assertEquals("430.40", text(root, R.id.tv_income_num));
        assertEquals("300.00", text(root, R.id.tv_withdrawal_num));
        assertEquals("HRY8K2Q7", text(root, R.id.tv_invite_code));
        assertEquals("每月25日可提现上月已结算佣金", text(root, R.id.tv_push_withdrawal_time));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) activity.findViewById(R.id.rl_push_top).getLayoutParams();
        assertEquals(width, top.width);
        // The cast to int truncates, so a fractional product rounds down.
        assertEquals((int) (width * 0.75), top.height);
        assertEquals(top.height - 40, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.rl_bottom).getLayoutParams()).topMargin);
        assertEquals("佣金收益", text(root, R.id.tv_commission));
        Fragment commission = fragment(PushCenterCommissionFragment.class);
        // The commission tab is the one shown after the summary loads.
        assertTrue(commission.isVisible());
        assertEquals(Arrays.asList("综合", "订单量", "累计佣金", "今日佣金"), Arrays.asList(text(commission.getView(), R.id.tv_push_condition_one),
                text(commission.getView(), R.id.tv_push_condition_two), text(commission.getView(), R.id.tv_push_condition_three),
                text(commission.getView(), R.id.tv_push_condition_four)));
        // The first store is read in the server's order, before any sort.
        assertEquals("鲜果坊(中山路店)", column(list(PushCenterCommissionFragment.class), R.id.tv_store_name).get(0));
    }

    @Test
    public void storeRankingTogglesDownThenUp() {
        activity = screens.start(PushCenterActivity.class);
        View view = fragment(PushCenterCommissionFragment.class).getView();
        RecyclerView rv = list(PushCenterCommissionFragment.class);
        int[][] conditions = {{R.id.ll_push_condition_two, R.id.tv_push_condition_two, R.id.tv_store_order},
                {R.id.ll_push_condition_three, R.id.tv_push_condition_three, R.id.tv_store_commission},
                {R.id.ll_push_condition_four, R.id.tv_push_condition_four, R.id.tv_store_money}};
        // Each triple holds the clickable container, its label and the row field it sorts. The
        // first click sorts descending with the down arrow and a #FF2929 label. A second click on
        // the same condition sorts ascending with the up arrow.
        for (int[] c : conditions) {
            click(view, c[0]);
            assertSorted(rv, c[2], false);
            arrow((TextView) view.findViewById(c[1]), R.drawable.integral_sort_down);
            assertEquals(Color.parseColor("#FF2929"), ((TextView) view.findViewById(c[1])).getCurrentTextColor());
            click(view, c[0]);
            assertSorted(rv, c[2], true);
            arrow((TextView) view.findViewById(c[1]), R.drawable.integral_sort_up);
        }
    }

    @Test
    public void sortRules() {
        activity = screens.start(PushCenterActivity.class);
        View view = fragment(PushCenterCommissionFragment.class).getView();
        RecyclerView rv = list(PushCenterCommissionFragment.class);
        // coming from another condition always starts at type1 (down)
        click(view, R.id.ll_push_condition_two);
        click(view, R.id.ll_push_condition_three);
        // Moving to condition three resets condition two's arrow to the neutral drawable. That is
        // why returning to two sorts descending again, not ascending.
        arrow((TextView) view.findViewById(R.id.tv_push_condition_two), R.drawable.integral_sort_null);
        click(view, R.id.ll_push_condition_two);
        assertSorted(rv, R.id.tv_store_order, false);
        arrow((TextView) view.findViewById(R.id.tv_push_condition_two), R.drawable.integral_sort_down);
        // condition one: back to the server's default order, arrows cleared
        click(view, R.id.ll_push_condition_one);
        // 56, 132, 18, 240, 75, 9 is not sorted either way, so this is the server's own order and
        // not the last sort reversed.
        assertEquals(Arrays.asList("订单数：56", "订单数：132", "订单数：18", "订单数：240", "订单数：75", "订单数：9"), column(rv, R.id.tv_store_order));
        arrow((TextView) view.findViewById(R.id.tv_push_condition_two), R.drawable.integral_sort_null);
        assertEquals(Color.parseColor("#C8C8C8"), ((TextView) view.findViewById(R.id.tv_push_condition_two)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF2929"), ((TextView) view.findViewById(R.id.tv_push_condition_one)).getCurrentTextColor());
        // tapping the selected condition one again sends nothing
        screens.server.state().getJSONArray("stores").remove(0);
        click(view, R.id.ll_push_condition_one);
        assertEquals(6, rv.getAdapter().getItemCount());
    }

    @Test
    public void openingAwardFiltersAndPages() {
        activity = screens.start(PushCenterActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_store_opening_award);
        Fragment award = fragment(PushCenterAwardFragment.class);
        View view = award.getView();
        assertTrue(award.isVisible());
        // Switching tabs hides the commission fragment instead of removing it.
        assertTrue(fragment(PushCenterCommissionFragment.class).isHidden());
        assertEquals("全部", text(view, R.id.tv_push_award_one));
        assertEquals("未通过", text(view, R.id.tv_push_award_four));
        RecyclerView rv = list(PushCenterAwardFragment.class);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("奖励 ¥50.00", column(rv, R.id.tv_money).get(0));
        // Paging to the end gives 10 rows from page 1 and 5 from page 2, 15 in all, and row 14 is
        // the last record.
        assertEquals(15, screens.scrollEnd(rv));
        assertEquals("速达快印", column(rv, R.id.tv_name).get(14));
        click(view, R.id.tv_push_award_three);
        // Filter three shows only its two records, and the label turns #FF2929 when it is
        // selected.
        assertEquals(Arrays.asList("森林花艺", "潮汕牛肉火锅"), column(rv, R.id.tv_name));
        assertEquals(Color.parseColor("#FF2929"), ((TextView) view.findViewById(R.id.tv_push_award_three)).getCurrentTextColor());
        click(view, R.id.tv_push_award_four);
        assertEquals(Arrays.asList("速达快印"), column(rv, R.id.tv_name));
        click(view, R.id.tv_push_award_two);
        // Filter two starts again at page 1 with 10 rows and pages to 12.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(12, screens.scrollEnd(rv));
    }

    @Test
    public void awardPagingEndsOnEmptyPageAndRestartsOnFilter() {
        activity = screens.start(PushCenterActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_store_opening_award);
        View view = fragment(PushCenterAwardFragment.class).getView();
        RecyclerView rv = list(PushCenterAwardFragment.class);
        assertEquals(15, screens.scrollEnd(rv));
        // The second scrollEnd reaches the empty page 3, and the count stays at 15.
        assertEquals(15, screens.scrollEnd(rv));
        // after the empty page no more is asked, even when the server has more (pages 4 and on)
        for (int i = 0; i < 20; i++) {
            // Twenty records are appended to the server state. If paging had not stopped, the next
            // scroll to the end would reach them and the count would pass 15.
            JSONObject more = new JSONObject();
            more.put("id", "x" + i);
            more.put("type", "opened");
            more.put("name", "新店" + i);
            more.put("amount", 20);
            screens.server.state().getJSONArray("awards").add(more);
        }
        // Scrolling back to the top first makes the next scrollEnd a new move to the end, which
        // would load more if load-more were still on.
        rv.scrollToPosition(0);
        screens.settle();
        assertEquals(15, screens.scrollEnd(rv));
        // a new filter starts again at page 1 and pages again
        click(view, R.id.tv_push_award_two);
        assertEquals(10, rv.getAdapter().getItemCount());
        // After the new records, filter two pages to 20 rows, more than the 12 it reached before,
        // which shows that paging started again.
        assertEquals(20, screens.scrollEnd(rv));
    }

    @Test
    public void failedAwardPageIsAskedAgainAndShortCommissionBinds() {
        activity = screens.start(PushCenterActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_store_opening_award);
        RecyclerView rv = list(PushCenterAwardFragment.class);
        // The page-2 request fails, and the list keeps its first 10 rows.
        assertEquals(10, screens.scrollEndFailing(rv, "awards"));
        // the failed page 2 is asked again, not skipped
        assertEquals(15, screens.scrollEnd(rv));
        assertEquals("速达快印", column(rv, R.id.tv_name).get(14));
        // A bean with only a short commission set is appended. Binding it must show "¥5" unchanged
        // in the money view, where server rows show a longer text.
        PushCenterBean bean = new PushCenterBean();
        bean.setCommission("¥5");
        ((BaseQuickAdapter) rv.getAdapter()).addData(bean);
        assertEquals("¥5", column(rv, R.id.tv_money).get(15));
    }

    @Test
    public void tabsBeforeSummaryDoNothing() {
        // Without push_center the summary has no data. Both tab clicks must then add no fragment.
        screens.server.state().remove("push_center");
        activity = screens.start(PushCenterActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_store_opening_award);
        click(activity.getWindow().getDecorView(), R.id.tv_commission);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void copyInviteCode() {
        activity = screens.start(PushCenterActivity.class);
        activity.findViewById(R.id.ll_copy_invite).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The invite code from the summary is put on the clipboard as the first item of the
        // primary clip.
        assertEquals("HRY8K2Q7", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", screens.toast());
    }

    @Test
    public void notYetPushHandIsSentOnAndCloses() {
        // Status no_apply sends the user to BecomePushingHandsActivity and finishes the screen,
        // and status checking does the same with ToExamineActivity. Each case starts a new
        // activity.
        screens.server.state().getJSONObject("push_center").put("status", "no_apply");
        activity = screens.start(PushCenterActivity.class);
        assertEquals(BecomePushingHandsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        screens.server.state().getJSONObject("push_center").put("status", "checking");
        activity = screens.start(PushCenterActivity.class);
        assertEquals(ToExamineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withdrawStartsForResult() {
        activity = screens.start(PushCenterActivity.class);
        activity.findViewById(R.id.tv_push_withdrawal).performClick();
        // Withdraw is started for a result with request code 10010 and passes type "0".
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("type"));
        assertEquals(10010, started.requestCode);
    }
}
