/*
 * Destination for log output at four levels; error accepts a null message and a null throwable.
 */
package app.log

interface LogSink {
    fun debug(tag: String, msg: String)
    fun error(tag: String, msg: String?, error: Throwable?)
    fun warn(tag: String, msg: String)
    fun info(tag: String, msg: String)
}
