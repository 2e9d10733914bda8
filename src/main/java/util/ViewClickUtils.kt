package util

import android.view.View
import ext.setOnSingleClickListener

object ViewClickUtils {
    /** A debounced click on view calls listener. */
    fun setClickListener(view: View, listener: (View) -> Unit) = view.setOnSingleClickListener { listener(it) }
}
