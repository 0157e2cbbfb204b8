/*
 * An ImageView that reads each touch event's raw screen coordinates and branches on its action.
 * Every branch passes the event on unchanged, so touch, click and configuration changes behave as
 * in a plain ImageView.
 */
package com.velvino.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 悬浮球
 */

public class FloatImageView extends ImageView {
    public FloatImageView(Context context) {
        super(context);
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //手指按下
                break;
            case MotionEvent.ACTION_MOVE: //手指移动

                break;
            case MotionEvent.ACTION_UP:  //手指抬起
                break;
            case MotionEvent.ACTION_CANCEL: //事件取消
                break;
            default:
                break;
        }
        // Returning ImageView's own result keeps its click and long-click handling for every
        // action, since none of the cases above consumes the event.
        return super.onTouchEvent(event);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    interface FloatListener {
    }

}
