/*
 * Wraps the wall clock and formats it. getTime builds a new formatter on each call, so no
 * SimpleDateFormat is shared between threads.
 */
package com.netease.nimlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The local time, readable, to the millisecond.
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
