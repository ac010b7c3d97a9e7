/*
 * Static helpers convert dash-separated year-month-day strings into Chinese year/month/day labels
 * or slash forms, shift such dates by year, month and day offsets, count the days between two
 * dates and compare them. The methods share no state, and each one that parses builds its own
 * SimpleDateFormat on every call. Null or empty input returns an empty string or zero before any
 * parsing is reached.
 */
package com.bellador.mlibrary.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Splits on dashes and pads a one-digit month and day with a zero, so "2016-5-1" yields
     * 2016年05月01日; input with fewer than three dash parts throws ArrayIndexOutOfBoundsException.
     */
    public static String getFormatDate(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        else {
            String year = str.split("-")[0];
            String month = str.split("-")[1];
            String date = str.split("-")[2];
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (date.length() == 1) {
                date = "0" + date;
            }
            return year + "年" + month + "月" + date + "日";
        }
    }

    public static String getFormatDateT(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        else {
            // Everything from index 10 on is removed so only the date part is split; for
            // "2016-05-01 12:30:00" that is " 12:30:00". Input shorter than 10 characters throws.
            String result_temp = str.substring(10, str.length());
            String result = str.replace(result_temp, "");
            String year = result.split("-")[0];
            String month = result.split("-")[1];
            String date = result.split("-")[2];
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (date.length() == 1) {
                date = "0" + date;
            }
            return year + "年" + month + "月" + date + "日";
        }
    }

    public static String getFormatDateTT(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        else {
            // Uses the same padding as getFormatDate but drops the year, so "2016-5-1" gives
            // 05月01日.
            String month = str.split("-")[1];
            String date = str.split("-")[2];
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (date.length() == 1) {
                date = "0" + date;
            }
            return month + "月" + date + "日";
        }
    }

    public static String GetSysDateT(String strDate, int year, int month, int day) {
        if (TextUtils.isEmpty(strDate)) {
            return "";
        } else {
            // Reads the year, month and day back out of a labelled date and rebuilds them as
            // yyyy-MM-dd, then applies the same shifting steps as GetSysDate.
            String calenderYear = strDate.split("年")[0];
            String calendermonthtt = strDate.split("年")[1].split("月")[0];
            String calenderDay = strDate.split("月")[1];

            if (calendermonthtt.length() == 1)
                calendermonthtt = "0" + calendermonthtt;
            if (calenderDay.length() == 1)
                calenderDay = "0" + calenderDay;
            strDate = calenderYear + "-" + calendermonthtt + "-" + calenderDay;

            Calendar cal = Calendar.getInstance();
            // 输出型日期格式
            SimpleDateFormat sFmt = new SimpleDateFormat("yyyy-MM-dd");

            // 输入型日期，转为Calendar格式
            cal.setTime(sFmt.parse(strDate, new ParsePosition(0)));

            // Offsets are applied day first, then month, then year, and Calendar.add clamps to the
            // end of the month, so "2016-01-31" with month 1 gives 2016-02-29.
            if (day != 0)
                cal.add(Calendar.DAY_OF_MONTH, day);// 日期加减
            if (month != 0)
                cal.add(Calendar.MONTH, month);// 日期加减
            if (year != 0)
                cal.add(Calendar.YEAR, year);// 日期加减

            return sFmt.format(cal.getTime());
        }

    }

    /**
     * Shifts the date the same way as GetSysDateT, but the input must already be yyyy-MM-dd;
     * negative offsets move the date backwards.
     */
    public static String GetSysDate(String strDate, int year, int month, int day) {

        if (TextUtils.isEmpty(strDate)) {
            return "";
        } else {
            Calendar cal = Calendar.getInstance();
            // 输出型日期格式
            SimpleDateFormat sFmt = new SimpleDateFormat("yyyy-MM-dd");

            // 输入型日期，转为Calendar格式
            cal.setTime(sFmt.parse(strDate, new ParsePosition(0)));

            if (day != 0)
                cal.add(Calendar.DAY_OF_MONTH, day);// 日期加减
            if (month != 0)
                cal.add(Calendar.MONTH, month);// 日期加减
            if (year != 0)
                cal.add(Calendar.YEAR, year);// 日期加减

            return sFmt.format(cal.getTime());
        }

    }

    /**
     * 如 2016-05-01
     */
    public static int getRepaymentDay(String str) {
        // Takes the characters from index 8 on, which is the day in yyyy-MM-dd, so "2016-05-01"
        // returns 1.
        if (TextUtils.isEmpty(str))
            return 0;
        else
            return Integer.parseInt(str.substring(8, str.length()));
    }

    public static String getTwoDayInterval(String strDate, String endDate) {
        if (TextUtils.isEmpty(strDate) || TextUtils.isEmpty(endDate))
            return "";

        String mDATecount = "";
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // UTC has no daylight-saving change, so every day is 24 h long
        myFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = myFormatter.parse(strDate);
            Date mydate = myFormatter.parse(endDate);
            // Divides the difference by one day in milliseconds, so "2016-05-01" to "2016-05-11"
            // gives "10", and an end date before the start date gives a negative count.
            long day = (mydate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
            mDATecount = "" + day;
        } catch (Exception e) {
        }
        // If either date fails to parse, the result stays the empty string.
        return mDATecount;
    }

    public static int compareDate(String DATE1, String DATE2) {
        if (TextUtils.isEmpty(DATE1) || TextUtils.isEmpty(DATE2))
            return 0;

        int flag = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            // The result is negative, zero or positive when DATE1 is before, equal to or after
            // DATE2; a parse failure also returns 0, the same as equal dates.
            flag = dt1.compareTo(dt2);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return flag;
    }

    public static String getYearMonthDate(String str) {
        // The first 10 characters are the yyyy-MM-dd part of a date-time string.
        return TextUtils.isEmpty(str) ? "" : str.substring(0, 10);
    }

    public static String getTime(String str) {
        // Starts at index 11, skipping the date and the separator after it, so "2016-05-01
        // 12:30:00" gives "12:30:00".
        return TextUtils.isEmpty(str) ? "" : str.substring(11);
    }

    /**
     * 获取系统时间
     */
    public static String getSystemDateTime() {
        // The pattern ends in a space, so the returned text carries a trailing space.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    public static String getMothDate(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        String moth = str.split("-")[1];
        // Keeps only the first two characters of the third part, which drops any time after the
        // day, then strips one leading zero, so "2016-05-01 12:30" gives 5月1日.
        String day = str.split("-")[2].substring(0, 2);
        if (moth.startsWith("0"))
            moth = moth.substring(1);
        if (day.startsWith("0"))
            day = day.substring(1);
        return moth + "月" + day + "日";
    }

    public static String getFormatDate_(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        else {
            // Extracts the date the same way as getFormatDateT but joins the parts with slashes,
            // so "2016-05-01 12:30:00" gives "2016/05/01".
            String result_temp = str.substring(10, str.length());
            String result = str.replace(result_temp, "");
            String year = result.split("-")[0];
            String month = result.split("-")[1];
            String date = result.split("-")[2];
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (date.length() == 1) {
                date = "0" + date;
            }
            return year + "/" + month + "/" + date;
        }
    }

    public static String getFormatDate_day(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        else {
            String result_temp = str.substring(10, str.length());
            String result = str.replace(result_temp, "");
            String year = result.split("-")[0];
            String month = result.split("-")[1];
            String date = result.split("-")[2];
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (date.length() == 1) {
                date = "0" + date;
            }
            // Only the zero-padded day is returned, for example "01".
            return date;
        }
    }

    public static String getTimeDate(String time) {
        // Cuts at the last colon, so "12:30:45" gives "12:30"; without a colon lastIndexOf returns
        // -1 and substring throws.
        return TextUtils.isEmpty(time) ? "" : time.substring(0, time.lastIndexOf(":"));
    }
}
