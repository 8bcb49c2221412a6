/*
 * Formats, parses and compares date strings in the three patterns, with Locale.CHINA and the
 * default time zone. Public methods parse through the private helpers, do Calendar arithmetic and
 * format back; when parsing fails they return "", false or the input unchanged instead of
 * throwing. Day comparisons use today(), midnight of the current day, so only the date part
 * matters.
 */
package com.norsaro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 日期时间的格式化与计算；日期为 yyyy-MM-dd，月份为 yyyy-MM，时间为 yyyy-MM-dd HH:mm
 */
public class DateTimeUtil {

    private static final String FORMAT_YMD = "yyyy-MM-dd";
    private static final String FORMAT_YM = "yyyy-MM";
    private static final String FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] SHORT_WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe and
        // cannot be shared.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String str, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
    }

    private static Calendar parseCalendar(String str, String pattern) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(str, pattern));
        return calendar;
    }

    // 今天 0 点
    private static Calendar today() {
        // Zeroing hours through milliseconds gives the same instant a parsed yyyy-MM-dd date has,
        // so before and after compare whole days.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String getSysTimeYMDHM() {
        return format(new Date(), FORMAT_YMDHM);
    }

    public static String getSysDateYMD() {
        return format(new Date(), FORMAT_YMD);
    }

    public static String getSysDateYM() {
        return format(new Date(), FORMAT_YM);
    }

    /**
     * 星期几，如 "星期一"；日期无法解析时返回 ""
     */
    public static String getWeekStr(String ymd) {
        try {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
            // arrays, which start with Sunday.
            return WEEKS[parseCalendar(ymd, FORMAT_YMD).get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 星期几的简写，如 "周一"；日期无法解析时返回 ""
     */
    public static String getShortWeekStr(String ymd) {
        try {
            return SHORT_WEEKS[parseCalendar(ymd, FORMAT_YMD).get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 日期加上 days 天（可为负数）；日期无法解析时原样返回
     */
    public static String addDay(String ymd, int days) {
        try {
            Calendar calendar = parseCalendar(ymd, FORMAT_YMD);
            // Calendar carries over month and year ends, so adding 1 day to the last day of
            // December gives the first day of January.
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format(calendar.getTime(), FORMAT_YMD);
        } catch (ParseException e) {
            return ymd;
        }
    }

    /**
     * 日期是否早于今天
     */
    public static boolean Lessthantoday(String ymd) {
        try {
            // Today itself is not before today's midnight, so it returns false; yesterday returns
            // true.
            return parse(ymd, FORMAT_YMD).before(today().getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 日期是否晚于今天之后的第 preDate 天
     */
    public static boolean Morethanpredate(String ymd, int preDate) {
        try {
            Calendar last = today();
            // With preDate 10 the limit is midnight ten days ahead: that day returns false and the
            // day after returns true.
            last.add(Calendar.DAY_OF_MONTH, preDate);
            return parse(ymd, FORMAT_YMD).after(last.getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 从今天到指定日期相差的天数，今天为 0，昨天为 -1
     *
     * @param date {年, 月（从0开始）, 日}
     */
    public static long getDaysBetween(int[] date) {
        Calendar target = today();
        target.set(date[0], date[1], date[2]);
        // Rounding instead of truncating absorbs a day that is 23 or 25 hours long when daylight
        // saving changes, so the result stays a whole count of days.
        return Math.round((target.getTimeInMillis() - today().getTimeInMillis()) / (double) ONE_DAY);
    }

    /**
     * 时间 a 是否晚于时间 b（yyyy-MM-dd HH:mm）
     */
    public static boolean compareTo(String a, String b) {
        try {
            return parse(a, FORMAT_YMDHM).after(parse(b, FORMAT_YMDHM));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 日期 a 是否晚于日期 b（yyyy-MM-dd）
     */
    public static boolean after(String a, String b) {
        try {
            return parse(a, FORMAT_YMD).after(parse(b, FORMAT_YMD));
        } catch (ParseException e) {
            return false;
        }
    }

    private static String addMonth(String ym, int months) {
        try {
            Calendar calendar = parseCalendar(ym, FORMAT_YM);
            // Stepping back from January lands on December of the year before.
            calendar.add(Calendar.MONTH, months);
            return format(calendar.getTime(), FORMAT_YM);
        } catch (ParseException e) {
            return ym;
        }
    }

    /**
     * 上一个月（yyyy-MM）
     */
    public static String preMonth(String ym) {
        return addMonth(ym, -1);
    }

    /**
     * 下一个月（yyyy-MM）
     */
    public static String nextMonth(String ym) {
        return addMonth(ym, 1);
    }

    /**
     * 该月第一天（yyyy-MM-dd）
     */
    public static String getFirstDay(String ym) {
        return ym + "-01";
    }

    /**
     * 该月最后一天（yyyy-MM-dd）
     */
    public static String getLastDay(String ym) {
        try {
            Calendar calendar = parseCalendar(ym, FORMAT_YM);
            // getActualMaximum depends on the parsed month and year, giving 28 or 29 for February
            // and 30 or 31 elsewhere.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            return format(calendar.getTime(), FORMAT_YMD);
        } catch (ParseException e) {
            return ym;
        }
    }

    /**
     * 一个月前的今天（yyyy-MM-dd）
     */
    public static String getLastMonthToday() {
        Calendar calendar = Calendar.getInstance();
        // When the month before is shorter, Calendar clamps the day, so the 31st steps back to the
        // 30th if that month has 30 days.
        calendar.add(Calendar.MONTH, -1);
        return format(calendar.getTime(), FORMAT_YMD);
    }

    /**
     * 把 HH:mm 拆成四位数字，如 "8:30" 为 {"0", "8", "3", "0"}；格式不对时返回 null
     */
    public static String[] format_time(String time) {
        if (time == null || !time.matches("^\\d{1,2}:\\d{2}.*$")) {
            return null;
        }
        String[] parts = time.split(":");
        // The hour is padded to two digits and the minutes appended, so "12:05" becomes "1205" and
        // splits into {"1", "2", "0", "5"}; seconds such as ":00" land in parts[2] and are
        // ignored.
        String digits = (parts[0].length() == 1 ? "0" + parts[0] : parts[0]) + parts[1];
        return new String[]{digits.substring(0, 1), digits.substring(1, 2),
                digits.substring(2, 3), digits.substring(3, 4)};
    }
}
