package ext

import android.os.SystemClock
import android.view.View

/** Taps closer together than this after an accepted one are dropped. */
const val CLICK_INTERVAL_MS = 500L

/**
 * The one debounced click listener: a tap reaches the listener only when CLICK_INTERVAL_MS have
 * passed since the last tap it let through on this view. A null listener clears the view's one.
 */
fun View.setOnSingleClickListener(listener: View.OnClickListener?) {
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    var last = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= CLICK_INTERVAL_MS) {
            last = now
            listener.onClick(view)
        }
    }
}

fun View.click(listener: View.OnClickListener?) = setOnSingleClickListener(listener)

fun View.singleClick(listener: View.OnClickListener?) = setOnSingleClickListener(listener)

fun View.setDebouncedClickListener(listener: View.OnClickListener?) = setOnSingleClickListener(listener)
