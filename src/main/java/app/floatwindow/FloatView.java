/*
 * Wraps one View as a draggable overlay window whose position lives in a FloatWindowBase holder,
 * chosen by orientation. Touches drive a small state machine. A drag past the touch slop moves the
 * window, release after a drag animates it to the nearest screen edge and saves that edge, and a
 * tap performs a click. Each path ends by posting dockRunnable 1.5 s later, which shrinks, fades
 * and partly hides the view at its edge; a new touch or detach cancels that timer. Layout changes
 * reach the screen only through updateLayout, which does nothing while the view is not attached.
 */
package app.floatwindow;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.Logger;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class FloatView implements View.OnTouchListener {

  public static final int STATE_IDLE = 0x00;
  public static final int STATE_DRAGGING = 0x01;
  public static final int STATE_ANIMATING = 0x02;
  public static final int STATE_DOCKED = 0x03;

  public View view;

  /**
   * Raw screen coordinates at ACTION_DOWN; move deltas are measured from here.
   */
  public float downRawX;
  public float downRawY;
  /**
   * Window position at ACTION_DOWN; moveBy adds the finger's delta to it.
   */
  public int startX;
  public int startY;

  /**
   * Docking animation speed in pixels per second, derived from 600 dp.
   */
  public float dragSpeed;
  public int orientation;

  /**
   * Distance in pixels that a touch must exceed on either axis before it counts as a drag.
   */
  public float touchSlop;

  public WindowManager windowManager;

  public FloatWindowBase positioner;

  /**
   * Holds one of the STATE_ constants; only setState writes it, and onTouch reads it at release to
   * choose between docking and clicking.
   */
  public int state;
  public Handler handler = new Handler(Looper.getMainLooper());
  public Runnable dockRunnable = new Runnable() {
    @Override
    public void run() {
      setState(STATE_DOCKED);
    }
  };

  public ValueAnimator animator;

  public FloatView(View view, int orientation) {
    this.view = view;
    view.setOnTouchListener(this);
    dragSpeed = AppUtils.dipToPx(600.0F);
    touchSlop = ViewConfiguration.get(DeviceInfo.getContext()).getScaledTouchSlop();

    positioner = new PortraitFloatPosition();
    this.orientation = orientation;

    updatePositioner();
  }

  private void updatePositioner() {
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      positioner = new LandscapeFloatPosition();
    } else {
      positioner = new PortraitFloatPosition();
    }
  }

  /**
   * Removes the view and drops the token from the shared layout params so a later attach starts
   * clean; the pending dock is cancelled even if the view was never attached.
   */
  public void detach() {
    if (windowManager != null) {
      windowManager.removeView(view);
      positioner.getLayoutParams().token = null;
      windowManager = null;
    }
    handler.removeCallbacks(dockRunnable);
  }

  /**
   * rawX and rawY are offsets from the touch-down point, not absolute coordinates.
   */
  public void moveBy(float rawX, float rawY) {
    moveTo((int) (startX + rawX), (int) (startY + rawY));
  }

  public void setOrientation(int orientation) {
    // Compares halves so that values in the same pair count as equal: with Configuration's
    // ORIENTATION_PORTRAIT 1 and ORIENTATION_LANDSCAPE 2, 1/2 is 0 and 2/2 is 1, so only a change
    // into or out of landscape rebuilds the positioner.
    if (this.orientation / 2 == orientation / 2) {
      return;
    }
    this.orientation = orientation;
    // The new positioner loads the saved position for the new orientation, and updateLayout
    // applies it to the window.
    updatePositioner();
    updateLayout();
  }

  public void moveTo(int x, int y) {
    Logger.logError("" + x + "" + y);
    positioner.setPosition(x, y);
    updateLayout();
  }

  public void attach(WindowManager windowManager, IBinder token) {
    // Each check below leaves the view unattached: no manager or token, already attached here,
    // already in some window, or a token whose binder is dead or does not answer a ping.
    if (windowManager == null || token == null) {
      return;
    }

    if (this.windowManager != null) {
      return;
    }

    if (view.getWindowToken() != null) {
      return;
    }

    if (!token.isBinderAlive()) {
      return;
    }

    if (!token.pingBinder()) {
      return;
    }

    this.windowManager = windowManager;
    // The token goes into the positioner's params, which every later updateLayout also sends.
    WindowManager.LayoutParams layoutParams = positioner.getLayoutParams();
    layoutParams.token = token;
    this.windowManager.addView(view, layoutParams);
    handler.removeCallbacks(dockRunnable);
    // Starts the idle timer, so a freshly shown view docks after 1.5 s without any touch.
    handler.postDelayed(dockRunnable, 1500);
    Logger.logInfo("attachToWindow x=" + positioner.getLayoutParams().x + "" + positioner.getLayoutParams().y);
  }

  public void dockToEdge() {
    WindowManager.LayoutParams window = positioner.getLayoutParams();
    final int x = window.x;
    final int y = window.y;

    setState(STATE_ANIMATING);

    // setEdge saves the edge before the animation starts, so the edge persists even if the
    // animation is cancelled.
    final SnapPosition snap = positioner.findNearestEdge(x, y);
    positioner.setEdge(snap.edge, snap.edgeOffset);

    final int dx = snap.snapX - x;
    final int dy = snap.snapY - y;

    // Duration scales with the Manhattan distance: with dragSpeed 1200 px/s, dx = -300 and dy = 0
    // give 300 / 1200 * 1000 = 250 ms; a view already on the edge gets a zero duration.
    long duration = (long) ((Math.abs(dx) + Math.abs(dy)) / dragSpeed * 1000);

    animator = ValueAnimator.ofFloat(0, 1);
    animator.setDuration(duration);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        // Interpolates linearly from the start point; at f = 0.5 with x = 300 and dx = -300, the
        // window is at x 150.
        moveTo((int) (x + dx * f), (int) (y + dy * f));
      }
    });
    animator.addListener(new Animator.AnimatorListener() {

      private void performEnd() {
        // Lands exactly on the snap point, since the int cast can leave the last animated frame
        // short of it.
        moveTo(snap.snapX, snap.snapY);

        setState(STATE_IDLE);
        handler.removeCallbacks(dockRunnable);
        handler.postDelayed(dockRunnable, 1500);
      }

      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        performEnd();
      }

      // After a cancel the view still docks later instead of staying expanded.
      @Override
      public void onAnimationCancel(Animator animator) {
        handler.removeCallbacks(dockRunnable);
        handler.postDelayed(dockRunnable, 1500);
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    animator.start();
  }

  public void setState(int state) {
    this.state = state;
    if (state == STATE_DOCKED) {
      // shrink and fade the view, pushing it partly past its edge
      float offset = getViewWidth() * 0.31818002F / 2.0F;
      view.setAlpha(0.5F);
      view.setScaleX(0.68182F);
      view.setScaleY(0.68182F);
      // An edge outside the four constants leaves the translation unchanged.
      switch (positioner.edge) {
        default: break;
        case FloatWindowBase.EDGE_TOP: view.setTranslationY(-getViewHeight() * 0.204546F - offset); break;
        case FloatWindowBase.EDGE_RIGHT: view.setTranslationX(getViewWidth() * 0.204546F + offset); break;
        case FloatWindowBase.EDGE_BOTTOM: view.setTranslationY(getViewHeight() * 0.204546F + offset); break;
        case FloatWindowBase.EDGE_LEFT: view.setTranslationX(-getViewWidth() * 0.204546F - offset); break;
      }
    } else {
      // Every other state restores full size, opacity and position, so dragging and animating show
      // the whole view.
      view.setAlpha(1.0F);
      view.setTranslationX(0);
      view.setTranslationY(0);
      view.setScaleX(1.0F);
      view.setScaleY(1.0F);
    }
  }

  public int getState() {
    return state;
  }

  public View getView() {
    return view;
  }

  public int getViewWidth() {
    return view.getWidth();
  }

  public int getViewHeight() {
    return view.getHeight();
  }

  /**
   * While detached, position changes still go into the layout params and take effect on the next
   * attach.
   */
  public void updateLayout() {
    if (windowManager == null) {
      return;
    }

    windowManager.updateViewLayout(view, positioner.getLayoutParams());
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        startX = positioner.getLayoutParams().x;
        startY = positioner.getLayoutParams().y;

        setState(STATE_IDLE);

        // cancel runs the animator's cancel listener, which posts dockRunnable again, so the
        // removeCallbacks below must come after it.
        if (animator != null && animator.isRunning()) {
          animator.cancel();
        }
        handler.removeCallbacks(dockRunnable);
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float dx = rawX - downRawX;
        float dy = rawY - downRawY;

        // The window stays put until the finger leaves the slop square, so a slight wobble during
        // a tap is not taken for a drag.
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
          setState(STATE_DRAGGING);
          moveBy(dx, dy);
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // A finished drag docks; anything else is a tap, which clicks the view and restarts the
        // 1.5 s dock timer.
        if (getState() == STATE_DRAGGING) {
          dockToEdge();
        } else {
          view.performClick();

          handler.removeCallbacks(dockRunnable);
          handler.postDelayed(dockRunnable, 1500);
        }
        break;
      }
    }
    // Returning true consumes every event, so this listener receives the rest of the gesture.
    return true;
  }
}
