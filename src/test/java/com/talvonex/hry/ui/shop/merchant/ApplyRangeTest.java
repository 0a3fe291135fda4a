/*
 * Robolectric tests for the apply-range screen and its two fragments, driven by the stub backend's
 * categories. The screen shows categories on the left and the selected category's goods on the
 * right, plus a selected count. Saving finishes with result code 10040 and comma-joined ids in
 * allow_cates and allow_goods. The helpers find rows by adapter position and settle the main
 * thread after each click, so the assertions read the updated lists.
 */
package com.talvonex.hry.ui.shop.merchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talvonex.hry.R;
import com.talvonex.hry.ScreenRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyRangeTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    /**
     * Throws NullPointerException for a position not on screen, since the holder is null then.
     */
    private static View row(View root, int list, int position) {
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int list, int position, int id) {
        View row = row(root, list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        screens.settle();
    }

    private static int leftColor(View root, int position) {
        // The left item's text colour marks the selected category: 0xFFFF6666 when selected,
        // 0xFF333333 when not.
        return ((TextView) row(root, R.id.rv_class_left, position).findViewById(R.id.tv_left_item)).getCurrentTextColor();
    }

    private static int count(View root, int list) {
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    private void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        screens.settle();
    }

    @Test
    public void ticksGoodsAndCategoryThenSaves() {
        ApplyRangeActivity activity = screens.start(ApplyRangeActivity.class);
        View root = activity.getWindow().getDecorView();
        // There are six categories. The first is selected on start, so its title and its three
        // goods are shown.
        assertEquals(6, count(root, R.id.rv_class_left));
        assertEquals("饮品", text(row(root, R.id.rv_class_left, 1), R.id.tv_left_item));
        assertEquals("招牌主食", text(root, R.id.tv_select_title));
        assertEquals(3, count(root, R.id.rv_class_right));
        assertEquals(0xFFFF6666, leftColor(root, 0));

        // Choosing category 1 moves the highlight and swaps the right list to that category's
        // goods.
        click(root, R.id.rv_class_left, 1, 0);
        assertEquals("饮品", text(root, R.id.tv_select_title));
        assertEquals(0xFFFF6666, leftColor(root, 1));
        assertEquals(0xFF333333, leftColor(root, 0));
        assertEquals("柠檬红茶", text(row(root, R.id.rv_class_right, 1), R.id.tv_good_name));
        click(root, R.id.rv_class_right, 1, R.id.iv_select_icon);
        // Ticking one good sets the total to 1 and puts a badge of 1 on its category row.
        assertEquals("选择数量：1", text(root, R.id.tv_select_num));
        assertEquals("1", text(row(root, R.id.rv_class_left, 1), R.id.tv_num_icon));

        click(root, R.id.rv_class_left, 2, 0);
        // Select all on category 2 ticks its two goods, raising the total from 1 to 3 and its
        // badge to 2.
        press(activity, R.id.ll_select_all);
        assertEquals("选择数量：3", text(root, R.id.tv_select_num));
        assertEquals("2", text(row(root, R.id.rv_class_left, 2), R.id.tv_num_icon));

        press(activity, R.id.btn_preservation);
        assertTrue(activity.isFinishing());
        assertEquals(10040, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Category 2, fully ticked, is saved by its id in allow_cates. The single good from
        // category 1 is saved by its own id in allow_goods.
        assertEquals("3", result.getStringExtra("allow_cates"));
        assertEquals("5", result.getStringExtra("allow_goods"));
    }

    @Test
    public void allOrNothing() {
        ApplyRangeActivity activity = screens.start(ApplyRangeActivity.class);
        View root = activity.getWindow().getDecorView();
        // Ticking goods 0 and 2 of the first category, not all three, keeps them as goods, so
        // allow_cates is empty and allow_goods is "1,3".
        click(root, R.id.rv_class_right, 0, R.id.iv_select_icon);
        click(root, R.id.rv_class_right, 2, R.id.iv_select_icon);
        press(activity, R.id.btn_preservation);
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("allow_cates"));
        assertEquals("1,3", shadowOf(activity).getResultIntent().getStringExtra("allow_goods"));

        activity = screens.start(ApplyRangeActivity.class);
        root = activity.getWindow().getDecorView();
        press(activity, R.id.rb_release_add);
        // The first press ticks all 13 goods, and the second clears them all.
        assertEquals("选择数量：13", text(root, R.id.tv_select_num));
        press(activity, R.id.rb_release_add);
        assertEquals("选择数量：0", text(root, R.id.tv_select_num));
        press(activity, R.id.btn_preservation);
        // Saving with nothing ticked is refused with a toast, and the screen stays open.
        assertEquals("请选择指定商品", screens.toast());
        assertFalse(activity.isFinishing());

        press(activity, R.id.rb_release_add);
        // After a third press, saving succeeds with both fields empty.
        press(activity, R.id.btn_preservation);
        assertEquals(10040, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("allow_cates"));
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("allow_goods"));
    }

    private static int icon(View root, int position) {
        ImageView icon = row(root, R.id.rv_class_right, position).findViewById(R.id.iv_select_icon);
        // Samples a pixel inside the icon bitmap: 0xFFFF6666 when ticked, 0 when not. A drawable
        // that is not a BitmapDrawable fails the cast.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(12, 12);
    }

    @Test
    public void tickKeepsGoodsPlaceAndRedrawsIcon() {
        // The data grows to 33 goods in the first category and 36 categories, enough for both
        // lists to scroll.
        JSONArray cats = screens.server.state().getJSONArray("categories");
        for (int i = 0; i < 30; i++) {
            cats.getJSONObject(0).getJSONArray("goods").add(cats.getJSONObject(0).getJSONArray("goods").get(0));
            cats.add(cats.get(1));
        }
        ApplyRangeActivity activity = screens.start(ApplyRangeActivity.class);
        View root = activity.getWindow().getDecorView();
        RecyclerView left = root.findViewById(R.id.rv_class_left), right = root.findViewById(R.id.rv_class_right);
        // Scrolling the right list to position 20 puts a later good first on screen.
        right.scrollToPosition(20);
        screens.settle();
        LinearLayoutManager manager = (LinearLayoutManager) right.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        assertTrue(first > 0);
        click(root, R.id.rv_class_right, first, R.id.iv_select_icon);
        // Ticking must not scroll the list: the first visible position stays the same, and the row
        // is redrawn ticked.
        assertEquals(first, manager.findFirstVisibleItemPosition());
        assertEquals(0xFFFF6666, icon(root, first));

        left.scrollToPosition(35);
        screens.settle();
        // With the left list at its end, the first category row is off screen, so its holder is
        // null.
        assertNull(left.findViewHolderForAdapterPosition(0));
        click(root, R.id.rv_class_right, first, R.id.iv_select_icon);
        // Unticking while that category row is off screen still redraws the good's icon as
        // unticked.
        assertEquals(0, icon(root, first));
        left.scrollToPosition(0);
        screens.settle();
        // Scrolling the left list back leaves the right list where it was.
        assertEquals(first, manager.findFirstVisibleItemPosition());
    }

    private View host(Fragment fragment) {
        // A bare FragmentActivity hosts the fragment, so the fragment runs without the apply-range
        // screen.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // idle drains the main looper once and, unlike settle, does not wait for requests.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void classificationFragment() {
        ApplyRangeClassificationFragment fragment = new ApplyRangeClassificationFragment();
        final List<List<ApplyRangeBean>> handed = new ArrayList<>();
        // The listener collects each list it is handed, one per tick.
        fragment.getNum(new ApplyRangeClassificationFragment.OnItemClicked() {
            @Override
            public void getSelectNum(List<ApplyRangeBean> arrayList) {
                handed.add(arrayList);
            }
        });
        View root = host(fragment);
        assertEquals(6, count(root, R.id.rv_class_left));
        assertEquals(6, count(root, R.id.rv_class_right));

        click(root, R.id.rv_class_left, 2, 0);
        assertEquals(0xFFFF6666, leftColor(root, 2));
        click(root, R.id.rv_class_left, 0, 0);
        assertEquals(0xFFFF6666, leftColor(root, 0));
        assertEquals(0xFF333333, leftColor(root, 2));

        // Ticking row 1 hands back all six rows with only row 1 selected. Ticking it again hands a
        // second list with row 1 cleared.
        click(root, R.id.rv_class_right, 1, R.id.iv_select_icon);
        assertEquals(1, handed.size());
        assertEquals(6, handed.get(0).size());
        assertTrue(handed.get(0).get(1).isSelect());
        assertFalse(handed.get(0).get(0).isSelect());
        click(root, R.id.rv_class_right, 1, R.id.iv_select_icon);
        assertEquals(2, handed.size());
        assertFalse(handed.get(1).get(1).isSelect());
    }

    @Test
    public void labelFragmentShowsTwoRows() {
        View root = host(new ApplyRangeLabelFragment());
        // The label fragment shows two rows, and the second row's item view is itself the TextView
        // reading 标签.
        assertEquals(2, count(root, R.id.rv_range_label));
        assertEquals("标签", ((TextView) row(root, R.id.rv_range_label, 1)).getText().toString());
    }
}
