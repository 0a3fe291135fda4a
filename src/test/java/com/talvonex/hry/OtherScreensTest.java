/*
 * Robolectric tests for several screens backed by the stub backend. Each test starts a screen
 * through ScreenRule, which waits for its requests, and then checks the texts, colours and list
 * rows the answers produced. Clicks, permission results and picker results are driven by hand
 * through the shadow Activity. The refund test writes real JPEG files into a temporary folder, so
 * the picked paths exist on disk.
 */
package com.talvonex.hry;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvonex.hry.merchant.activity.StoreGoodsDetailActivity;
import com.talvonex.hry.ui.blockcoin.v2.MyBlockDetailActivity;
import com.talvonex.hry.ui.blockcoin.v2.MyBlockWalletActivity;
import com.talvonex.hry.ui.community.ApplicationRefundActivity;
import com.talvonex.hry.ui.community.RefundAndAfterSaleActivity;
import com.talvonex.hry.ui.shop.merchant.BecomePushingHandsActivity;
import com.talvonex.hry.ui.shop.merchant.StoreBillDetailsActivity;
import com.talvonex.hry.ui.shop.merchant.ToExamineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Rule
    public ScreenRule screens = new ScreenRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The return type is inferred as TextView, so an id of another view type fails with
     * ClassCastException.
     */
    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for rows on screen.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void becomePushHandPageFromServer() {
        // The record is changed before the screen starts, so the first answer already carries the
        // new title and colour.
        JSONObject page = screens.server.state().getJSONObject("push_apply_page");
        page.put("title", "加入推手");
        // The colour is stored without '#' or alpha, and the screen shows it opaque as 0xFFFF2929.
        page.put("title_color", "FF2929");
        BecomePushingHandsActivity activity = screens.start(BecomePushingHandsActivity.class);
        assertEquals("加入推手", text(activity, R.id.tv_title).getText().toString());
        assertEquals(0xFFFF2929, text(activity, R.id.tv_title).getCurrentTextColor());
        RecyclerView rv = activity.findViewById(R.id.rv_recommend_condition);
        // Three condition rows come from the page data; position 1 is the second condition.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("近30天店铺订单不少于50笔", ((TextView) row(rv, 1, R.id.tv_condition)).getText().toString());
    }

    @Test
    public void blockWalletHeaderAndDetail() {
        // "123456" shows as 0xFF123456 on the balance text.
        screens.server.state().getJSONObject("wallet").put("dwqkb_top_color", "123456");
        MyBlockWalletActivity activity = screens.start(MyBlockWalletActivity.class);
        assertEquals("区块钱包", text(activity, R.id.tv_title).getText().toString());
        assertEquals("我的区块币", text(activity, R.id.tv_top_str1).getText().toString());
        assertEquals("1268.50", text(activity, R.id.tv_block_count).getText().toString());
        assertEquals("区块币可用于兑换商城商品及抵扣服务费", text(activity, R.id.tv_top_tips).getText().toString());
        assertEquals(0xFF123456, text(activity, R.id.tv_block_count).getCurrentTextColor());
        // Under Robolectric the click only records the start; the next started Intent must name
        // MyBlockDetailActivity.
        activity.findViewById(R.id.iv_block_detail).performClick();
        assertEquals(MyBlockDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refundPicturesPickedShownAndDeleted() throws Exception {
        ApplicationRefundActivity activity = screens.start(ApplicationRefundActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rv_refund_img);
        // With no pictures, the list holds one row, the add cell, and its delete icon is gone.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, row(rv, 0, R.id.iv_delete).getVisibility());

        // Tapping the add cell first asks for storage and camera permissions with request code
        // 101.
        row(rv, 0, R.id.iv_type1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        String[] wanted = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        assertEquals(Arrays.asList(wanted), Arrays.asList(asked.requestedPermissions));
        // Robolectric does not answer permission requests, so the grant is set on the application
        // and the result callback is called by hand with all three granted.
        shadowOf(activity.getApplication()).grantPermissions(wanted);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(101, wanted, new int[]{granted, granted, granted});
        // The grant then opens a GET_CONTENT chooser for a result with request code 1.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(1, picker.requestCode);

        String[] paths = {image("a.jpg"), image("b.jpg")};
        // Both file uris go into one ClipData, the shape of a multi-pick result.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(new File(paths[0])));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[1]))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // settle runs the main looper, so the adapter update from the result is applied before the
        // checks.
        screens.settle();
        // The picked paths come first, in order, and an empty string stays last as the add cell.
        assertEquals(Arrays.asList(paths[0], paths[1], ""), ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData());
        assertEquals(View.VISIBLE, row(rv, 0, R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1, R.id.iv_delete).getVisibility());
        // Only the add cell hides its delete icon.
        assertEquals(View.GONE, row(rv, 2, R.id.iv_delete).getVisibility());
        // Compressor writes its copies to the cache's images folder.
        assertTrue(new File(activity.getCacheDir(), "images/a.jpg").length() > 0);
        assertTrue(new File(activity.getCacheDir(), "images/b.jpg").length() > 0);

        // Deleting row 0 drops a.jpg, leaving b.jpg followed by the add cell.
        row(rv, 0, R.id.iv_delete).performClick();
        screens.settle();
        assertEquals(Arrays.asList(paths[1], ""), new ArrayList<>(((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()));
    }

    private String image(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // An 800 x 600 solid-colour JPEG at quality 90 gives a real, non-empty file for the screen
        // to read.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Absolute paths are what the adapter holds, so they can be compared directly with its
        // data.
        return file.getAbsolutePath();
    }

    @Test
    public void simpleScreens() {
        Activity examine = screens.start(ToExamineActivity.class);
        examine.findViewById(R.id.back).performClick();
        // finish() marks the Activity as finishing, which is what back is expected to trigger.
        assertTrue(examine.isFinishing());

        Activity refund = screens.start(RefundAndAfterSaleActivity.class);
        assertEquals("退款/售后", text(refund, R.id.tv_title).getText().toString());
        refund.findViewById(R.id.back).performClick();
        assertTrue(refund.isFinishing());

        Activity goods = screens.start(StoreGoodsDetailActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the phrase, so exactly one view
        // may show 商品详情.
        goods.getWindow().getDecorView().findViewsWithText(found, "商品详情", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        Activity bill = screens.start(StoreBillDetailsActivity.class);
        assertFalse(bill.isFinishing());
        // The bill screen stays open but adds nothing to the content frame.
        assertEquals(0, ((ViewGroup) bill.findViewById(android.R.id.content)).getChildCount());
    }
}
