/*
 * Builds a dialog in code with cancel and confirm buttons above five NumberPickers for year,
 * month, day, hour and minute. The pickers are limited to the range between the start and end
 * times parsed in the constructor. The shared selected Calendar holds the current choice. show
 * clamps the given time into it, and each wheel change runs readPickers to rebuild it from the
 * wheels, then refreshPickers to narrow every wheel to the values still allowed. Confirm reads the
 * wheels once more and passes a copy of selected to the listener.
 */
package com.alsania.view.timepick;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：年、月、日、时、分五个滚轮，可选范围为构造时给出的开始与结束时间
 * （格式 yyyy-MM-dd HH:mm）。点确定后把所选时间交给 OnTimeSelectedListener。
 */
public class TimePickerDialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(Calendar cal);
    }

    /**
     * Parsed with Locale.CHINA; used for the constructor's bounds and as the first pattern show
     * tries.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final OnTimeSelectedListener listener;
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    /**
     * Current choice, kept between startTime and endTime by show and readPickers.
     */
    private final Calendar selected = Calendar.getInstance();
    /**
     * When false, readPickers keeps the hour and minute already in selected instead of reading the
     * hidden wheels.
     */
    private boolean timeVisible = true;
    private boolean loop = true;

    private Dialog dialog;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

    public TimePickerDialog(Context context, OnTimeSelectedListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        // If a string fails to parse, the exception is only printed; a bound that was not set
        // keeps the current time from Calendar.getInstance, and a failed start leaves the end
        // unparsed as well.
        try {
            startTime.setTime(format.parse(startDate));
            endTime.setTime(format.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initDialog();
    }

    /**
     * 是否显示时、分两个滚轮
     */
    public void setTimeVisible(boolean visible) {
        timeVisible = visible;
        hourPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 滚轮到头后是否循环
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        // Ranges are reapplied so that setWrapSelectorWheel picks up the new flag right away.
        refreshPickers();
    }

    /**
     * 以给出的时间（yyyy-MM-dd 或 yyyy-MM-dd HH:mm）为初始值显示选择框
     */
    public void show(String time) {
        Calendar cal = Calendar.getInstance();
        // Starting from startTime means a string matching neither pattern opens at the earliest
        // allowed time.
        cal.setTime(startTime.getTime());
        String[] patterns = {FORMAT, "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // The full pattern is tried first; a date-only string fails it and is then parsed
                // with the second pattern at 00:00.
                cal.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(time));
                break;
            } catch (Exception e) {
                // 尝试下一种格式
            }
        }
        // Clamped into the range, e.g. a time before the start opens at exactly the start time.
        if (cal.before(startTime)) {
            cal.setTime(startTime.getTime());
        }
        if (cal.after(endTime)) {
            cal.setTime(endTime.getTime());
        }
        selected.setTime(cal.getTime());
        refreshPickers();
        dialog.show();
    }

    private NumberPicker newPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from being focused for
        // typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Read, then refresh: the new wheel value first updates selected, then every range
                // is recomputed from it. E.g. moving the year off the last year widens the month
                // wheel back to 1 to 12.
                readPickers();
                refreshPickers();
            }
        });
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void initDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelView = newButton(context.getString(android.R.string.cancel), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        TextView confirmView = newButton(context.getString(android.R.string.ok), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleBar.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = newPicker(wheels);
        monthPicker = newPicker(wheels);
        dayPicker = newPicker(wheels);
        hourPicker = newPicker(wheels);
        minutePicker = newPicker(wheels);
        root.addView(wheels);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading once more makes selected match what the wheels show before the result is
                // handed over.
                readPickers();
                dialog.dismiss();
                if (listener != null) {
                    // The listener gets a new Calendar, so changes it makes leave selected
                    // untouched.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(selected.getTime());
                    listener.onTimeSelected(cal);
                }
            }
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
    }

    private TextView newButton(String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        // 12 dp converted to pixels using the screen density.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(16);
        return view;
    }

    /**
     * 读出滚轮上的值，日期超出当月天数时取当月最后一天
     */
    private void readPickers() {
        Calendar cal = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so comparisons with the minute-precision
        // bounds are exact.
        cal.clear();
        // Day is set to 1 first so the month's length can be read before choosing the day; a
        // lenient Calendar would otherwise roll an overlong day into the next month.
        cal.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1,
                timeVisible ? hourPicker.getValue() : selected.get(Calendar.HOUR_OF_DAY),
                timeVisible ? minutePicker.getValue() : selected.get(Calendar.MINUTE));
        // E.g. day 31 with month 2 in a leap year becomes 29.
        int day = Math.min(dayPicker.getValue(), cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.DAY_OF_MONTH, day);
        // Clamping again handles wheel combinations that fall outside the range, e.g. an hour
        // before the start hour once the start day is chosen.
        if (cal.before(startTime)) {
            cal.setTime(startTime.getTime());
        }
        if (cal.after(endTime)) {
            cal.setTime(endTime.getTime());
        }
        selected.setTime(cal.getTime());
    }

    /**
     * 按当前所选时间和开始、结束时间重设各滚轮的范围和值
     */
    private void refreshPickers() {
        // Each first or last flag holds only when every larger unit also matches that bound, so a
        // wheel is narrowed only at the very edge of the range.
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);
        int hour = selected.get(Calendar.HOUR_OF_DAY);
        boolean firstYear = year == startTime.get(Calendar.YEAR);
        boolean lastYear = year == endTime.get(Calendar.YEAR);
        boolean firstMonth = firstYear && month == startTime.get(Calendar.MONTH) + 1;
        boolean lastMonth = lastYear && month == endTime.get(Calendar.MONTH) + 1;
        boolean firstDay = firstMonth && day == startTime.get(Calendar.DAY_OF_MONTH);
        boolean lastDay = lastMonth && day == endTime.get(Calendar.DAY_OF_MONTH);
        boolean firstHour = firstDay && hour == startTime.get(Calendar.HOUR_OF_DAY);
        boolean lastHour = lastDay && hour == endTime.get(Calendar.HOUR_OF_DAY);

        setRange(yearPicker, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR), year);
        setRange(monthPicker, firstYear ? startTime.get(Calendar.MONTH) + 1 : 1,
                lastYear ? endTime.get(Calendar.MONTH) + 1 : 12, month);
        // Outside the last month, the day wheel runs up to the length of the selected month.
        setRange(dayPicker, firstMonth ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? endTime.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        setRange(hourPicker, firstDay ? startTime.get(Calendar.HOUR_OF_DAY) : 0,
                lastDay ? endTime.get(Calendar.HOUR_OF_DAY) : 23, hour);
        setRange(minutePicker, firstHour ? startTime.get(Calendar.MINUTE) : 0,
                lastHour ? endTime.get(Calendar.MINUTE) : 59, selected.get(Calendar.MINUTE));
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // 先放宽下限，避免新上限小于旧下限
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(Math.min(min, max));
        // The value is clamped into the new range, so setValue never gets a number outside it.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Applied on every refresh, so a change made through setLoop takes effect at the next
        // refreshPickers.
        picker.setWrapSelectorWheel(loop);
    }
}
