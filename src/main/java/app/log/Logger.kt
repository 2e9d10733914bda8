/*
 * Checks LogConfig.isEnabled and then forwards to LogConfig.sink, so nothing is written while
 * logging is disabled or the sink is null.
 */
package app.log

object Logger {
    fun debug(tag: String, msg: String) {
        if (!LogConfig.isEnabled) return
        LogConfig.sink?.debug(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (!LogConfig.isEnabled) return
        LogConfig.sink?.info(tag, msg)
    }

    fun error(tag: String, msg: String, e: Throwable) {
        if (!LogConfig.isEnabled) return
        LogConfig.sink?.error(tag, msg, e)
    }

    fun warn(tag: String, msg: String) {
        if (!LogConfig.isEnabled) return
        LogConfig.sink?.warn(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        if (!LogConfig.isEnabled) return
        // Reported at error level without a throwable.
        LogConfig.sink?.error(tag, msg, null)
    }

    fun logThrowable(tag: String, e: Throwable) {
        if (!LogConfig.isEnabled) return
        // The sink receives e.message as it is, which may be null, along with the throwable.
        LogConfig.sink?.error(tag, e.message, e)
    }
}
