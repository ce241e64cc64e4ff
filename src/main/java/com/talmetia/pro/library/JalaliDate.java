package com.talmetia.pro.library;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts Gregorian dates to the Jalali (Persian solar) calendar. The year and day are counted
 * with the 33-year leap cycle, which matches the official calendar for the years in use.
 */
public class JalaliDate {

    // روزهای گذشته از سال میلادی در ابتدای هر ماه (سال غیر کبیسه)
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * The date is read in the default time zone, the same one SimpleDateFormat parses with, and
     * returned as yyyy/MM/dd with Latin digits, e.g. 2024-03-20 gives 1403/01/01.
     */
    public static String convertFromGregorian(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);

        // شمارش روزها؛ روز کبیسه میلادی از مارس به بعد با سال بعد حساب می‌شود
        int gy2 = (gm > 2) ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];

        // 12053 روز = 33 سال شمسی، 1461 روز = 4 سال
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }

        // شش ماه اول 31 روزه و بقیه 30 روزه (اسفند کبیسه 30 روز)
        int jm, jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
    }
}
