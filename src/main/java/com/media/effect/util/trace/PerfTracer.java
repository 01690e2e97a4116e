package com.media.effect.util.trace;

import android.os.Trace;

/**
 * 在系统 trace 里标出一段耗时 (begin 与 end 成对、在同一线程上调用)
 */
public class PerfTracer {
    public static void begin(String section) {
        Trace.beginSection(section);
    }

    public static void end(String section) {
        Trace.endSection();
    }
}
