/*
 * Turns fling gestures detected by a GestureDetector into scrolling on a WheelView, using only the
 * vertical velocity.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

/** Fling 手势回调 */
public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
  public final WheelView wheelView;

  public WheelFlingListener(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // velocityX is ignored and velocityY goes straight to scrollBy; returning true tells
    // GestureDetector the fling was handled.
    wheelView.scrollBy(velocityY);
    return true;
  }
}
