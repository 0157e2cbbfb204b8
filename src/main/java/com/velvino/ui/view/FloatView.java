/*
 * A draggable floating ball whose FrameLayout is added straight to the host activity's window
 * through WindowManager, with its position kept in mWmParams. onInterceptTouchEvent records the
 * press point and takes over once the finger passes the touch slop; onTouchEvent then moves the
 * window and, on release, snaps it to the nearer side edge. Tapping the logo opens the platform
 * page or toggles a row of menu buttons laid out for the docked side. Each release restarts a
 * delayed chain: hideRunnable closes the menu, then aniRunnable rotates and slides the logo half
 * out and sets stopping. The next tap or drag plays the reverse animation, and canMove keeps drags
 * paused while it runs.
 */
package com.velvino.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.platform.PlatformWebViewActivity;
import com.velvino.ui.activity.KLUserInfoActivity;
import com.velvino.utils.ImageUtils;
import com.velvino.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球采用的方式为自定义view + window
 */
public class FloatView extends FrameLayout {
    private Activity mActivity = null;
    private ImageView float_iv_logo;
    private FrameLayout.LayoutParams float_lp;
    /**
     * Idle delay in milliseconds before the menu closes and the logo collapses; every release
     * posts hideRunnable again with it.
     */
    private final int floatShowTime = 5000;
    private RadioGroup radioGroup;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    /**
     * mClickX and mClickY are the press point inside this view, subtracted from raw finger
     * coordinates so the window keeps its offset under the finger instead of jumping its corner
     * there.
     */
    private int status_heig = 0, mScreenHeig = 0, mScreenWidth = 0, mClickX = 0, mClickY = 0, distance = 0;

    private Handler mHandler;

    /**
     * Half the logo's width, measured after the first layout; the collapse animation slides the
     * logo by this much toward its edge. For example, a 60 dp logo at density 2 is 120 px wide, so
     * it slides 60 px.
     */
    private int hideDistance = 0;

    /**
     * False blocks window moves in onTouchEvent. mRunnable sets it back after 200 ms, or the end
     * of an expand animation does.
     */
    private boolean canMove = true;
    /**
     * Horizontal gap between the logo and the menu row, recorded when a drag closes a right-side
     * menu; onTouchEvent adds it to x so the ball keeps its screen position after the row
     * collapses and the logo moves to the window's left edge.
     */
    private int rightDisTemp = 0;
    /**
     * isRight is the edge of the last snap. alreadyRight and alreadyLeft record which side the
     * menu row is laid out for, so showLeft and showRight rebuild the layout only when the side
     * changes.
     */
    private boolean isRight = false, alreadyRight = false, alreadyLeft = false;
    private int minSlide = 0;
    private View ll_left_tag, ll_right_tag;
    private List<LoginMessage.FloatFun> mList;
    /**
     * True while the logo is in its collapsed, half-hidden pose; cleared whenever the expand
     * animation is played.
     */
    private boolean stopping = false;

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            canMove = true;
        }
    };

    //悬浮球收起动画
    private final Runnable aniRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs after the menu is hidden. Fill-after keeps the logo drawn rotated and shifted,
            // and stopping tells later taps and drags to expand it first.
            setAnimation(false);
            stopping = true;
        }
    };

    //状态直接隐藏
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            radioGroup.setVisibility(GONE);
            // Collapse starts 200 ms after the menu is hidden when docked right, and at once when
            // docked left.
            int delayed = isRight ? 200 : 0;
            mHandler.postDelayed(aniRunnable, delayed);
        }
    };


    public FloatView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        mHandler = new Handler();
        // The context must be an Activity; any other context fails this cast.
        this.mActivity = (Activity) context;
        mWindowManager = mActivity.getWindowManager();
        status_heig = ScreenUtils.getStatusHeight(mActivity);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Screen size from the default display, used for edge snapping and the start height;
        // onConfigurationChanged reads it again.
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeig = outMetrics.heightPixels;

        // Touch slop in pixels; onInterceptTouchEvent starts a drag only once the finger has moved
        // at least this far on an axis.
        minSlide = ViewConfiguration.get(context).getScaledTouchSlop();//获取系统最小滑动距离

        mWmParams = new WindowManager.LayoutParams();
        mWmParams.width = LayoutParams.WRAP_CONTENT;
        mWmParams.height = LayoutParams.WRAP_CONTENT;
        // An application window type, so the ball is a window of the host activity placed through
        // its own WindowManager.
        mWmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mWmParams.format = PixelFormat.RGBA_8888;
        // 设置flags
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 设置悬浮窗口初始位置
        mWmParams.x = 0;
        // Starts at the left edge, with the window's top at half the screen height, since gravity
        // is LEFT | TOP.
        mWmParams.y = mScreenHeig / 2;
        try {
            // createView returns this view with its layout inflated in. The ball starts hidden
            // until show() is called, yet the hide timer is armed at once; an exception from
            // addView is printed and skips both steps.
            mWindowManager.addView(createView(), mWmParams);
            setVisibility(GONE);
            mHandler.postDelayed(hideRunnable, floatShowTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createView() {
        int float_main_id = resourceId("yuex_float_view", "layout");
        // Inflating with this as root attaches the layout's children to this FrameLayout, so
        // fl_main is this view.
        final FrameLayout fl_main = (FrameLayout) LayoutInflater.from(mActivity).inflate(float_main_id, this);

        // Widths are zero before layout, so hideDistance is read at the first global layout and
        // the listener removes itself to run only once.
        fl_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fl_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                hideDistance = float_iv_logo.getWidth() / 2;
            }
        });

        radioGroup = fl_main.findViewById(resourceId("float_rg", "id"));
        float_iv_logo = fl_main.findViewById(resourceId("float_iv_logo", "id"));
        float_iv_logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a collapsed ball first plays the expand animation.
                if (stopping) {
                    setAnimation(true);
                    stopping = false;
                }

                // A non-empty platformUrl makes every tap open that page and the menu never
                // appears; otherwise the menu toggles on the docked side. platformUrl must not be
                // null here.
                if (!AppConstants.platformUrl.isEmpty()) {
                    PlatformWebViewActivity.startThisActivity(getContext(), AppConstants.platformUrl);
                } else {
                    if (isRight) {
                        showRight();
                    } else {
                        showLeft();
                    }
                }
            }
        });

        // One LayoutParams object is shared by every divider: 2 by 20 dp with 5 dp on each side.
        LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(dp2px(2), dp2px(20));
        line_lp.leftMargin = dp2px(5);
        line_lp.rightMargin = dp2px(5);

        // A 20 dp spacer with a 15 dp margin at the start of the row, made visible only by
        // showLeft; ll_right_tag is its mirror at the end, made visible only by showRight.
        ll_left_tag = new View(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(20), LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = dp2px(15);
        ll_left_tag.setLayoutParams(params);

        radioGroup.addView(ll_left_tag);

        mList = createList();

        for (int i = 0; i < mList.size(); i++) {
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setText(mList.get(i).getTitle());// 为按钮设置文字
            radioButton.setTextColor(Color.parseColor("#ffffffff"));
            radioButton.setTextSize(12);

            radioButton.setButtonDrawable(null);
            // The check mark is removed and the icon is placed above the text. Each icon name must
            // exist as a drawable, since getIdentifier returns 0 for an unknown name and
            // getDrawable then throws.
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resourceId(mList.get(i).getIcon(), "drawable")), null, null);// 设置按钮图片位置
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(36));
            radioButton.setLayoutParams(params);// 设置按钮布局
            radioGroup.addView(radioButton);

            final int index = i;
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any entry closes the menu, then jumpToActivity decides whether to open a
                    // page, show a toast or hide the ball.
                    radioGroup.setVisibility(GONE);
                    jumpToActivity(mList.get(index).getUrl());
                }
            });

            // Dividers go only between entries. With the four entries the row is: spacer, button,
            // line, button, line, button, line, button, spacer.
            if (mList.size() - 1 != i) {
                View line_view = new View(mActivity);
                line_view.setBackground(mActivity.getResources().getDrawable(resourceId("yuex_float_line", "drawable")));
                line_view.setLayoutParams(line_lp);// 设置line对象布局
                radioGroup.addView(line_view);
            }
        }

        ll_right_tag = new View(mActivity);
        params = new LinearLayout.LayoutParams(dp2px(20), LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = dp2px(15);
        ll_right_tag.setLayoutParams(params);

        radioGroup.addView(ll_right_tag);

        // The logo is a fixed 60 dp square; showLeft and showRight later switch this shared
        // gravity between START and END.
        float_lp = new FrameLayout.LayoutParams(dp2px(60), dp2px(60));
        float_lp.gravity = Gravity.START;
        float_iv_logo.setLayoutParams(float_lp);

        this.radioGroup.setVisibility(GONE);

        loadFloat();
        return this;
    }

    /**
     * Four fixed entries in row order. The first three take their URLs from AppConstants when the
     * view is built, and an empty URL makes that entry show a toast.
     */
    private List<LoginMessage.FloatFun> createList() {
        List<LoginMessage.FloatFun> tempList = new ArrayList<>();

        LoginMessage.FloatFun userUrl = new LoginMessage.FloatFun();
        userUrl.setIcon("yuex_usertxte");
        userUrl.setTitle("\u4e2a\u4eba\u4e2d\u5fc3");
        userUrl.setUrl(AppConstants.userUrl);
        LoginMessage.FloatFun serviceUrl = new LoginMessage.FloatFun();
        serviceUrl.setIcon("yuex_kefu");
        serviceUrl.setTitle("\u5ba2\u670d");
        serviceUrl.setUrl(AppConstants.serviceUrl);
        LoginMessage.FloatFun Strategy_site = new LoginMessage.FloatFun();
        Strategy_site.setIcon("yuex_article");
        Strategy_site.setTitle("\u653b\u7565");
        Strategy_site.setUrl(AppConstants.Strategy_site);
        LoginMessage.FloatFun Hide = new LoginMessage.FloatFun();
        Hide.setIcon("yuex_exit");
        Hide.setTitle("\u9690\u85cf");
        // "hideFloat" is a marker that jumpToActivity matches to hide the ball instead of opening
        // a page.
        Hide.setUrl("hideFloat");
        tempList.add(userUrl);
        tempList.add(serviceUrl);
        tempList.add(Strategy_site);
        tempList.add(Hide);

        return tempList;
    }


    //------------------------------------ 事件拦截机制Touch --------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, matching mWmParams.x and y under LEFT | TOP
        // gravity.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A drag that starts with the menu open closes it. When docked right, the gap is
                // recorded and moves pause for 200 ms while the row collapses.
                if (radioGroup.getVisibility() == VISIBLE) {
                    if (isRight) {
                        rightDisTemp = Math.abs(float_iv_logo.getLeft() - radioGroup.getLeft());
                        canMove = false;
                        mHandler.postDelayed(mRunnable, 200);
                    }
                    radioGroup.setVisibility(GONE);
                }

                // The event is still consumed while moves are paused, so this view keeps the rest
                // of the gesture.
                if (!canMove) {
                    return true;
                }

                // Dragging a collapsed ball expands it first, and moves stay blocked until the
                // animation's end sets canMove again.
                if (stopping) {
                    canMove = false;
                    setAnimation(true);
                    stopping = false;
                }

                if (isRight) {
                    mWmParams.x = x - mClickX + rightDisTemp;
                } else {
                    // Example: finger at raw x 500 after a press 20 px into the view puts the
                    // window's left edge at 480.
                    mWmParams.x = x - mClickX;
                }

                // If the finger is within the status-bar height, the window top is pinned to that
                // height; otherwise it follows the finger minus the press offset.
                if (y < status_heig) {
                    mWmParams.y = status_heig;
                } else {
                    mWmParams.y = y - mClickY;
                }
                mWindowManager.updateViewLayout(this, mWmParams);
                break;
            case MotionEvent.ACTION_UP:
                // UP deliberately falls through into CANCEL, so both snap to an edge and restart
                // the hide timer.
                performClick();
                // 判断浮窗结束后应该在哪一边进行 紧贴
            case MotionEvent.ACTION_CANCEL:
                // Snap by finger position: on a 1080 px screen a release at 600 gives x = 1080 and
                // docks right, while 540 is not past the middle and docks left at 0.
                if (x > mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    isRight = true;
                } else {
                    mWmParams.x = 0;
                    isRight = false;
                }
                mWmParams.y = y - mClickY;
                mWindowManager.updateViewLayout(this, mWmParams);
                mHandler.postDelayed(hideRunnable, floatShowTime);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 移动超过系统最小滑动距离时拦截事件，交给onTouchEvent拖动悬浮球
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        int x = 0;
        int y = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX is relative to this view, so this is the press offset used while dragging.
                // Clearing rightDisTemp and the pending hide keeps the ball open while it is held.
                mClickX = (int) ev.getX();
                mClickY = (int) ev.getY();
                rightDisTemp = 0;
                mHandler.removeCallbacks(hideRunnable);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mHandler.postDelayed(hideRunnable, floatShowTime);
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                y = (int) ev.getY();
                // Once either axis moves at least minSlide, the gesture is taken from the logo and
                // buttons and later events go to onTouchEvent, which turns a drag into a move
                // instead of a click.
                if (Math.abs(x - mClickX) >= minSlide || Math.abs(y - mClickY) >= minSlide) {
                    isIntercept = true;
                } else {
                    isIntercept = false;
                }
                break;
        }
        return isIntercept;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the menu is closed, the logo expanded, the screen size read
        // again and the ball reset to left-middle, docked left.
        if (radioGroup.getVisibility() == View.VISIBLE) {
            radioGroup.setVisibility(View.GONE);
        }
        if (stopping) {
            setAnimation(true);
            stopping = false;
        }
        mScreenWidth = ScreenUtils.getScreenWidth(mActivity);
        mScreenHeig = ScreenUtils.getScreenHeight(mActivity);
        // 设置悬浮窗口初始位置
        mWmParams.x = 0;
        mWmParams.y = mScreenHeig / 2;
        mWindowManager.updateViewLayout(this, mWmParams);
        isRight = false;
    }

    /**
     * Already laid out for the left, it only toggles the menu; otherwise it shows the left spacer
     * and aligns the logo to the start before opening it.
     */
    private void showLeft() {
        if (alreadyLeft) {
            toggleMenu();
            return;
        }

        alreadyRight = false;

        ll_left_tag.setVisibility(View.VISIBLE);
        ll_right_tag.setVisibility(View.GONE);
        float_lp.gravity = Gravity.START;
        float_iv_logo.setLayoutParams(float_lp);
        alreadyLeft = true;
        toggleMenu();
    }

    /**
     * Mirror of showLeft: shows the right spacer and aligns the logo to the end.
     */
    private void showRight() {
        if (alreadyRight) {
            toggleMenu();
            return;
        }

        alreadyLeft = false;

        ll_left_tag.setVisibility(View.GONE);
        ll_right_tag.setVisibility(View.VISIBLE);
        float_lp.gravity = Gravity.END;
        float_iv_logo.setLayoutParams(float_lp);
        alreadyRight = true;
        toggleMenu();
    }

    private void toggleMenu() {
        if (radioGroup.getVisibility() == GONE) {
            radioGroup.setVisibility(VISIBLE);
        } else {
            radioGroup.setVisibility(GONE);
        }
    }

    /**
     * TranslateAnimation takes deltas from the layout position. With the logo at left 0 and
     * hideDistance 60, collapsing slides 0 to -60 px when docked left, or 0 to +60 px when docked
     * right, while rotating from 360 to 90 or 270 degrees. Expanding rotates back to 0 or 360 with
     * no slide.
     */
    public void setAnimation(boolean frontAni) {
        Animation aniRotation;
        Animation aniTranslate;
        if (frontAni) {
            aniRotation = new RotateAnimation(isRight ? 270 : 90, isRight ? 360 : 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            aniTranslate = new TranslateAnimation(float_iv_logo.getLeft(), float_iv_logo.getLeft(), 0, 0);
        } else {
            aniRotation = new RotateAnimation(360, isRight ? 270 : 90,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            aniTranslate = new TranslateAnimation(float_iv_logo.getLeft(), isRight ?
                    float_iv_logo.getLeft() + hideDistance : float_iv_logo.getLeft() - hideDistance, 0, 0);
        }

        // The two parts share one interpolator, 200 ms and fill-after; the logo's layout bounds do
        // not move with the drawn image.
        AnimationSet aniSet = new AnimationSet(true);
        aniSet.addAnimation(aniRotation);
        aniSet.setDuration(200);
        aniSet.setFillAfter(true);
        aniSet.addAnimation(aniTranslate);
        aniSet.setFillAfter(true);
        aniSet.setDuration(200);

        float_iv_logo.startAnimation(aniSet);
        // The end callback re-enables dragging, which an expand started by a drag had paused.
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void hideItems() {

    }




    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        // Only the visibility changes; the window stays attached until destroy().
        this.setVisibility(GONE);
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 移除悬浮窗
     */
    public void destroy() {
        // Detaches the window; hide and show only toggle visibility.
        mWindowManager.removeView(this);
    }


    private void jumpToActivity(String url) {
        // An empty or null URL shows a short toast and nothing else.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mActivity, "\u6b64\u529f\u80fd\u6682\u672a\u5f00\u653e", Toast.LENGTH_SHORT).show();
            return;
        }
        // The marker set in createList hides the whole ball, not only the menu; show() brings it
        // back.
        if ("hideFloat".equals(url)) {
            setVisibility(GONE);
            return;
        }

        // Any other URL opens KLUserInfoActivity with it in the "url" extra, as a new task and
        // without stacking a second copy on top.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        intent.setClass(mActivity, KLUserInfoActivity.class);
        mActivity.startActivity(intent);
    }

    public void loadFloat(){
        // An empty image setting loads the bundled drawable through loadGit, a URL ending in
        // ".gif" is loaded as an animation, and anything else loads as a still image with a
        // bundled fallback.
        if (TextUtils.isEmpty(AppConstants.float_img)){
            ImageUtils.loadGit(float_iv_logo,resourceId("yuex_platform_float","drawable"));
        }else if(AppConstants.float_img.endsWith(".gif")){
            ImageUtils.loadGit(float_iv_logo,AppConstants.float_img);
        }else {
            //图片失败则默认图片
            ImageUtils.loadImage(float_iv_logo,AppConstants.float_img,resourceId("yuex_float","drawable"));
        }
    }

    private int resourceId(String id_value, String id_class) {
        // Looks up a resource by name and type in the host package; an unknown name gives 0.
        return mActivity.getResources().getIdentifier(id_value, id_class, mActivity.getPackageName());
    }

    private int dp2px(float dpValue) {
        float scale = mActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 20 dp at density 2.75 is 55.0
        // + 0.5, giving 55.
        return (int) (dpValue * scale + 0.5f);
    }
}
