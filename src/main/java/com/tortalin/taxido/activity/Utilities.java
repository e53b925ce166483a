/*
 * Formats the current Persian calendar date. getPersianMonth is zero-based, hence the +1, and no
 * part is zero-padded.
 */
package com.tortalin.taxido.activity;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class Utilities {

    /**
     * Today's Persian (Shamsi) date as year/month/day, for example 1402/1/5.
     */
    public static String getCurrentShamsidate() {
        PersianCalendar now = new PersianCalendar();
        return now.getPersianYear() + "/" + (now.getPersianMonth() + 1) + "/" + now.getPersianDay();
    }
}
