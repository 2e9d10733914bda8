/*
 * Contract for a readable media input. Implementations open and close a file, attach a
 * MediaExtractor and prepare, and then callers read bytes into a buffer at an offset or skip ahead
 * by a duration in microseconds.
 */
package app.media

import android.media.MediaExtractor
import java.io.FileNotFoundException
import java.io.IOException

/***
 *  读取媒体数据。
 *  1. open 方法会默认打开一个文件对象
 *  2. close 方法会默认关闭一个文件对象
 *  3. prepare()准备文件，准备好后，可以进行数据的读取
 */
interface MediaSource {
    @Throws(FileNotFoundException::class)
    fun open();
    fun close();

    @Throws(IOException::class)
    fun setExtractor(extractor: MediaExtractor);

    @Throws(IOException::class)
    fun prepare();

    @Throws(IOException::class)
    fun read(buffer: ByteArray, writeIndex: Int, writeBytes: Int): Int
    @Throws(IOException::class)
    fun skip(durationUs: Long);
}
