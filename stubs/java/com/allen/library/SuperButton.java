// Stand-in for SuperTextView's com.allen.library.SuperButton: only the members this app calls.
// A Button whose shape setters take dp values and whose setUseShape() draws the background as a
// GradientDrawable.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Unlike the library's SuperButton, which reads its shape settings from XML attributes, these
 * constructors ignore attrs, so a shape appears only through the setters and setUseShape().
 */
public class SuperButton extends Button {
    private int mStrokeWidth;
    private int mStrokeColor;
    private int mSolidColor;
    private float mCornersRadius;

    public SuperButton(Context context) {
        super(context);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperButton setShapeStrokeWidth(int strokeWidth) {
        mStrokeWidth = (int) dp(strokeWidth);
        return this;
    }

    public SuperButton setShapeStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        return this;
    }

    public SuperButton setShapeSolidColor(int solidColor) {
        mSolidColor = solidColor;
        return this;
    }

    public SuperButton setShapeCornersRadius(float radius) {
        mCornersRadius = dp(radius);
        return this;
    }

    public SuperButton setUseShape() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mSolidColor);
        drawable.setStroke(mStrokeWidth, mStrokeColor);
        drawable.setCornerRadius(mCornersRadius);
        setBackground(drawable);
        return this;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
