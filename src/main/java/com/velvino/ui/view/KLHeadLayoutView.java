package com.velvino.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velvino.constants.AppConstants;

public class KLHeadLayoutView extends RelativeLayout {
    public KLHeadLayoutView(Context context) {
        super(context);
        initView();
    }

    public KLHeadLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KLHeadLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The background must be a GradientDrawable, for example a shape drawable, or the cast fails.
     * colorPrimary must be a string Color.parseColor accepts.
     */
    private void initView() {
        GradientDrawable bgColor = (GradientDrawable) getBackground();
        bgColor.setColor(Color.parseColor(AppConstants.colorPrimary));
    }

}
