/*
 * Keeps per-user daily supervision state in the private juvenile SharedPreferences file, with keys
 * suffixed by uid. It stores the date the entry dialog was last shown, the date the minute
 * counter's period began, and the minutes used in that period. Dates are local yyyy-MM-dd strings
 * compared for equality, so a new day is detected whenever today's string differs from the stored
 * one. getPeriodMinutes performs that rollover lazily, and addMinutes reads through it before
 * adding. Every write uses commit, which writes synchronously.
 */
package com.alsania.ui.juvenile.guard;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.ui.ShowSelfApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JuvenileTimeStore {

    private static String todayDate() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    public static void addMinutes(int uid, int mins) {
        // Reading first applies the day rollover, so minutes from an earlier day are dropped. For
        // example, 50 stored yesterday plus 3 added today stores 3, not 53.
        int latest = getPeriodMinutes(uid);
        latest += mins;
        savePeriodMinutes(uid, latest);
    }

    private static void saveEnterDialogDate(int uid, String date) {
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("enter_juvenile_dialog_" + uid, date);
        editor.commit();
    }

    public static boolean checkEnterDialogShownToday(int uid){
        // When it returns false, it also marks today as shown, so a second call on the same day
        // returns true. A uid with nothing saved reads as the empty string and never matches.
        if(todayDate().equals(getEnterDialogDate(uid))){
            return true;
        }else{
            saveEnterDialogDate(uid, todayDate());
            return false;
        }
    }

    public static int getPeriodMinutes(int uid){
        // The date under the time_limit_dialog_ key serves as the counter's period date. On a
        // mismatch, today is stored and the counter is zeroed before the read.
        if(!todayDate().equals(getTimeLimitDialogDate(uid))){
            saveTimeLimitDialogDate(uid, todayDate());
            savePeriodMinutes(uid, 0);
        }
        return readPeriodMinutes(uid);
    }

    private static void savePeriodMinutes(int uid, int minutes){
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("juvenile_period_" + uid, minutes);
        editor.commit();
    }

    private static void saveTimeLimitDialogDate(int uid, String date) {
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("time_limit_dialog_" + uid, date);
        editor.commit();
    }

    /**
     * Zeroes the counter without touching the period date, so the rest of the day counts up from
     * 0.
     */
    public static void resetPeriod(int uid){
        savePeriodMinutes(uid, 0);
    }

    private static String getEnterDialogDate(int uid){
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return sp.getString("enter_juvenile_dialog_" + uid, "");
    }

    private static String getTimeLimitDialogDate(int uid){
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return sp.getString("time_limit_dialog_" + uid, "");
    }

    private static int readPeriodMinutes(int uid){
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext().getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return sp.getInt("juvenile_period_" + uid, 0);
    }
}
