/*
 * Narrows a TabLayout's indicator by giving each tab view 20 dp side margins and no padding.
 */
package com.talvonex.hry.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

public class TabLayoutIndicatorWidthUtil {

    // The indicator spans a tab view, so side margins on each tab view make it narrower.
    public static void setTabLayoutIndicatorWidth(Context context, TabLayout tabLayout) {
        // The TabLayout's first child is taken as the strip holding the tab views; the cast fails
        // if it is not a ViewGroup.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int margin = DensityUtil.dip2px(context, 20);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            // Zero padding lets the tab content use the width left between the margins.
            tabView.setPadding(0, 0, 0, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            tabView.setLayoutParams(params);
        }
    }
}
