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
     * A background, if set, must be a GradientDrawable, for example a shape drawable, or the cast
     * fails; without one (a view built in code) a plain one is set. colorPrimary must be a string
     * Color.parseColor accepts.
     */
    private void initView() {
        GradientDrawable bgColor = (GradientDrawable) getBackground();
        if (bgColor == null) {
            bgColor = new GradientDrawable();
            setBackground(bgColor);
        }
        bgColor.setColor(Color.parseColor(AppConstants.colorPrimary));
    }

}
