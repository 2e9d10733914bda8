package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the wheel picker library's WheelView (com.contrarywind:wheelview is not served by
 * the registry here): only the fling entry point that app.wheel.WheelFlingListener calls. A fling
 * scrolls the view against the finger's vertical velocity, slowing down until it stops.
 */
public class WheelView extends View {
    private static final long FRAME_MS = 10;
    private static final float FRICTION = 0.9f;
    private static final float MIN_VELOCITY = 20f;

    private float velocity;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            int dy = (int) (-velocity * FRAME_MS / 1000f);
            if (Math.abs(velocity) < MIN_VELOCITY || dy == 0) {
                velocity = 0;
                return;
            }
            scrollBy(0, dy);
            velocity *= FRICTION;
            postDelayed(this, FRAME_MS);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts an inertia scroll from a fling's vertical velocity (pixels per second). */
    public final void scrollBy(float velocityY) {
        removeCallbacks(step);
        velocity = velocityY;
        post(step);
    }
}
