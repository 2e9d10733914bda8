/*
 * Forwards each LogSink level to the matching android.util.Log call, passing the tag, message and
 * throwable through unchanged.
 */
package app.log

import android.util.Log

class LogcatLogger : LogSink {
    override fun debug(tag: String, msg: String) { Log.d(tag, msg) }
    override fun error(tag: String, msg: String?, error: Throwable?) { Log.e(tag, msg, error) }
    override fun warn(tag: String, msg: String) { Log.w(tag, msg) }
    override fun info(tag: String, msg: String) { Log.i(tag, msg) }
}
