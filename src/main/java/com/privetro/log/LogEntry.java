package com.privetro.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One diagnostic line: when it was made, its level, the command or message, where it happened and
 * what came of it. toString gives the text that PriveTroManager appends to the log file.
 */
public class LogEntry {
    private final long time;
    private final int level;
    private final String cmd;
    private final String desc;
    private final String result;

    public LogEntry(int level, String cmd, String desc, String result) {
        this.time = System.currentTimeMillis();
        this.level = level;
        this.cmd = cmd;
        this.desc = desc;
        this.result = result;
    }

    @Override
    public String toString() {
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
        return stamp + " [" + level + "] " + cmd + " | " + desc + " | " + result;
    }
}
