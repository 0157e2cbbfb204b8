/*
 * Turns a TextView into a verify-code button with a 60-second countdown, driven by a Handler on
 * the thread that builds the view. startCountdown disables the view and queues a tick with arg1 =
 * 60. Each tick shows the remaining seconds and re-posts itself one second later with one less.
 * After the 0s tick, a reset message re-enables the view with the fetch-again text.
 */
package com.ralvador.pay.view;

import app.core.ResourceUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerifyCodeButton extends TextView {
    /**
     * True from startCountdown until reset or the MSG_RESET message clears it.
     */
    public boolean counting;
    public static final int MSG_TICK = 1;
    public static final int MSG_RESET = 2;
    
    public VerifyCodeButton(Context context) {
        super(context);
        setDefaultText();
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultText();
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultText();
    }

    private void setDefaultText() {
        setText(ResourceUtil.getStringId("xiyoupay_fetch_verify_code"));
    }
    
    public boolean isCounting() {
        return counting;
    }

    public void reset() {
        // Drops queued ticks so no later tick overwrites the restored default text.
        timerHandler.removeMessages(MSG_TICK);
        setEnabled(true);
        counting = false;
        setText(ResourceUtil.getStringId("xiyoupay_fetch_verify_code"));
    }

    public void startCountdown() {
        setEnabled(false);
        counting = true;
        Message msg = timerHandler.obtainMessage();
        msg.what = MSG_TICK;
        msg.arg1 = 60;
        // Sent without delay so "60s" appears at once.
        timerHandler.sendMessage(msg);
    }

    // 每秒更新一次倒计时，结束后恢复按钮
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TICK:
                int seconds = msg.arg1;
                setText(seconds + "s");
                
                // Trace: ticks show 60s, 59s … 0s; at arg1 0, sec becomes -1, so MSG_RESET
                // follows, about 60 seconds after the start.
                int sec = seconds - 1;
                if (sec >= 0) {
                    // A fresh message is needed because the Looper recycles the one being handled
                    // once handleMessage returns.
                    msg = this.obtainMessage();
                    msg.arg1 = sec;
                    msg.what = MSG_TICK;
                    this.sendMessageDelayed(msg, 1000);
                } else {
                    this.sendEmptyMessage(MSG_RESET);
                }
                break;
            case MSG_RESET:
                setEnabled(true);
                counting = false;
                setText(ResourceUtil.getStringId("xiyoupay_fetch_again"));
                break;
            default:
                break;
            }
        }
    };

}
