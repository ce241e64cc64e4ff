/*
 * Checks JalaliDate.convertFromGregorian at year and month borders. It covers new year's day, the
 * first day after the 31-day months, and a leap year ending on day 30 of month 12. Results use the
 * yyyy/MM/dd form with zero-padding.
 */
package com.talmetia.pro.library;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class JalaliDateTest {
    /**
     * Parses yyyy-MM-dd with the US locale at midnight in the default time zone, then converts the
     * result.
     */
    private static String jalali(String gregorian) throws Exception {
        return JalaliDate.convertFromGregorian(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(gregorian));
    }

    @Test
    public void nowruzStartsTheYear() throws Exception {
        assertEquals("1402/12/29", jalali("2024-03-19"));
        assertEquals("1403/01/01", jalali("2024-03-20"));
    }

    @Test
    public void monthsAfterTheFirstHalfHaveThirtyDays() throws Exception {
        assertEquals("1403/06/31", jalali("2024-09-21"));
        assertEquals("1403/07/01", jalali("2024-09-22"));
    }

    @Test
    public void leapYearEndsOnEsfandThirty() throws Exception {
        assertEquals("1403/12/30", jalali("2025-03-20"));
        assertEquals("1404/01/01", jalali("2025-03-21"));
    }
}
