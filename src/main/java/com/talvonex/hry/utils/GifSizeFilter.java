/*
 * Rejects a GIF that fails the limits set in the constructor. constraintTypes confines the filter
 * to GIF. filter then reads only the image header through the content resolver and compares the
 * width, the height and the item's byte size against those limits. It returns null to accept an
 * item and a dialog cause to reject one.
 */
package com.talvonex.hry.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Set;

// Refuses GIFs smaller than the minimum width/height or larger than the maximum file size.
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    /**
     * This is the byte limit. The message shows it in megabytes through two integer divisions by
     * Filter.K, which drop any remainder.
     */
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!item.isGif()) {
            return null;
        }
        // Only the bounds are decoded; an unreadable file counts as 0 x 0 and is refused.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            // With inJustDecodeBounds set, no bitmap is built; the decode only fills outWidth and
            // outHeight.
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            options.outWidth = 0;
            options.outHeight = 0;
        }
        // Each check passes at the limit: a 100 x 100 GIF meets a 100 x 100 minimum, and a size
        // equal to the maximum passes.
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || item.size > mMaxSize) {
            return new IncapableCause(IncapableCause.DIALOG, "GIF图片宽高不能小于" + mMinWidth + "x" + mMinHeight
                    + "，大小不能超过" + (mMaxSize / Filter.K / Filter.K) + "M");
        }
        return null;
    }
}
