// Stand-in for the picker library's PersianCalendar: a GregorianCalendar that also reads its date
// in the Persian (Jalali) calendar.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.time.LocalDate;
import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    // 1 Farvardin 1386 fell on 21 March 2007 and starts a 33-year leap cycle.
    private static final int BASE_YEAR = 1386;
    private static final long BASE_EPOCH_DAY = LocalDate.of(2007, 3, 21).toEpochDay();
    private static final int CYCLE_DAYS = 33 * 365 + 8;

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** The Persian month, 0-based (0 is Farvardin). */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    private int[] toPersian() {
        long epochDay = LocalDate.of(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH)).toEpochDay();
        long days = epochDay - BASE_EPOCH_DAY;
        int year = BASE_YEAR + 33 * (int) Math.floorDiv(days, CYCLE_DAYS);
        int dayOfYear = Math.floorMod(days, CYCLE_DAYS);
        while (dayOfYear >= yearLength(year)) {
            dayOfYear -= yearLength(year);
            year++;
        }
        // The first six months have 31 days, the next five 30, the last 29 or 30.
        if (dayOfYear < 6 * 31) {
            return new int[] {year, dayOfYear / 31, dayOfYear % 31 + 1};
        }
        dayOfYear -= 6 * 31;
        return new int[] {year, 6 + dayOfYear / 30, dayOfYear % 30 + 1};
    }

    private static int yearLength(int year) {
        return isLeap(year) ? 366 : 365;
    }

    // Arithmetic 33-year rule: 8 leap years per cycle, at these places in it.
    private static boolean isLeap(int year) {
        switch (Math.floorMod(year, 33)) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return true;
            default:
                return false;
        }
    }
}
