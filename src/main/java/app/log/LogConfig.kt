/*
 * Holds the process-wide switch and sink that Logger reads on every call; logging starts off.
 */
package app.log

object LogConfig {
    var isEnabled: Boolean = false

    var sink: LogSink? = LogcatLogger()
}
