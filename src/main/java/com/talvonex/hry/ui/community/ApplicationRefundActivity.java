/*
 * Lets the user attach up to three pictures to a refund request. The grid's list always ends with
 * an empty string, which the adapter draws as an upload tile. Tapping that tile calls selectImage:
 * on Android M and later it first goes through CheckPermission, whose success callback opens the
 * Matisse picker, and on older versions it opens the picker directly. onActivityResult replaces
 * the grid with the chosen paths plus the trailing tile. It also rebuilds mImageList with one
 * encoded string per picture, compressing each file first. Deleting a picture removes the same
 * index from both lists.
 */
package com.talvonex.hry.ui.community;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonex.hry.R;
import com.talvonex.hry.dao.BaseActivity;
import com.talvonex.hry.permission.CheckPermission;
import com.talvonex.hry.permission.ToastUtils;
import com.talvonex.hry.utils.GifSizeFilter;
import com.talvonex.hry.utils.PhotoEditor;
import com.talvonex.hry.utils.ScreenUtil;
import com.talvonex.hry.utils.StatusBarUtils;
import com.talvonex.hry.widget.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请退款页面
 */
public class ApplicationRefundActivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView mRvSelect;
    /**
     * Holds one encoded string per chosen picture, in the same order as the paths in mRvImgList;
     * the trailing upload tile has no entry, so this list is one shorter.
     */
    private List<String> mImageList = new ArrayList<>();
    /**
     * Backs the grid: picked file paths followed by one empty string for the upload tile. The
     * adapter is given this same list, so removing an entry changes the grid once it is notified.
     */
    private List<String> mRvImgList = new ArrayList<>();

    private ImageAdapter mImageAdapter;
    private CheckPermission checkPermission;
    /**
     * Reused for each picture in turn while onActivityResult encodes the selection.
     */
    private Bitmap bm;

    @Override
    public void createActivity(Bundle savedInstanceState){
        setContentView(R.layout.activity_application_refund);
        // The permission check calls back here: on success it opens the picker, and on refusal it
        // shows a toast.
        checkPermission = new CheckPermission(ApplicationRefundActivity.this) {
            @Override
            public void permissionSuccess() {
                chooseImage();
            }

            @Override
            public void negativeButton() {
                ToastUtils.showLongToast("权限申请失败！");
            }
        };
    }

    @Override
    public void initView(){
        StatusBarUtils.setStateBarTransparent(this);
        // Pushes the title bar down by the status bar height so that it sits below the status bar,
        // which the line above makes transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            RelativeLayout titleLL = findViewById(R.id.title_ll);
            titleLL.setPadding(0, ScreenUtil.getStateHeight(this),0,0);
        }
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.tv_title).text("申请退款");
        mRvSelect =  findViewById(R.id.rv_refund_img);
        mRvSelect.setLayoutManager(new GridLayoutManager(this,3));
        // Starts the grid with the upload tile only, so the first tap leads to selectImage.
        mRvImgList.add("");
        mImageAdapter = new ImageAdapter(R.layout.item_upload_pic, mRvImgList);
        mRvSelect.setAdapter(mImageAdapter);
    }

    @Override
    public void initData(){

    }

    private void publishData(){
        Map<String,String> params = new HashMap<>();

    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    private class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ImageAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final String data) {
            helper.getView(R.id.ll_type1).setVisibility(View.VISIBLE);
            // An empty entry is the upload tile: it shows the upload drawable, hides the delete
            // button and opens the picker when tapped.
            if (TextUtils.isEmpty(data)) {
                Glide.with(ApplicationRefundActivity.this).load(R.drawable.upload_vouchers).into((ImageView) helper.getView(R.id.iv_type1));
                helper.getView(R.id.iv_delete).setVisibility(View.GONE);
                helper.getView(R.id.iv_type1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectImage();
                    }
                });
            } else {
                // View holders are recycled, so a holder that once showed the upload tile would
                // keep its selectImage listener unless it is cleared here.
                helper.getView(R.id.iv_type1).setOnClickListener(null);
                com.talvonex.hry.utils.ImageUtils.setImage(data, helper.getView(R.id.iv_type1));
                helper.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current adapter position is read at click time, so it stays right
                        // after earlier deletions; mImageList drops the same picture's entry.
                        mImageList.remove(helper.getAdapterPosition());
                        mRvImgList.remove(helper.getAdapterPosition());
                        mImageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Runtime permissions exist only from API 23, so older versions skip the check and go straight
     * to the picker.
     */
    private void selectImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission.permission(101);
        } else {
            chooseImage();
        }
    }

    /**
     * Opens an images-only picker with numbered selection, up to three picks and camera capture.
     * Its GIF filter gets 320, 320 and 5 * K * K, which is 5 * 1024 * 1024 = 5,242,880 because
     * Matisse's Filter.K is 1024. Captured photos go through a FileProvider whose authority is the
     * package name plus .fileprovider. Request code 1 is the one onActivityResult handles.
     */
    private void chooseImage() {
        Matisse.from(mActivity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(3)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(mActivity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .captureStrategy(new CaptureStrategy(true, mActivity.getPackageName() + ".fileprovider"))
                .imageEngine(new Glide4Engine())
                .capture(true)
                .forResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 1 matches the forResult(1) call in chooseImage; if the user cancels, both lists
        // stay unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> selectedPaths = Matisse.obtainPathResult(data);
                    // A new selection replaces the old one instead of adding to it; for example,
                    // picking paths a and b gives the list [a, b, ""].
                    mRvImgList.clear();
                    mRvImgList.addAll(selectedPaths);
                    mRvImgList.add("");
                    mImageAdapter.setNewData(mRvImgList);

                    // Cleared so that the encodings of an earlier selection are not kept, which
                    // keeps index i here matching path i in mRvImgList.
                    mImageList.clear();
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        try {
                            // If compression throws, the picked file itself is encoded for this slot.
                            File newFile = new Compressor(this).compressToFile(new File(selectedPaths.get(i)));
                            bm = ImageUtils.getBitmap(newFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            bm = ImageUtils.getBitmap(new File(selectedPaths.get(i)));
                        }
                        // Stores the string that PhotoEditor.bitmaptoString makes from the bitmap,
                        // at the same index as the picture's path.
                        mImageList.add(PhotoEditor.bitmaptoString(bm));
                    }
                    break;
                }
        }
    }
}
